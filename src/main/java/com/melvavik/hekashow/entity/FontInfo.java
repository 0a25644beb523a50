package com.melvavik.hekashow.entity;

import android.graphics.Typeface;

import com.melvavik.hekashow.MyApplication;

/**
 * A font the text editor offers: its name and the typeface drawn with it.
 */
public class FontInfo {
	private String normalFontName;
	private Typeface normalFontTypeface;

	/**
	 * Loads the normal style from the font file of that name in the app's assets. Only the normal
	 * style is drawn, so the bold and italic file names are not loaded.
	 */
	public void init(String name, String normal, String bold, String italic, String boldItalic) {
		normalFontName = name;
		normalFontTypeface = Typeface.createFromAsset(MyApplication.context.getAssets(), normal);
	}

	public void setNormalFontName(String normalFontName) {
		this.normalFontName = normalFontName;
	}

	public Typeface getNormalFontTypeface() {
		return normalFontTypeface;
	}

	public void setNormalFontTypeface(Typeface normalFontTypeface) {
		this.normalFontTypeface = normalFontTypeface;
	}
}
