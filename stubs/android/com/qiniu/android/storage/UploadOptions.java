// Stand-in for the Qiniu SDK's UploadOptions: the progress hook of one upload. Every caller passes
// null for the extra form fields, the MIME type and the cancellation signal, so they are not kept;
// checkCrc is not used.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {

	final UpProgressHandler progressHandler;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.progressHandler = progressHandler;
	}
}
