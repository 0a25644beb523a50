package com.melvavik.hekashow.entity;

/**
 * A card template: its file name, its type and the URL of its thumbnail.
 */
public class Template {
	private String name;
	private String type;
	private String webUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
