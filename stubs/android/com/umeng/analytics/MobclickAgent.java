// Stand-in for the Umeng analytics SDK's MobclickAgent: an analytics service, which no run here may
// report to, so the stand-in records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** A screen came to the front: nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** A screen left the front: nothing is recorded. */
	public static void onPause(Context context) {
	}

	/** Would fetch the online parameters: there are none. */
	public static void updateOnlineConfig(Context context) {
	}
}
