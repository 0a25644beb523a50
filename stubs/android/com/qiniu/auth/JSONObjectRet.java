// Stand-in for the older Qiniu SDK's JSONObjectRet: told on the main thread how an IO.putFile
// upload went.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/** Bytes sent so far out of total; told once with the whole length when the upload succeeded. */
	public abstract void onProcess(long current, long total);

	/** The JSON reply of a status-200 upload. */
	public abstract void onSuccess(JSONObject resp);

	/** Any other status (the exception names it and the reply), or the exception that ended the upload. */
	public abstract void onFailure(Exception ex);
}
