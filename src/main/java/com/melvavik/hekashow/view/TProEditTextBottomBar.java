/*
 * A bottom bar of three ColorItemView buttons, for text color, font and style, that act as a
 * toggleable group. Each click is first reported to the ItemSelectedCallback with a key ("color",
 * "font" or "style") and the clicked view, and then the highlights are updated.
 * setBottomUnselected clears all three from outside.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.utils.TCommUtil;

public class TProEditTextBottomBar extends LinearLayout {

	ItemSelectedCallback listener;
	ColorItemView bottom_1;
	ColorItemView bottom_2;
	ColorItemView bottom_3;

	public TProEditTextBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_text_bottom_view, this, true);
		// Each item gets its label, icon and white text from resources. The inflated layout must
		// hold these three ids as ColorItemView, or the casts fail.
		bottom_1 = (ColorItemView) findViewById(R.id.text_color);
		bottom_1.setText(getResources().getString(R.string.text_color));
		bottom_1.setIconRes(R.drawable.gr_text_color);
		bottom_1.setTextColor(getResources().getColor(R.color.solid_white));

		bottom_2 = (ColorItemView) findViewById(R.id.text_font);
		bottom_2.setText(getResources().getString(R.string.text_font));
		bottom_2.setIconRes(R.drawable.gr_text_font);
		bottom_2.setTextColor(getResources().getColor(R.color.solid_white));

		bottom_3 = (ColorItemView) findViewById(R.id.text_style);
		bottom_3.setText(getResources().getString(R.string.text_style));
		bottom_3.setIconRes(R.drawable.gr_text_style);
		bottom_3.setTextColor(getResources().getColor(R.color.solid_white));

		//中文不支持字体的切换
		if(TCommUtil.isLanguageChina()){
			bottom_2.setVisibility(View.GONE );
		}
		else
			bottom_2.setVisibility(View.VISIBLE);

		// Clicks do nothing, not even toggling, until setListner supplies a callback. The callback
		// runs before the toggle, so it sees the item's previous selected state. An item that is
		// already selected is deselected; otherwise it becomes the only selected one.
		bottom_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemSelected("color", v);
					if (bottom_1.isSelected()) {
						bottom_1.setSelected(false);
					} else {
						bottom_1.setSelected(true);
						bottom_2.setSelected(false);
						bottom_3.setSelected(false);
					}
				}
			}
		});
		bottom_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemSelected("font", v);
					if (bottom_2.isSelected()) {
						bottom_2.setSelected(false);
					} else {
						bottom_1.setSelected(false);
						bottom_2.setSelected(true);
						bottom_3.setSelected(false);
					}
				}
			}
		});
		bottom_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemSelected("style", v);
					if (bottom_3.isSelected()) {
						bottom_3.setSelected(false);
					} else {
						bottom_1.setSelected(false);
						bottom_2.setSelected(false);
						bottom_3.setSelected(true);
					}
				}
			}
		});
	}

	/**
	 * Replaces any earlier callback; passing null makes all three buttons inert again.
	 */
	public void setListner(ItemSelectedCallback listener) {
		this.listener = listener;
	}

	/**
	 * Clears every highlight without notifying the callback.
	 */
	public void setBottomUnselected() {
		bottom_1.setSelected(false);
		bottom_2.setSelected(false);
		bottom_3.setSelected(false);
	}
}
