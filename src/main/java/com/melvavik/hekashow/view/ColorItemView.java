/*
 * Shows one tab-bar item: an icon, a label and a "new" badge, inflated from a layout. Only the
 * `AttributeSet` constructor inflates and looks up the children. With the one-argument constructor
 * the fields stay null, and the setters would throw.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavik.hekashow.R;

public class ColorItemView extends LinearLayout{
	
	ImageView icon;
	TextView item_text;
	ImageView new_tips;
	
	public ColorItemView(Context context) {
		super(context);
	}
	
	public ColorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_main_tab_bar_item, this, true);
		
		icon = (ImageView) findViewById(R.id.item_icon);
		item_text = (TextView) findViewById(R.id.item_text);
		new_tips = (ImageView) findViewById(R.id.new_tips);
	}
	
	public void setIconRes(int resId){
		icon.setBackgroundResource(resId);
	}
	
	public void setText(String text){
		item_text.setText(text);
	}
	
	public void setTextColor(int color){
		item_text.setTextColor(color);
	}
	
	/**
	 * INVISIBLE hides the badge but keeps its space, so the item's layout does not shift.
	 */
	public void setNewTipsVisibily(boolean value){
		if(value){
			new_tips.setVisibility(View.VISIBLE);
		}else{
			new_tips.setVisibility(View.INVISIBLE);
		}
	}
}
