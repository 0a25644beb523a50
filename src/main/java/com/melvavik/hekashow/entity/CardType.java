package com.melvavik.hekashow.entity;

/**
 * A template category inside a group (e.g. the festivals): its shown title and its type key.
 */
public class CardType {
	private String title;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
