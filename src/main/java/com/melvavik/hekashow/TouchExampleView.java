/*
 * A RelativeLayout holding one TextView label that the user drags and pinch-scales, with onDraw
 * painting the label at a translated and scaled position. Every touch goes to a
 * VersionedGestureDetector whose GestureCallback updates the offset and scale and invalidates.
 * When the finger lifts, the label's current text goes to the registered MyTouchListener. On
 * Honeycomb and later the label starts fully transparent, and setTextOpcity changes its alpha only
 * on those versions.
 */
package com.melvavik.hekashow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavik.hekashow.utils.TCommUtil;
import com.melvavik.hekashow.utils.Utils;

public class TouchExampleView extends RelativeLayout {
	/**
	 * The canvas offset used in onDraw, set by the constructor and moved by drags.
	 */
	private float mPosX;
	private float mPosY;
	/**
	 * Kept within 0.1 to 5.0 by onScale.
	 */
	private float mScaleFactor = 1.f;
	private VersionedGestureDetector mDetector;
	private MyTouchListener myOnTouchListener;
	private TextView txt;
	public MyTouchListener getMyOnTouchListener() {
		return myOnTouchListener;
	}

	public void setMyOnTouchListener(
			MyTouchListener myOnTouchListener) {
		this.myOnTouchListener = myOnTouchListener;
	}

	@SuppressLint("NewApi")
	public TouchExampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		txt = new TextView(context);
		txt.setText(getResources().getString(R.string.input));
		txt.setBackgroundResource(R.drawable.round_main_left_bg_2);
		txt.setPadding(5, 5, 5, 5);
		txt.setGravity(Gravity.CENTER);
		txt.setTextSize(20.0f);
		txt.setTextColor(getResources().getColor(R.color.solid_red));
		String path = TCommUtil.getConfigtValueByKey(
				context, "path");
		// The start Y is derived from X: a screen width of 360 gives mPosX 180, and a scale of 1.5
		// then gives mPosY 270.
		float scale = TCommUtil.getScale(context, path);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPosX  = TCommUtil.screenWidthDp(context)/2;
		mPosY  =  mPosX*  scale;
		addView(txt, layoutParams);
		// The label starts invisible, and setTextOpcity is the only shown way to raise its alpha.
		if (Utils.hasHoneycomb()) {
			txt.setAlpha(0.0f);
		}
		mDetector = VersionedGestureDetector.newInstance(context,
				new GestureCallback());
	}

	public TouchExampleView(Context context) {
		this(context, null, 0);
	}

	public TouchExampleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setText(String text) {
		txt.setText(text);
	}

	public void setTextBg(int resouse) {
		txt.setBackgroundResource(resouse);
	}

	public String getText() {
		return txt.getText().toString();
	}

	/**
	 * Each channel is an int in 0 to 255, as Color.argb expects.
	 */
	public void setTextColor(int alpha, int red, int green, int blue) {
		txt.setTextColor(Color.argb(alpha, red, green, blue));
		invalidate();
	}

	public void setTextFont(Typeface typeface) {
		txt.setTypeface(typeface);
		invalidate();
	}
	@SuppressLint("NewApi")
	public void setTextOpcity(float s){
		if (Utils.hasHoneycomb()) {
			txt.setAlpha(s);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event, including the final up, before the lift is reported
		// below.
		mDetector.onTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (myOnTouchListener != null) {
				myOnTouchListener.onTouchUp(txt.getText().toString());

			}
		}
		// Returning true claims the whole gesture, so the later move and up events reach this
		// view.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Translating before scaling makes the scale pivot at the label's top-left corner, and
		// save and restore keep later drawing unaffected.
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor);
		txt.draw(canvas);
		canvas.restore();
	}

	private class GestureCallback implements
			VersionedGestureDetector.OnGestureListener {

		@Override
		public void onDrag(float dx, float dy) {
			// Drag deltas accumulate, so the position is a running sum with no bounds.
			mPosX += dx;
			mPosY += dy;

			invalidate();
		}

		@Override
		public void onScale(float scaleFactor) {
			// The factor compounds and is then clamped: 4.0 times 1.5 gives 6.0, kept at 5.0, and
			// 0.2 times 0.4 gives 0.08, raised to 0.1.
			mScaleFactor *= scaleFactor;
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			invalidate();
		}
	}

	public interface MyTouchListener {
		/**
		 * Receives the label's text when the finger lifts.
		 */
		void onTouchUp(String name);
	}
}
