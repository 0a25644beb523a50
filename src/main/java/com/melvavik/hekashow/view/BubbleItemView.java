package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.FontInfo;

public class BubbleItemView extends LinearLayout {

	View container;
	ImageView icon;
	FontInfo font;

	public BubbleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_text_bubble_item, this, true);
		icon = (ImageView) findViewById(R.id.im_1);
		container = findViewById(R.id.frame_1);
	}

	public void setIconRes(int resId) {
		icon.setImageResource(resId);
	}

	public void setFont(FontInfo font) {
		this.font = font;
	}

	public FontInfo getFont() {
		return font;
	}

	/**
	 * Selection is shown through the container colour, as in StyleItemView: opaque blue when
	 * selected, the platform dark background otherwise.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			container.setBackgroundColor(0xff007AFF);
		} else {
			container.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
		}
	}
}
