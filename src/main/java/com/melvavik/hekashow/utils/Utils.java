package com.melvavik.hekashow.utils;

import android.content.Context;
import android.os.Build;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

public class Utils {

	/**
	 * View alpha and other Honeycomb (API 11) calls are available.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Starts the push service for this app; the app has no push key of its own.
	 */
	public static void bindPushService(Context context) {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, "");
	}
}
