// Stand-in for the Qiniu SDK's UploadOptions: extra form fields, the file's MIME type and the
// progress and cancellation hooks of one upload (checkCrc is not used).
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {

	final Map<String, String> params;
	final String mimeType;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
