// Stand-in for the Baidu push SDK's PushManager: a push service, which no run here may reach, so
// startWork only remembers that the service was started (isPushEnabled tells it).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
