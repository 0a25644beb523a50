package com.melvavik.hekashow.entity;

/**
 * 回复: one canned card text and the card type it belongs to.
 */
public class Huifu {
	private String type;
	private String text;

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
