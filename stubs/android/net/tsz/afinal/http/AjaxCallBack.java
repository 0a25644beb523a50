// Stand-in for the afinal library's AjaxCallBack: what FinalHttp reports to, always on the main
// thread, onStart first, then onSuccess or onFailure.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** The reply text (a request) or the written File (a download). */
	public void onSuccess(T t) {
	}

	/** An HTTP status of 400 or more (errorNo is the status), or an exception (errorNo 0). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
