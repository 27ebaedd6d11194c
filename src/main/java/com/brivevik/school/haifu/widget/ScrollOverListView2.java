/*
 * Pull-to-refresh list: a header set by setHeadView is kept hidden with negative top padding and
 * dragged into view when the user pulls down at the top. Finger travel is divided by RATIO. On
 * release the list refreshes if the pull reached the header's height, and otherwise collapses the
 * header again. After a refresh the caller must call onRefreshComplete to hide the header. Touch
 * events the header drag does not use go to an OnScrollOverListener, which can consume them.
 * Scroll callbacks go to an OnScrollUpListener.
 */
package com.brivevik.school.haifu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivevik.school.haifu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的ListView：在顶部下拉时拉出刷新头，拉过头部高度后松手即刷新；
 * 滑到顶部/底部继续拉动时通知 OnScrollOverListener
 */
public class ScrollOverListView2 extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离已超过头部高度，松手时刷新 */
	public static boolean canRefleash = false;
	/** 是否允许下拉出刷新头 */
	public boolean showRefresh = true;

	/** 手指移动距离与头部拉出距离之比 */
	private final static int RATIO = 3;

	/**
	 * Raw Y of the last event handled; each move's delta is measured from it.
	 */
	private int mLastY;
	/**
	 * Raw Y where the current header pull began; pull distance is always taken from here.
	 */
	private int mStartY;
	/** 正在拉出刷新头 */
	private boolean isRecord;
	/** 正在刷新 */
	private boolean isRefreshing;
	/**
	 * Subtracted from the adapter count, so the bottom is reached that many items early.
	 */
	private int mBottomPosition;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Natural height of the header; top padding of minus this value hides it.
	 */
	private int headContentHeight;

	/**
	 * Default listener returns false everywhere, so all events reach the ListView. It is never
	 * null, so onTouchEvent calls it without checks; passing null to setOnScrollOverListener would
	 * break that.
	 */
	private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {

		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			return false;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			return false;
		}
	};
	private OnScrollUpListener mOnScrollUpListener;

	public ScrollOverListView2(Context context) {
		super(context);
		// The list is its own scroll listener; calling setOnScrollListener from outside replaces
		// it and stops forwarding to OnScrollUpListener.
		setOnScrollListener(this);
	}

	public ScrollOverListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public ScrollOverListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	/** 设置刷新头（布局 pull_down_head），初始时收起 */
	public void setHeadView(LinearLayout headView) {
		this.headView = headView;
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextview.setText(R.string.pdreflash);
		// measure(0, 0) uses UNSPECIFIED for both sides, giving the header's natural height before
		// any layout pass.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
	}

	/** 显示正在刷新 */
	public void OnRefreshing() {
		if (headView == null)
			return;
		isRefreshing = true;
		headView.setPadding(0, 0, 0, 0);
		progressBar.setVisibility(View.VISIBLE);
		tipsTextview.setText(R.string.reflashing);
	}

	/** 刷新完成，收起刷新头并记下更新时间 */
	public void onRefreshComplete() {
		if (headView == null)
			return;
		isRefreshing = false;
		headView.setPadding(0, -headContentHeight, 0, 0);
		progressBar.setVisibility(View.GONE);
		tipsTextview.setText(R.string.pdreflash);
		lastUpdatedTextView.setText(getContext().getString(R.string.lastupadte)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** 倒数第几项可见时算作滑到底部 */
	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	public void setOnScrollUpListener(OnScrollUpListener onScrollUpListener) {
		mOnScrollUpListener = onScrollUpListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			// Only a listener that returns true takes ACTION_DOWN away from the ListView.
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final int childCount = getChildCount();
			// With no children there is no first or last child to measure.
			if (childCount == 0)
				break;
			final int deltaY = y - mLastY;
			final int firstTop = getChildAt(0).getTop();
			// True only when adapter item 0 is visible and its top has not scrolled above the list
			// padding.
			final boolean atTop = getFirstVisiblePosition() == 0
					&& firstTop >= getListPaddingTop();

			// 在顶部下拉：拉出刷新头
			if (showRefresh && !isRefreshing && headView != null) {
				// A pull starts only on a downward move while atTop, and the previous event's
				// position becomes its origin.
				if (!isRecord && atTop && deltaY > 0) {
					isRecord = true;
					mStartY = mLastY;
				}
				if (isRecord) {
					// Example: header 150 px, finger 300 px below start, pull = 100: padding is
					// -50 and no refresh yet. At 450 px pull = 150, padding is 0 and canRefleash
					// turns true.
					int pull = (y - mStartY) / RATIO;
					if (y >= mStartY) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
						canRefleash = pull >= headContentHeight;
						tipsTextview.setText(canRefleash ? R.string.skref
								: R.string.pdreflash);
						mLastY = y;
						// Consuming the move keeps the list from scrolling while the header is
						// being pulled.
						return true;
					}
					// The finger moved back above the start, so the pull is dropped and the header
					// hidden.
					isRecord = false;
					canRefleash = false;
					headView.setPadding(0, -headContentHeight, 0, 0);
				}
			}

			if (mOnScrollOverListener.onMotionMove(ev, deltaY)) {
				mLastY = y;
				return true;
			}
			// Example: 20 items and bottom position 1 give 19; the bottom is reached when first
			// visible plus child count is at least 19 and the last child ends inside the padding.
			final int itemCount = getAdapter().getCount() - mBottomPosition;
			final int lastBottom = getChildAt(childCount - 1).getBottom();
			final int end = getHeight() - getPaddingBottom();
			if (atTop && deltaY > 0) {
				if (mOnScrollOverListener.onListViewTopAndPullDown(deltaY)) {
					mLastY = y;
					return true;
				}
			}
			if (getFirstVisiblePosition() + childCount >= itemCount
					&& lastBottom <= end && deltaY < 0) {
				if (mOnScrollOverListener.onListViewBottomAndPullUp(deltaY)) {
					mLastY = y;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Runs on cancel too, so an interrupted gesture still refreshes or collapses the
			// header.
			if (isRecord) {
				isRecord = false;
				if (canRefleash) {
					OnRefreshing();
				} else {
					headView.setPadding(0, -headContentHeight, 0, 0);
				}
			}
			if (mOnScrollOverListener.onMotionUp(ev)) {
				mLastY = y;
				return true;
			}
			break;
		}
		// Events not consumed above still update the last Y before the ListView handles them.
		mLastY = y;
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollUpListener != null) {
			// Only the visible item count is passed on.
			mOnScrollUpListener.onScroll(visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollUpListener != null) {
			mOnScrollUpListener.onScrollStateChanged(scrollState);
		}
	}

	/** 滑到顶部或底部后继续拉动的监听 */
	public interface OnScrollOverListener {

		/** 到顶部后继续下拉 */
		boolean onListViewTopAndPullDown(int delta);

		/** 到底部后继续上拉 */
		boolean onListViewBottomAndPullUp(int delta);

		/**
		 * Return true to consume the down event.
		 */
		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	/** 滚动监听：可见项个数与滚动状态（0为停止） */
	public interface OnScrollUpListener {

		/**
		 * Receives the number of rows visible on each scroll callback.
		 */
		void onScroll(int visibleItemCount);

		void onScrollStateChanged(int scrollState);
	}
}
