/*
 * Feeds each touch event to a ScaleGestureDetector and tracks one pointer by id to turn its moves
 * into drag deltas since the last event. ACTION_DOWN sets the last position and the tracked id,
 * ACTION_POINTER_UP hands them over, and ACTION_UP or ACTION_CANCEL clears the id.
 */
package com.melvavik.hekashow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into drags (one finger moving) and scales (a two-finger pinch) for the
 * listener. While a pinch is in progress no drag is reported.
 */
public class VersionedGestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	private OnGestureListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new VersionedGestureDetector(context, listener);
	}

	private VersionedGestureDetector(Context context, OnGestureListener listener) {
		mListener = listener;
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mListener.onScale(detector.getScaleFactor());
						// Returning true makes the next factor relative to this span, so factors
						// multiply: 1.1 then 1.1 is about 1.21 overall.
						return true;
					}
				});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Fed first so isInProgress below already counts this event.
		mScaleDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE: {
			int pointerIndex = ev.findPointerIndex(mActivePointerId);
			// Negative after the id is cleared or once the pointer is gone, so such moves report
			// nothing.
			if (pointerIndex < 0) {
				break;
			}
			float x = ev.getX(pointerIndex);
			float y = ev.getY(pointerIndex);
			if (!mScaleDetector.isInProgress()) {
				mListener.onDrag(x - mLastTouchX, y - mLastTouchY);
			}
			// Kept current even mid-pinch, so the first drag afterwards does not jump.
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// When the tracked finger lifts, the drag continues from another finger still down.
			int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// With two fingers down and index 0 lifted, index 1 takes over; any other lifted
				// index hands over to index 0.
				int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}
		return true;
	}

	public interface OnGestureListener {
		void onDrag(float dx, float dy);

		void onScale(float scaleFactor);
	}
}
