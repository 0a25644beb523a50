// Stand-in for the Qiniu SDK's ResponseInfo: the outcome of an upload as UploadManager reports it.
package com.qiniu.android.http;

public class ResponseInfo {

	/** The HTTP status of the upload reply, -1 when the upload failed with an exception. */
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
