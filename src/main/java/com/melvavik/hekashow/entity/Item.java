package com.melvavik.hekashow.entity;

/**
 * One category of the home screen grid: its title, icon and the type key it opens.
 */
public class Item {
	private String title;
	private int iconId;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
