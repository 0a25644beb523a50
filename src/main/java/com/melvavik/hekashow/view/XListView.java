/*
 * Turns downward drags at the top of the list into a growing header. Each move adds its pixel
 * delta to the header container's height, and a release once that height exceeds the content
 * height starts a refresh. The header then stays open at content height until stopRefresh. A
 * footer tap starts a load that stays locked until stopLoadMore. Both report to the
 * IXListViewListener, which is read at each event and may be null.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavik.hekashow.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header and a load-more footer that loads on a tap. The header's
 * visible height is set directly while pulling; there is no animation.
 */
public class XListView extends ListView {

	/**
	 * Used only when measuring the header content yields 0 or less; at density 2.0 it becomes
	 * (int)(60 * 2.0 + 0.5) = 120 px.
	 */
	private static final int HEADER_HEIGHT_DP = 60;

	private IXListViewListener mListViewListener;

	// The header row holds a container whose height is the visible part of the header.
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	// True while the header is pulled past its content height.
	private boolean mReady = false;
	// True while a pull that this view handles is in progress.
	private boolean mPulling = false;
	/**
	 * -1 means no position since the last release, so the first MOVE after it records its own y
	 * and yields a delta of 0.
	 */
	private float mLastY = -1;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void readyRefresh();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		// Height 0 hides the header at first. This LayoutParams height is the visible height
		// itself, and setHeaderVisibleHeight keeps it at 0 or more, so it never holds the
		// MATCH_PARENT or WRAP_CONTENT codes.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Header and footer are added as not selectable, so neither takes list item clicks;
		// load-more comes from the footer view's own click listener.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);

		resetHeader();
		setPullLoadEnable(mEnablePullLoad);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the content and blocks new pulls; a refresh already running still needs
		// stopRefresh to close the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Also clears any load in progress, so re-enabling unlocks the footer.
			stopLoadMore();
			mFooterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setRefreshTime(Date time) {
		mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time));
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void resetHeader() {
		mReady = false;
		setHeaderVisibleHeight(0);
		mHeaderArrow.setRotation(0);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamps at 0 so dragging up can hide the header but not go below it; a delta of -50 on a
		// height of 30 gives 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * The height the header must be pulled past to refresh: the content's measured height, or a
	 * fixed height where measuring gives nothing.
	 */
	private int getHeaderContentHeight() {
		int lpHeight = mHeaderContent.getLayoutParams().height;
		// Measured afresh with unspecified width, and with the exact layout height if one is set
		// or unspecified height otherwise, so the natural height is found even while the collapsed
		// container gives the content no room.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lpHeight > 0
				? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeaderContent.getMeasuredHeight();
		if (height <= 0) {
			height = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		}
		return height;
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
		// Strictly greater: with a content height of 120, a header at 120 px is not ready and at
		// 121 px it is.
		boolean ready = getHeaderVisibleHeight() > getHeaderContentHeight();
		// Only a crossing changes the arrow and hint, so readyRefresh fires once per crossing
		// rather than on every move.
		if (ready && !mReady) {
			mReady = true;
			mHeaderArrow.setRotation(180);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			if (mListViewListener != null) {
				mListViewListener.readyRefresh();
			}
		} else if (!ready && mReady) {
			mReady = false;
			mHeaderArrow.setRotation(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mReady = false;
		setHeaderVisibleHeight(getHeaderContentHeight());
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Taps during a load are ignored until stopLoadMore clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getY();
			}
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// The pull is taken only at the top of the list with no refresh running, and only when
			// the header already shows or the finger moves down; returning true keeps ListView
			// from scrolling on the move.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				mPulling = true;
				// The delta is applied one to one; a single move from y 10 to y 900 opens the
				// header 890 px.
				updateHeaderHeight(deltaY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// A CANCEL collapses the header even when it was pulled past ready.
				if (mReady && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					resetHeader();
				}
				// The list saw no move, so the release must not count as a tap on an item.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
