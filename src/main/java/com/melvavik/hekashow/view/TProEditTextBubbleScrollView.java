/*
 * Shows a horizontally scrolling strip of bubble items. Each item holds an icon, an integer tag
 * and a FontInfo. One item at a time is marked selected, and a click hands that item's tag and
 * font to the registered listener. init builds the inner row and adds two items, with fonts looked
 * up by name; addItem can append more later.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.FontInfo;
import com.melvavik.hekashow.utils.FontInfoManager;

/**
 * 左右滑动展示气泡的横向列表。
 */
public class TProEditTextBubbleScrollView extends HorizontalScrollView {

	private static final String TAG = "TProEditTextBubbleScrollView";
	private LinearLayout mLayout;
	private OnFontBubbleListener listener;
	/**
	 * Set when an item is added with cbIndex 0, and replaced when a different item is clicked.
	 */
	private BubbleItemView mCurSelectedItem;

	public interface OnFontBubbleListener {
		/**
		 * Receives the clicked item's cbIndex as type, together with its font.
		 */
		public void onFontBubbleSelector(int type, FontInfo font);
	}

	public TProEditTextBubbleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TProEditTextBubbleScrollView(Context context) {
		super(context);

		init();
	}

	public void setCallback(OnFontBubbleListener listener){
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	private final void init() {
		mLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.setLayoutParams(layoutParams);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		FontInfoManager fontMgr = new FontInfoManager();

		this.setHorizontalScrollBarEnabled(false);
		// The inner row is this scroll view's single child, and every item is added to it.
		this.addView(mLayout);

		// 初始化
		addItem(R.drawable.origin, 0, fontMgr.getFontByName("sans"));
		addItem(R.drawable.bubble1, 1, fontMgr.getFontByName("HEADOH"));
	}

	/**
	 * An item with cbIndex 0 starts selected and becomes mCurSelectedItem; any other index starts
	 * unselected. The index is stored as the view tag and cast back to Integer on click.
	 */
	public void addItem(int res, int cbIndex, FontInfo font) {
		try {
			BubbleItemView view = new BubbleItemView(getContext(), null);
			view.setIconRes(res);
			view.setTag(cbIndex);
			view.setBackgroundResource(R.drawable.clr_normal);
			view.setFont(font);
			view.setClickable(true);
			if (cbIndex == 0) {
				view.setSelected(true);
				mCurSelectedItem = view;
			} else {
				view.setSelected(false);
			}
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the item that is already selected skips the deselect step but still
					// notifies the listener again.
					if (mCurSelectedItem != v) {
						if (null != mCurSelectedItem) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = (BubbleItemView) v;
					}
					v.setSelected(true);
					if (null != listener) {
						listener.onFontBubbleSelector(
								(Integer) mCurSelectedItem.getTag(), mCurSelectedItem.getFont());
					}
				}
			});

			mLayout.addView(view);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
