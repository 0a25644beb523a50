package com.melvavik.hekashow.entity;

/**
 * A recorded media file: its local path, its name on the server and its kind ("3" is a sound).
 */
public class Media {
	private String localurl;
	private String weburl;
	private String type;

	public String getLocalurl() {
		return localurl;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public void setType(String type) {
		this.type = type;
	}
}
