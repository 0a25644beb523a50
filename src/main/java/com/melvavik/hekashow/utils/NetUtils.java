package com.melvavik.hekashow.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.tsz.afinal.FinalHttp;

/**
 * Runs a GET off the UI thread and hands the reply to a Handler.
 */
public class NetUtils {

	private static NetUtils netUtils;

	private NetUtils() {
	}

	public static synchronized NetUtils getNetUtils() {
		if (netUtils == null) {
			netUtils = new NetUtils();
		}
		return netUtils;
	}

	/**
	 * Requests url on a new thread; the reply text arrives as msg.obj of a message with the given
	 * what, carrying bundle as its data. A failed request sends no message.
	 */
	public void sendNetContent2Msg(final String url, final Bundle bundle, final Handler handler,
			Context context, final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object text = new FinalHttp().getSync(url, null);
				if (text != null) {
					Message msg = handler.obtainMessage(what, text);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
