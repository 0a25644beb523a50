// Stand-in for the Qiniu SDK's UploadManager: uploads a file to the upload host
// (http://upload.qiniu.com/) in one multipart form POST (see FormUploader) on a background thread
// and reports the status and the JSON reply to the UpCompletionHandler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;

public class UploadManager {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UploadManager() {
	}

	/** The recorder is not used: a single form POST has no state to resume from. */
	public UploadManager(Recorder recorder) {
	}

	/**
	 * options may be null. Its progress handler is told 1.0 once the upload succeeded (status 200).
	 */
	public void put(final File file, final String key, final String token,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FormUploader result = FormUploader.upload(file, key, token);
				if (result.error != null) {
					result.error.printStackTrace();
				}
				deliver(key, result.statusCode, result.response, completionHandler, options);
			}
		}).start();
	}

	private void deliver(final String key, final int statusCode, final JSONObject response,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (statusCode == 200 && options != null && options.progressHandler != null) {
					options.progressHandler.progress(key, 1.0);
				}
				completionHandler.complete(key, new ResponseInfo(statusCode), response);
			}
		});
	}
}
