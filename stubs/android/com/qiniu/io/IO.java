// Stand-in for the older Qiniu SDK's IO: putFile uploads the file at a file Uri's path to the
// upload host through the same form POST as UploadManager (FormUploader), on a background thread,
// and reports to the JSONObjectRet on the main thread.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.storage.FormUploader;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.IOException;

public class IO {

	public static void putFile(Context context, final String token, final String key, Uri uri,
			PutExtra extra, final JSONObjectRet ret) {
		final File file = new File(uri.getPath());
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FormUploader result = FormUploader.upload(file, key, token);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result.statusCode == 200 && result.response != null) {
							ret.onProcess(file.length(), file.length());
							ret.onSuccess(result.response);
						} else if (result.error != null) {
							ret.onFailure(result.error);
						} else {
							ret.onFailure(new IOException("upload of " + key + " failed: status "
									+ result.statusCode + " " + result.response));
						}
					}
				});
			}
		}).start();
	}
}
