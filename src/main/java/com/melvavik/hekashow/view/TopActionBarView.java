/*
 * Inflates a top bar layout with a middle title, a left back button and a right next button.
 * Clicks on the two button containers go to a single OnAcceptListener. Setters change the title
 * and right-button text, and the visibility and enabled state of both buttons.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavik.hekashow.R;

public class TopActionBarView extends FrameLayout {

	TextView tx_tip;
	TextView txt_next;
	View view_next;
	ImageView img_pre;
	View view_pre;
	OnAcceptListener listener;

	public TopActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because attachToRoot is true, the inflated views become children of this FrameLayout, so
		// the findViewById calls below can find them.
		inflater.inflate(R.layout.top_action_bar, this, true);

		tx_tip = (TextView) findViewById(R.id.tx_tip);

		txt_next = (TextView) findViewById(R.id.action_txt_login);
		view_next = findViewById(R.id.action_next_view);
		// Clicks are taken on the container views, so the visibility and enable setters change
		// them too.
		view_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicks do nothing until setOnAcceptListener has been called.
				if (listener != null) {
					listener.acceptClicked();
				}
			}
		});

		img_pre = (ImageView) findViewById(R.id.action_pre_img);
		view_pre = findViewById(R.id.action_pre_view);
		view_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.backClicked();
				}
			}
		});
	}

	public void setOnAcceptListener(OnAcceptListener lis) {
		this.listener = lis;
	}

	public void setMiddileTitle(String title) {
		tx_tip.setText(title);
	}

	public void setMiddileTitle(int resId) {
		tx_tip.setText(resId);
	}

	public void setRightBtnTitle(String title) {
		txt_next.setText(title);
	}

	public void setRightBtnTitle(int resId) {
		txt_next.setText(resId);
	}

	/**
	 * Takes a View visibility constant such as View.GONE and applies it to the container, so the
	 * icon inside is hidden along with it.
	 */
	public void setLeftBtnVisiable(int visiable) {
		view_pre.setVisibility(visiable);
	}

	/**
	 * The icon and its container are both set, so the icon's enabled look stays in step with
	 * whether the area accepts clicks.
	 */
	public void setLeftBtnEnable(boolean enable){
		img_pre.setEnabled(enable);
		view_pre.setEnabled(enable);
	}
	
	public void setRightBtnVisiable(int visiable) {
		view_next.setVisibility(visiable);
	}

	public void setRightBtnEnable(boolean enable){
		txt_next.setEnabled(enable);
		view_next.setEnabled(enable);
	}
	
	/**
	 * acceptClicked fires from the right container and backClicked from the left one.
	 */
	public interface OnAcceptListener {
		public void acceptClicked();

		public void backClicked();
	}
}
