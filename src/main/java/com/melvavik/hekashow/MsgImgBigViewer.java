/*
 * Full-screen, gesture-zoomable viewer for one image, named by the "fileName" intent extra. The
 * file is loaded from the external image folder if present, and otherwise downloaded there first.
 * After a download, `no_crop` chooses between showing the file directly and passing it through
 * AsynCropImagsTask. In the crop path, `DidProcessed` saves each bitmap back to `imgFile` and then
 * shows it. Tapping the image opens a dialog that copies the file into the camera gallery folder
 * or closes the viewer.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melvavik.hekashow.utils.AsynCropImagsTask;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MsgImgBigViewer extends BaseActivity implements
		AsynCropImagsTask.CropImagsDelegate {
	GestureImageView bigImg;
	File imgFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgbigviewer);
		bigImg = (GestureImageView) findViewById(R.id.msgbigviewer_bigpic);
		bigImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveToGally();
			}
		});
		initViews();
	}
	
	/**
	 * Entry 0 saves to the gallery and entry 1 closes the viewer.
	 */
	private void saveToGally(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.prompt)
		.setItems(R.array.save_gally,
		new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				if (which == 0) {
					String fileName = getIntent().getStringExtra("fileName");
					File gally_fileFile = TCommUtil.getCameraImgFile(MsgImgBigViewer.this, fileName);
					// If the gallery copy already exists, it only reports success, with no copy or
					// media scan. If the source file is also missing, nothing is shown at all.
					if(gally_fileFile.exists()){
						TCommUtil.showToast(MsgImgBigViewer.this,getResources().getString(R.string.save_success));
					}else{
						File imgFile = new File(TCommUtil.getExternerFile(), fileName);
						if(imgFile.exists()){
							TCommUtil.copy(imgFile, gally_fileFile);
							// After copying, the file is scanned and passed to `saveImgToGallery`
							// so the gallery lists it.
							MediaScannerConnection.scanFile(MsgImgBigViewer.this, new String[] { gally_fileFile.getPath() }, null, null);
							TCommUtil.saveImgToGallery(gally_fileFile.getPath());
							TCommUtil.showToast(MsgImgBigViewer.this,getResources().getString(R.string.save_success));
						}
					}
				}else if(which == 1){
					dialog.dismiss();
					MsgImgBigViewer.this.finish();
				}

			}
		}).show();
	}

	private void initViews() {
		String fileName = getIntent().getStringExtra("fileName");
		// `imgFile` is also the download target and the path where `DidProcessed` saves cropped
		// output, so it must be set before either runs.
		imgFile = new File(TCommUtil.getExternerFile(), fileName);
		if (imgFile.exists()) {
			bigImg.setImageBitmap(TCommUtil.loadLocalImage(MsgImgBigViewer.this,	imgFile.getPath()));
		} else {
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.download("http://images.example/"+fileName, imgFile.getPath(),
					new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// `no_crop` is initialised true, so a finished download is decoded and
							// shown at once. The crop branch runs only when it is false.
							if(no_crop){
								bigImg.setImageBitmap(TCommUtil
										.loadLocalImage(MsgImgBigViewer.this,
												imgFile.getPath()));
								hideProgress();
							}else{
								Uri uri = Uri.fromFile(t);
								ArrayList<Uri> uris = new ArrayList<Uri>();
								uris.add(uri);
								startCrop(uris);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// The progress shown in `onStart` is hidden on failure and on direct
							// display. In the crop path, it is hidden in `ProcessFailed` or
							// `DidProcessed`.
							hideProgress();
						}

						@Override
						public void onStart() {
							super.onStart();
							showProgress();
						}
					});
		}
	}
	boolean no_crop = true;
	private void startCrop(ArrayList<Uri> uris){
		try{
			AsynCropImagsTask cropTask = new AsynCropImagsTask();
			cropTask.setmDelegate(this);
			cropTask.setMediaItems(uris);
			cropTask.execute(uris);	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void StartProcessing(int requestCode) {
	}

	@Override
	public void ProcessFailed(int requestCode) {
		hideProgress();
	}

	@Override
	public void DidProcessed(ArrayList<Bitmap> cropedBitmaps, int requestCode) {
		// Each bitmap is saved to the same `imgFile` path, and the view refreshes when each save
		// completes. A null bitmap stops the loop, so later bitmaps are not saved.
		if(cropedBitmaps!=null && cropedBitmaps.size()>0){
			hideProgress();
			for(Bitmap bitmap :cropedBitmaps){
				if(bitmap==null){
					return;
				}
				ProEidtImageKeeper.instance().setSrcBitmapAsync(bitmap, imgFile.getPath(),new ProEidtImageKeeper.OnSavedListener() {
					@Override
					public void imageSaved(String path) {
						bigImg.setImageBitmap(TCommUtil.loadLocalImage(MsgImgBigViewer.this,path));
					}
				});
			}
		}
	}
}
