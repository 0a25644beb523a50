/*
 * A selectable item that inflates a small layout with an icon, a container and a mask. It shows
 * selection by recoloring the container's background: a fixed opaque color when selected, and the
 * platform's dark background otherwise.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvavik.hekashow.R;

public class StyleItemView extends LinearLayout {

	View container;
	ImageView icon;
	View mask;

	/**
	 * This constructor inflates nothing, so icon, container and mask stay null.
	 */
	public StyleItemView(Context context) {
		super(context);
	}

	public StyleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_text_style_item, this, true);
		icon = (ImageView) findViewById(R.id.im_1);
		container = findViewById(R.id.frame_1);
		mask = findViewById(R.id.mask);
		// The mask starts hidden, and nothing in this class shows it again.
		mask.setVisibility(View.INVISIBLE);
	}

	public void setIconResouce(int id) {
		icon.setImageResource(id);
	}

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
