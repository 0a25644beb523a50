/*
 * Inflates the bubble item layout into itself, fills the icon and container fields it inherits,
 * and holds a FontInfo that callers store and read back.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.FontInfo;

/**
 * One bubble of TProEditTextBubbleScrollView: its icon and font, selection shown as StyleItemView
 * shows it.
 */
public class BubbleItemView extends StyleItemView {

	FontInfo font;

	public BubbleItemView(Context context, AttributeSet attrs) {
		// The attrs argument is not passed up, so XML attributes on this tag are not applied by
		// the parent constructor.
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_text_bubble_item, this, true);
		icon = (ImageView) findViewById(R.id.im_1);
		container = findViewById(R.id.frame_1);
	}

	public void setIconRes(int resId) {
		setIconResouce(resId);
	}

	public void setFont(FontInfo font) {
		this.font = font;
	}

	public FontInfo getFont() {
		return font;
	}
}
