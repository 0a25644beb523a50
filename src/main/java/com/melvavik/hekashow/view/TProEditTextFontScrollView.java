/*
 * Builds a horizontally scrolling row of font items once, at construction, from every font
 * FontInfoManager returns. The names are sorted with case ignored and paired two per FontItemView.
 * A tap on either half of an item reports that half's FontInfo to the listener set with
 * setCallback. Nothing rebuilds the items afterwards, so the row reflects the fonts present when
 * the view was created.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melvavik.hekashow.entity.FontInfo;
import com.melvavik.hekashow.utils.FontInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 左右滑动展示字体的横向列表，每项两种字体。
 */
public class TProEditTextFontScrollView extends HorizontalScrollView {

	/**
	 * The scroll view's only child; it holds one FontItemView per pair of fonts, left to right in
	 * sorted order.
	 */
	private LinearLayout mLayout;
	private OnFontNameListener listener;

	public interface OnFontNameListener {
		public void onFontNameSelector(FontInfo font);
	}

	public TProEditTextFontScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TProEditTextFontScrollView(Context context) {
		super(context);

		init();
	}

	public void setCallback(OnFontNameListener listener) {
		this.listener = listener;
	}

	private final void init() {
		mLayout = new LinearLayout(getContext());
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.setHorizontalScrollBarEnabled(false);
		this.addView(mLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// The fonts are listed in the order of their names, case ignored.
		Map<String, FontInfo> fonts = new FontInfoManager().getAllFontInfos();
		List<String> names = new ArrayList<String>(fonts.keySet());
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < names.size(); i += 2) {
			// With an odd count the last pair has no second font: for five names i runs 0, 2, 4,
			// and the item at 4 gets null for both name2 and font2.
			String name2 = i + 1 < names.size() ? names.get(i + 1) : null;
			addItem(names.get(i), fonts.get(names.get(i)), name2, name2 == null ? null : fonts.get(name2));
		}
	}

	private void addItem(String name1, final FontInfo font1, String name2, final FontInfo font2) {
		FontItemView view = new FontItemView(getContext(), null);
		view.textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so setCallback may come after construction;
				// with none set the tap does nothing.
				if (null != listener) {
					listener.onFontNameSelector(font1);
				}
			}
		});
		// setTextWithFont leaves the second row unclickable when there is no second font, so the
		// listener goes on only when there is one.
		if (font2 != null) {
			view.textView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onFontNameSelector(font2);
					}
				}
			});
		}
		view.setTextWithFont(name1, font1, name2, font2);
		mLayout.addView(view);
	}
}
