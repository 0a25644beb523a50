package com.melvavik.hekashow.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melvavik.hekashow.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the picked or taken pictures in the background, scaled down to at most the screen width,
 * and hands the bitmaps to the delegate on the main thread.
 */
public class AsynCropImagsTask extends UgentAsyncTask<ArrayList<Uri>, Void, ArrayList<Bitmap>> {

	private CropImagsDelegate mDelegate;
	private ArrayList<Uri> mediaItems;
	private int requestCode = 0;

	public void setmDelegate(CropImagsDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	public void setMediaItems(ArrayList<Uri> mediaItems) {
		this.mediaItems = mediaItems;
	}

	/**
	 * The delegate's own context when it is one (the calling screen), else the application's.
	 */
	private Context getContext() {
		if (mDelegate instanceof Context) {
			return (Context) mDelegate;
		}
		return MyApplication.context;
	}

	@Override
	protected void onPreExecute() {
		if (mDelegate != null) {
			mDelegate.StartProcessing(requestCode);
		}
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
		ArrayList<Uri> uris = params.length > 0 && params[0] != null ? params[0] : mediaItems;
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		if (uris == null) {
			return bitmaps;
		}
		Context context = getContext();
		int maxWidth = TCommUtil.screenWidth(context);
		for (Uri uri : uris) {
			Bitmap bitmap = decode(context.getContentResolver(), uri, maxWidth);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	/**
	 * Reads the bounds first, then decodes with the power-of-two sample size that brings the width
	 * to at most maxWidth. Null when the picture cannot be read.
	 */
	private Bitmap decode(ContentResolver resolver, Uri uri, int maxWidth) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sampleSize = TCommUtil.sampleSize(options.outWidth, maxWidth);
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> result) {
		if (mDelegate == null) {
			return;
		}
		if (result == null || result.isEmpty()) {
			mDelegate.ProcessFailed(requestCode);
		} else {
			mDelegate.DidProcessed(result, requestCode);
		}
	}

	public interface CropImagsDelegate {
		void StartProcessing(int requestCode);

		void ProcessFailed(int requestCode);

		void DidProcessed(ArrayList<Bitmap> cropedBitmaps, int requestCode);
	}
}
