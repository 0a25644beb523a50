// Stand-in for the Umeng update SDK's UmengUpdateAgent: the update service. Nothing newer is
// published on this machine, so a check tells the listener status 1 (no newer version).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	/**
	 * Posts the result to the main looper; the listener set when it is delivered, if any, gets
	 * status 1 and no UpdateResponse.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Back to the default settings: no listener. */
	public static void setDefault() {
		updateListener = null;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}
}
