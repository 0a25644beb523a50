/*
 * Shows one font-sample row with two text views, each rendering the fixed text "CardShow" in a
 * given font. The views exist only when built through the `AttributeSet` constructor.
 * `setSelected` copies the selected state into the `selected` field.
 */
package com.melvavik.hekashow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.FontInfo;

@SuppressLint("ResourceAsColor") 
public class FontItemView extends LinearLayout {
	private OnFontItemListener listener;
	public TextView textView;
	public TextView textView2;;
	Boolean selected;
	public void setCallback(OnFontItemListener listener){
		this.listener = listener;
	}
	public FontItemView(Context context) {
		super(context);
	}
	public FontItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_proedit_text_font_item, this, true);
		textView = (TextView) findViewById(R.id.item_text);
		textView2 = (TextView) findViewById(R.id.item2_text);
		selected = false;
	}
	/**
	 * `fontInfo1` must be non-null. If `text2` or `fontInfo2` is null, the second view is left
	 * unchanged and just made non-clickable.
	 */
	public void setTextWithFont(String text1,FontInfo fontInfo1, String text2,FontInfo fontInfo2){
		textView.setTypeface(fontInfo1.getNormalFontTypeface());
		textView.setText("CardShow");
		if(text2 != null && fontInfo2 != null){
			textView2.setTypeface(fontInfo2.getNormalFontTypeface());
			textView2.setText("CardShow");
		}
		else {
			textView2.setClickable(false);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.selected = selected;
	}
	public interface OnFontItemListener{
		void onFontItemSelector(String fontName);
	}
}
