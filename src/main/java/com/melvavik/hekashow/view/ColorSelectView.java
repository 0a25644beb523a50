/*
 * Shows a horizontal strip of 41 fixed colour swatches and reports the colour under the user's
 * finger. `setMaxWeidth` must run first, with layout params already set. It fills `colorItems`,
 * computes `itemWidth` and adds one swatch view per colour at `i * itemWidth`. `onTouchEvent` then
 * turns each down or move x position into a swatch index and passes that colour to the listener.
 * The indicator view starts hidden and is hidden again on finger up.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.utils.TCommUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectView extends FrameLayout {
	
	String TAG = "ColorSelectView";
	
	/**
	 * Total swatch width: `itemWidth` times the number of colours. It can be a few pixels less
	 * than the width passed in, because of rounding.
	 */
	int colorAreaWidth;
	
	FrameLayout layout_color_container;
	View indicate_color;
	View layout_color_indi;
	
	List<ColorItem> colorItems;
	
	public ColorSelectView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_color_selector, this, true);
		
		layout_color_container = (FrameLayout) findViewById(R.id.layout_color_container);
		indicate_color = findViewById(R.id.indicate_color);
		layout_color_indi = findViewById(R.id.layout_color_indi);
		layout_color_indi.setVisibility(View.INVISIBLE);
	}
	
	OnColorSelectorListener listener;

	public void setOnColorSelectorListener(OnColorSelectorListener listener) {
		this.listener = listener;
	}

	int itemWidth = 0;
	/**
	 * The width is split evenly with integer truncation. For example, 1000 px / 41 = 24.39 gives
	 * 24, so the swatches cover 984 px. The view is then made 984 px plus 15 dp wide.
	 * `getLayoutParams()` must be non-null here.
	 */
	public void setMaxWeidth(int widthPx){
		colorItems = getColorList();
		itemWidth = (int) (widthPx * 1.0f /colorItems.size());
		int pWidth = itemWidth * colorItems.size();
		colorAreaWidth = pWidth;
		ViewGroup.LayoutParams ls = getLayoutParams();
		ls.width = pWidth + TCommUtil.dip2px(getContext(), 15.0f);
		for (int i = 0; i < colorItems.size(); i++) {
			ColorItem item = colorItems.get(i);
			FrameLayout lView = new FrameLayout(getContext());
			int color = item.getColor();
			lView.setBackgroundColor(color);
			
			LayoutParams ly = (LayoutParams) lView.getLayoutParams();
			// A freshly created view has no layout params yet, so this branch builds them with a
			// left margin that places swatch i right after swatch i-1.
			if(ly == null){
				ly = new LayoutParams(itemWidth,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
				ly.width = itemWidth;
				ly.height = ViewGroup.LayoutParams.MATCH_PARENT;
				ly.leftMargin = i * itemWidth;
				lView.setLayoutParams(ly);
			}
			else{
				ly.width = itemWidth;
				ly.height = ViewGroup.LayoutParams.MATCH_PARENT;
				ly.leftMargin = i * itemWidth;
			}
			layout_color_container.addView(lView);
			lView.requestLayout();
		}
		requestLayout();
	}
	/**
	 * The order here is the left-to-right order of the swatches and the index used by touch
	 * lookup. The names "1" to "41" only number the entries.
	 */
	protected List<ColorItem> getColorList() {
		List<ColorItem> colors = new ArrayList<ColorItem>();
		colors.add(colorItemInstance("1", 0xffffffff, ""));
		colors.add(colorItemInstance("2", 0xffd9d9d9, ""));
		colors.add(colorItemInstance("3", 0xffa8a8a8, ""));
		colors.add(colorItemInstance("4", 0xff545454, ""));
		colors.add(colorItemInstance("5", 0xff262626, ""));
		colors.add(colorItemInstance("6", 0xff000000, ""));
		colors.add(colorItemInstance("7", 0xffac1919, ""));
		colors.add(colorItemInstance("8", 0xffff422d, ""));
		colors.add(colorItemInstance("9", 0xffff7a33, ""));
		colors.add(colorItemInstance("10", 0xffff9311, ""));
		colors.add(colorItemInstance("11", 0xfffbb334, ""));
		colors.add(colorItemInstance("12", 0xffffde7d, ""));
		colors.add(colorItemInstance("13", 0xffffcf69, ""));
		colors.add(colorItemInstance("14", 0xffffff00, ""));
		colors.add(colorItemInstance("15", 0xffffffa3, ""));
		colors.add(colorItemInstance("16", 0xffdcff5a, ""));
		colors.add(colorItemInstance("17", 0xff8bff16, ""));
		colors.add(colorItemInstance("18", 0xff23d70d, ""));
		colors.add(colorItemInstance("19", 0xff1aa437, ""));
		colors.add(colorItemInstance("20", 0xff248325, ""));
		colors.add(colorItemInstance("21", 0xff06583c, ""));
		colors.add(colorItemInstance("22", 0xff6bd6a1, ""));
		colors.add(colorItemInstance("23", 0xff7ce0ff, ""));
		colors.add(colorItemInstance("24", 0xff27ccff, ""));
		colors.add(colorItemInstance("25", 0xff3ba4ff, ""));
		colors.add(colorItemInstance("26", 0xff1673ff, ""));
		colors.add(colorItemInstance("27", 0xff0244cc, ""));
		colors.add(colorItemInstance("28", 0xff0d2d94, ""));
		colors.add(colorItemInstance("29", 0xff5b1ee5, ""));
		colors.add(colorItemInstance("30", 0xff5727a2, ""));
		colors.add(colorItemInstance("31", 0xffbc54f0, ""));
		colors.add(colorItemInstance("32", 0xffcb78ff, ""));
		colors.add(colorItemInstance("33", 0xffbe00e7, ""));
		colors.add(colorItemInstance("34", 0xffd430b3, ""));
		colors.add(colorItemInstance("35", 0xfff571da, ""));
		colors.add(colorItemInstance("36", 0xffff4e89, ""));
		colors.add(colorItemInstance("37", 0xffff7fa0, ""));
		colors.add(colorItemInstance("38", 0xffffa1c5, ""));
		colors.add(colorItemInstance("39", 0xff796947, ""));
		colors.add(colorItemInstance("40", 0xff683300, ""));
		colors.add(colorItemInstance("41", 0xff381b00, ""));
		return colors;
	}

	/**
	 * Only the name and colour are stored on the item.
	 */
	public ColorItem colorItemInstance(String name, int color,String eName) {
		ColorItem item = new ColorItem();
		item.setName(name);
		item.setColor(color);
		return item;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean isActionUp = false;
		// x stays -1 for pointer-down, up and any other action, so the `x >= 0` check below lets
		// only down and move events select a colour.
		float x = -1;
		float y = -1;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			Log.v(TAG, "ACTION_DOWN");
			x = event.getX();
			y = event.getY();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: {
			Log.v(TAG, "ACTION_MOVE");
			x = event.getX();
			y = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
			isActionUp = true;
			break;
		}
		// The container's bounds are in this view's coordinates, which matches
		// `event.getX()`/`getY()`. Touches outside the strip are ignored.
		int x1 = layout_color_container.getLeft();
		int x2 = layout_color_container.getRight();
		int y1 = layout_color_container.getTop();
		int y2 = layout_color_container.getBottom();
		boolean isIn = false;
		if(x >= x1 && x<= x2 && y >= y1 && y <= y2){
			isIn = true;
		}
		if(x >=0 && isIn){
			Log.v(TAG, String.valueOf(x));
			if(colorItems.size()!=0){
				// Truncating division maps x to a swatch. For example, x = 100 with `itemWidth` 24
				// gives pos 4, the fifth colour.
				int pos = (int) (x/itemWidth);
				Log.v(TAG, "pos = "+String.valueOf(pos));
				// Near the right edge, x can pass the swatch area because of rounding and the
				// extra 15 dp; there pos is clamped to the last item.
				if(pos >= colorItems.size()){
					pos = colorItems.size() - 1;
				}
				if(pos < colorItems.size()){
					int color = colorItems.get(pos).getColor();
					if(listener != null){
						listener.onColorSelector(color);
					}
				}
			}
		}
		
		if(isActionUp){
			layout_color_indi.setVisibility(View.INVISIBLE);
		}
		
		// Returning true consumes every event, so the view keeps getting the move and up events of
		// the gesture.
		return true;
	}

	public interface OnColorSelectorListener {
		void onColorSelector(int color);
	}
}
