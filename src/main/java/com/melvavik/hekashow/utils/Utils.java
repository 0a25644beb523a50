package com.melvavik.hekashow.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

public class Utils {

	/**
	 * View alpha and other Honeycomb (API 11) calls are available.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * Starts the push service with the api key from the manifest meta-data "api_key" ("" when
	 * there is none).
	 */
	public static void bindPushService(Context context) {
		String apiKey = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.getString("api_key") != null) {
				apiKey = appInfo.metaData.getString("api_key");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
	}
}
