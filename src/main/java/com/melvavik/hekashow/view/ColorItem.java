package com.melvavik.hekashow.view;

/**
 * One swatch of ColorSelectView: its name and its ARGB colour.
 */
public class ColorItem {
	private String name;
	private int color;

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
