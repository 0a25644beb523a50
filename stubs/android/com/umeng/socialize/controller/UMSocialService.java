// Stand-in for the Umeng social SDK's UMSocialService: the share controller. WeChat is a program of
// the host, so openShare hands the share's title, text and link to the system share sheet (an
// ACTION_SEND chooser).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareTitle;
	private String shareContent;
	private String targetUrl;

	public void setShareTitle(String title) {
		shareTitle = title;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Opens a text/plain ACTION_SEND chooser: the title as EXTRA_SUBJECT, the text and then the link
	 * as EXTRA_TEXT. isDirectShare is not used (there is no platform list to skip).
	 */
	public void openShare(Activity activity, boolean isDirectShare) {
		StringBuilder text = new StringBuilder();
		if (shareContent != null) {
			text.append(shareContent);
		}
		if (targetUrl != null) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(targetUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, shareTitle));
	}
}
