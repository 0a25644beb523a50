/*
 * Edits the signed-in user's profile: avatar, name, birth date and sex. On create it shows today's
 * date, then either prompts for login or shows the cached profile values and refreshes them from
 * the server, which rewrites the cache and redraws. An avatar change goes through a gallery pick
 * or camera shot, a system crop with a fallback crop task, and a save to a new file held in
 * picFile. Save uploads that file first when it exists and only then posts the form. The three
 * birth fields and picFile are the state these steps share.
 */
package com.melvavik.hekashow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvavik.hekashow.utils.AsynCropImagsTask;
import com.melvavik.hekashow.utils.ProEidtImageKeeper;
import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.view.TopActionBarView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RegisterInfo extends BaseActivity implements
		TopActionBarView.OnAcceptListener, AsynCropImagsTask.CropImagsDelegate,
		View.OnClickListener {

	private FinalBitmap finalBitmap;
	private ImageView headImg;
	private TextView birthtv;
	private TextView nameET;
	private RadioGroup sexRG;
	/**
	 * Birth parts are kept as decimal strings with a one-based month, so March is "3"; the picker,
	 * the form and the cache all join or parse them in year-month-day order.
	 */
	private String birthyear;
	private String birthmonth;
	private String birthday;
	private Calendar calendar;// 用于获取当前时间
	/**
	 * Request codes for gallery pick and camera capture; they must differ from 3 (crop), 20 (name
	 * editor) and 100 (login), which onActivityResult also switches on.
	 */
	private static final int choosePicRequest = 98;
	private static final int takePicRequest = 99;
	/**
	 * Most recent file from getNewPicFile. Each camera shot, crop request and saved crop replaces
	 * it, and acceptClicked uploads whatever it points to when that file exists.
	 */
	File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		finalBitmap = FinalBitmap.create(this);
		TopActionBarView topActionBarView = (TopActionBarView) findViewById(R.id.regist_info_top_layout);
		topActionBarView.setMiddileTitle(getResources().getString(
				R.string.my_information));
		topActionBarView.setRightBtnTitle(getResources().getString(R.string.save));
		// The top bar calls back acceptClicked for its save button and backClicked for back.
		topActionBarView.setOnAcceptListener(this);
		// 初始化窗口元素
		initViews();
	}

	private void initViews() {
		// 初始化头像
		headImg = (ImageView) this.findViewById(R.id.register_info_headimg);
		// 初始化生日
		birthtv = (TextView) this.findViewById(R.id.register_info_birth_tv);
		// 初始化名字
		nameET = (TextView) this.findViewById(R.id.register_info_name_et);
		// 初始化性别选择
		sexRG = (RadioGroup) this.findViewById(R.id.register_info_sex_rg);
		// Runs only after all views are looked up, since it fills the birth text and, through
		// checkIsLogin and setData, the avatar, name and sex controls.
		this.initViewsData();
		// 设置点击事件
		findViewById(R.id.register_info_birth_ll).setOnClickListener(this);
		findViewById(R.id.register_pic_ll).setOnClickListener(this);
		headImg.setOnClickListener(this);
		findViewById(R.id.register_name_ll).setOnClickListener(this);
		findViewById(R.id.register_about_app_ll).setOnClickListener(this);
		View seting_cat = findViewById(R.id.register_set_cat_ll);
		// The cat setting row is shown and clickable only for the user name compared here; for
		// everyone else it is hidden and gets no listener.
		if (userName.equals("demo_admin")) {
			seting_cat.setVisibility(View.VISIBLE);
			seting_cat.setOnClickListener(this);
		}else{
			seting_cat.setVisibility(View.GONE);
		}
	}

	/**
	 * With no uid the user is offered a login started for request 100, whose result rereads UID
	 * and calls this again; with a uid the cached profile is shown first and then refreshed from
	 * the server.
	 */
	private void checkIsLogin() {
		if (TCommUtil.isNull(uid)) {
			new AlertDialog.Builder(RegisterInfo.this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.prompt_tip)
					.setPositiveButton(R.string.login,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(RegisterInfo.this,Login.class);
									intent.putExtra("isOn", true);
									startActivityForResult(intent, 100);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		} else {
			setData();
			getData();
		}
	}

	private void initViewsData() {
		// Defaults the birth fields to today; Calendar.MONTH is zero-based, so in March it returns
		// 2 and birthmonth becomes "3".
		calendar = Calendar.getInstance();
		// 诞生的年份
		birthyear = calendar.get(Calendar.YEAR) + "";
		// 诞生的月份
		birthmonth = (calendar.get(Calendar.MONTH) + 1) + "";
		// 诞生的日份
		birthday = calendar.get(Calendar.DAY_OF_MONTH) + "";
		// 获取当前时间，并显示在生日栏上
		birthtv.setText(birthyear + "-" + birthmonth + "-" + birthday);
		// Runs last so cached or fetched birth values overwrite the today default.
		checkIsLogin();
	}

	/**
	 * Fills the controls from the stored USER_ values. An empty icon shows the default drawable; a
	 * sex other than the male string, including null, checks the second radio button.
	 */
	private void setData() {
		String icon = TCommUtil.getConfigtValueByKey(this, "USER_ICON");
		String name = TCommUtil.getConfigtValueByKey(this, "USER_NAME");
		String birth = TCommUtil.getConfigtValueByKey(this, "USER_BIRTH");
		String sex = TCommUtil.getConfigtValueByKey(this, "USER_SEX");
		if (!TCommUtil.isNull(icon)) {
			finalBitmap.display(headImg, "http://icons.example/" + icon);
		} else {
			headImg.setImageResource(R.drawable.icon_default);
		}
		// The picker and uploadForm read birthyear, birthmonth and birthday, so they take the shown
		// birth, stored as year-month-day.
		if (!TCommUtil.isNull(birth)) {
			birthtv.setText(birth);
			// A stored "1990-5-7" splits into "1990", "5" and "7".
			String[] parts = birth.split("-");
			birthyear = parts[0];
			birthmonth = parts[1];
			birthday = parts[2];
		}
		if (!TCommUtil.isNull(name)) {
			nameET.setText(name);
		}
		if (sex != null && sex.equals(getResources().getString(R.string.male))) {
			sexRG.check(R.id.register_info_rb1);
		} else {
			sexRG.check(R.id.register_info_rb2);
		}
	}

	/**
	 * Fetches the profile for uid. Only a reply whose success flag is true is copied into the four
	 * cached keys and redrawn through setData; failed requests and unparsable replies are ignored,
	 * leaving the cached values on screen.
	 */
	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uid", uid);
		finalHttp.get("http://203.0.113.10:8090/card/showUser", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							if (jsonObject.getBoolean("success")) {
								String icon = jsonObject.getString("icon");
								String name = jsonObject.getString("name");
								String birth = jsonObject.getString("birth");
								String sex = jsonObject.getString("sex");
								TCommUtil.setConfigValues(RegisterInfo.this,
										"USER_ICON", icon);
								TCommUtil.setConfigValues(RegisterInfo.this,
										"USER_NAME", name);
								TCommUtil.setConfigValues(RegisterInfo.this,
										"USER_BIRTH", birth);
								TCommUtil.setConfigValues(RegisterInfo.this,
										"USER_SEX", sex);
								setData();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_pic_ll:
		case R.id.register_info_headimg:
			showPicDialog();
			break;
		case R.id.register_name_ll:
			Intent intent = new Intent(this, PatientInfoItem.class);
			intent.putExtra("titleName", getResources().getString(R.string.name));
			intent.putExtra("value", nameET.getText().toString());
			// The name editor's result comes back as request 20 with the edited text in the value
			// extra.
			startActivityForResult(intent, 20);
			break;
		case R.id.register_info_birth_ll:
			// 生日的日期选择器
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 获取用户选择的年月日用于显示
							birthyear = year + "";
							// The picker's month is zero-based, so choosing March gives 2 and
							// stores "3"; the dialog is opened with birthmonth minus one for the
							// same reason.
							birthmonth = (monthOfYear + 1) + "";
							birthday = dayOfMonth + "";
							birthtv.setText("" + year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, Integer.parseInt(birthyear), // 年
					Integer.parseInt(birthmonth) - 1, // 月份
					Integer.parseInt(birthday));// 日
			dateDialog.show();
			break;
		case R.id.register_about_app_ll:
			startActivity(new Intent(this, AboutApp.class));
			break;
		case R.id.register_set_cat_ll:
			startActivity(new Intent(this, SetingCat.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Item 0 of the choose_pic array picks from the gallery and item 1 opens the camera; other
	 * indexes do nothing.
	 */
	private void showPicDialog() {
		new AlertDialog.Builder(RegisterInfo.this)
				.setItems(R.array.choose_pic,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									choosePic();
									break;
								case 1:
									takePic();
									break;
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	// 从系统相册中选择照片
	private void choosePic() {
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction("android.intent.action.GET_CONTENT");
		startActivityForResult(localIntent, choosePicRequest);
	}

	// 从系统相机中拍照
	private void takePic() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes its photo to a fresh file, which picFile keeps so the result handler
		// can crop it.
		Uri imgUri = Uri.fromFile(getNewPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		startActivityForResult(intent, takePicRequest);
	}

	// 创建一个用于存放拍照或选择的照片的文件
	private File getNewPicFile() {
		// Each call replaces picFile, so a caller that needs the earlier file must use it before
		// calling this.
		picFile = TCommUtil.getNewDateNameFile(this);
		return picFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop here, so the cases below assume a delivered result.
		// PatientInfoItem hands back 100 when saved from its prompt.
		if (resultCode != RESULT_OK && resultCode != 100) { 
            return;
        }
		switch (requestCode) { 
		// Login started from the prompt in checkIsLogin.
		case 100:
			// Login stores the new uid under the UID key; rereading it here lets checkIsLogin
			// either load the profile or prompt again.
			uid = TCommUtil.getConfigtValueByKey(this, "UID");
			checkIsLogin();
			break;
		case 20: 
			if (data!=null) {
				String value =data.getStringExtra("value");
				nameET.setText(value);
			}
			break; 
		case choosePicRequest:
			Uri uri = data.getData();
			// Gallery results go to the crop as request 3 at 200 by 200.
			startImageAction(uri, 200, 200, 3, true);
			break;
		case takePicRequest:
			if (resultCode != RESULT_CANCELED) {
				// picFile still points at the camera output set by takePic.
				startImageAction(Uri.fromFile(picFile), 200, 200, 3, true);
			}
			break;
		// Crop result. When the crop returns its bitmap in the data extra, that bitmap is saved to
		// a new file and shown once saved; otherwise the fallback task crops picFile, which
		// startImageAction set as the crop output.
		case 3: 
			Bundle extras = data == null ? null : data.getExtras();
			if (extras != null) {
				Bitmap bitmap = extras.getParcelable("data");
				ProEidtImageKeeper.instance().setSrcBitmapAsync(bitmap,	getNewPicFile().getPath(),
						new ProEidtImageKeeper.OnSavedListener() {
							@Override
							public void imageSaved(String path) {
								hideProgress();
								headImg.setImageDrawable(Drawable
										.createFromPath(path));								
							}
						});
				
			}else {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(picFile));
				startCrop(uris);
			}
			break;
		}
	}

	// 调用系统裁剪，失败时改用自带的裁剪
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		// Asks the system crop for a square outputX by outputY image with return-data set, so case
		// 3 can receive the bitmap in extras; if starting it throws, for example when no activity
		// handles the action, the source uri goes to the fallback crop instead.
		try {
			Intent intent = null;
			if (isCrop) {
				intent = new Intent("com.android.camera.action.CROP");
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			}
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			// Replaces picFile with the crop's output file, so the fallback branch of case 3 reads
			// from here.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getNewPicFile()));
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
			startCrop(uris);
		}
	}

	// 裁剪
	private void startCrop(ArrayList<Uri> uris) {
		try {
			 // Progress is hidden again by ProcessFailed, by DidProcessed without a bitmap or by imageSaved.
			 showProgress();			
			AsynCropImagsTask cropTask = new AsynCropImagsTask();
			cropTask.setmDelegate(this);
			cropTask.setMediaItems(uris);
			cropTask.execute(uris);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void acceptClicked() {
		// A new avatar is uploaded only when picFile exists; otherwise the form is posted straight
		// away with an empty icon.
		if (picFile!=null&&picFile.exists()) {
			showProgress();
			//上传头像
			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = TCommUtil.getUpToken(RegisterInfo.this);
					FileRecorder fr = null;
					// The recorder keeps upload progress in picFile's directory; if it cannot be
					// created the manager is built without one.
					try {
						fr = new FileRecorder(picFile.getParentFile().getPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
					UploadManager uploadManager = null;
					if (fr == null) {
						uploadManager = new UploadManager();
					} else {
						uploadManager = new UploadManager(fr);
					}
					// The stored key is the file's own name, the same name the form later sends as
					// icon.
					uploadManager.put(picFile.getAbsoluteFile(), picFile.getName(),
							token, new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo response, JSONObject json) {
									// Any other status or a null response leaves the form unsent and shows the network error.
									if (response!=null&&response.statusCode==200) {
										TCommUtil.setConfigValues(RegisterInfo.this, "USER_ICON", picFile.getName());
										uploadForm();
									} else {
										hideProgress();
										TCommUtil.showToast(RegisterInfo.this, getResources().getString(R.string.network_error));
									}
								}
							}, new UploadOptions(null, null, false,
							new UpProgressHandler() {

								@Override
								public void progress(String key, double percent) {
									
								}
							}, null));
				}
			}).start();
		}else {
			uploadForm();
		}		
	}

	private void uploadForm() {
		final String name = nameET.getText().toString();
		// Hides any progress left from the avatar upload before checking the name; an empty name
		// only shows a toast and sends nothing.
		hideProgress();
		if (TCommUtil.isNull(name)) {
			TCommUtil.showToast(this, getResources().getString(R.string.name_not_empty));
		}else {
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("name", name);
			ajaxParams.put("uid", uid);
			final String sex;
			// The first radio button sends the male string; any other state, including none
			// checked, sends the female string.
			if (sexRG.getCheckedRadioButtonId()==R.id.register_info_rb1) {
				sex = getResources().getString(R.string.male);
			}else {
				sex = getResources().getString(R.string.female);				
			}
			ajaxParams.put("sex", sex);
			ajaxParams.put("birth", birthyear+"-"+birthmonth+"-"+birthday);
			// picFile's name is sent only when the file exists, matching the key acceptClicked
			// uploaded; otherwise icon is empty.
			if (picFile!=null&&picFile.exists()) {
				ajaxParams.put("icon", picFile.getName());
			}else {
				ajaxParams.put("icon", "");
			}
			finalHttp.post("http://203.0.113.10:8090/card/updateUser", ajaxParams,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
							showProgress();
						}
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							hideProgress();
							try {
								JSONObject jsonObject = new JSONObject(t.toString());
								// Only a true success flag updates the cached name, birth and sex
								// and closes the screen; USER_ICON was already stored after the
								// upload.
								if (jsonObject.getBoolean("success")) {
									TCommUtil.setConfigValues(RegisterInfo.this, "USER_NAME", name);
									TCommUtil.setConfigValues(RegisterInfo.this, "USER_BIRTH", birthyear+"-"+birthmonth+"-"+birthday);
									TCommUtil.setConfigValues(RegisterInfo.this, "USER_SEX", sex);
									TCommUtil.showToast(RegisterInfo.this, getResources().getString(R.string.successfully_modified));
									finish();
								}else {
									TCommUtil.showToast(RegisterInfo.this, getResources().getString(R.string.network_error));									
								}
							} catch (Exception e) {
								TCommUtil.showToast(RegisterInfo.this, getResources().getString(R.string.network_error));
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// A transport failure only hides the progress, with no message.
							super.onFailure(t, errorNo, strMsg);
							hideProgress();
						}
					});
		}
	}

	@Override
	public void backClicked() {
		finish();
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
		// Only the first cropped bitmap is used; it is saved to a new picFile and shown once
		// saving completes. A null or empty list just hides the progress.
		if (cropedBitmaps!=null&&cropedBitmaps.size()>0) {
			Bitmap bmp = cropedBitmaps.get(0);
			
			if (bmp!=null) {
				ProEidtImageKeeper.instance().setSrcBitmapAsync(bmp,	getNewPicFile().getPath(),
						new ProEidtImageKeeper.OnSavedListener() {
							@Override
							public void imageSaved(String path) {
								hideProgress();
								headImg.setImageDrawable(Drawable.createFromPath(path));								
							}
						});
			}
		} else {
			hideProgress();
		}
		
	}
}
