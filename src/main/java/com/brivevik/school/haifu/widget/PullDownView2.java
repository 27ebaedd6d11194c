/*
 * Wraps a ScrollOverListView2 from the inflated layout with a clickable "load more" footer and a
 * header, and turns list gestures into onRefresh and onMore calls on an OnPullDownListener. The
 * list reports touches and edge pulls to the inner MOnScrollOverListener, which checks the shared
 * flags mEnableAutoFetchMore and mIsFetchMoreing before asking for more data. Once a request
 * starts, mIsFetchMoreing stays true until the caller answers through notifyDidMore or
 * notifyNoDidMore. Those answers and RefreshComplete go through mUIHandler, so the view changes
 * run on the thread that built this view.
 */
package com.brivevik.school.haifu.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.R;

public class PullDownView2 extends LinearLayout {

	/**
	 * 当前滑动距离小于此常量时，判定为不算滑动<br>
	 * 既不会触发下拉刷新，也不会触发“加载列表中没显示出来的项”
	 */
	private static final int START_PULL_DEVIATION = 50;
	/** 通知刷新客户端：已经更多了 */
	private static final int WHAT_DID_MORE = 5;
	/** 通知刷新客户端：没有更多 */
	private static final int WHAT_DID_MORE2 = 9;
	/** 通知刷新客户端：已经刷新了 */
	private static final int WHAT_DID_REFRESH = 3;
	/** 通知列表显示正在刷新 */
	private static final int WHAT_DID_REFRESH_MY = 7;

	/** ListView显示列表的项 */
	private ScrollOverListView2 mListView;
	private RelativeLayout mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	LinearLayout headView;

	private boolean mEnableAutoFetchMore;
	/** 是否正在加载更多数据 */
	private boolean mIsFetchMoreing;
	/** 为true时，移动事件直接被拦截 */
	private boolean mIsPullUpDone;
	/** 按下时的Y坐标，用于判断滑动距离 */
	private float mMotionDownLastY;

	private OnPullDownListener mOnPullDownListener;

	/**
	 * Handler() binds to the looper of the constructing thread, so each notify method only posts a
	 * message and the footer and list changes happen in handleMessage.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				mListView.onRefreshComplete();
				break;
			case WHAT_DID_MORE:
				// Clearing the busy flag here is the only way another load can start after onMore,
				// so callers must send one of these two answers after each onMore.
				mIsFetchMoreing = false;
				mFooterTextView.setText(R.string.pulldown_down_text);
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case WHAT_DID_MORE2:
				mIsFetchMoreing = false;
				mFooterTextView.setText(R.string.notmoremsg);
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case WHAT_DID_REFRESH_MY:
				mListView.OnRefreshing();
				break;
			}
		}
	};

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void notifyNoDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE2);
	}

	public void RefreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ScrollOverListView2 getListView() {
		return mListView;
	}

	/** 当列表滑动到下端时，自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int currentPageIndex) {
		// The page index is only passed on to the list's setBottomPosition.
		if (enable) {
			mListView.setBottomPosition(currentPageIndex);
			mFooterLoadingView.setVisibility(View.VISIBLE);
		} else {
			mFooterTextView.setText(R.string.pulldown_down_text);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		mEnableAutoFetchMore = enable;
	}

	public PullDownView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public PullDownView2(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this first is required: the list view and header are looked up with
		// findViewById on this layout below.
		layoutInflater.inflate(R.layout.pulldown_layout, this);
		setOrientation(LinearLayout.VERTICAL);

		// 底部区域
		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);

		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag blocks a second onMore while one is pending, whether it came from a
				// click or a bottom pull.
				if (mIsFetchMoreing == false) {
					mIsFetchMoreing = true;

					mFooterTextView.setText(R.string.pulldown_loading_text);
					mFooterLoadingView.setVisibility(View.VISIBLE);

					mOnPullDownListener.onMore();
				}
			}
		});

		// 中间区域
		mListView = (ScrollOverListView2) findViewById(R.id.ScrollOverListView);
		mListView.setOnScrollOverListener(new MOnScrollOverListener());
		// A zero (transparent) cache colour hint keeps the list background from going dark while
		// scrolling.
		mListView.setCacheColorHint(0);

		// Init runs from the constructor, so this no-op listener is always installed and onRefresh
		// or onMore can be called before setOnPullDownListener.
		if (mOnPullDownListener == null) {
			mOnPullDownListener = new OnPullDownListener() {

				@Override
				public void onRefresh() {

				}

				@Override
				public void onMore() {

				}
			};
		}

		// 先添加尾部
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mListView.getAdapter());

		// 头部
		headView = (LinearLayout) findViewById(R.id.pull_down_head);
		mListView.setHeadView(headView);
	}

	public void setFooterBottonTextView() {
		// While a load is pending, the three footer text setters do nothing, so the loading text
		// is not overwritten.
		if (mIsFetchMoreing == false) {
			mFooterTextView.setText(R.string.notmoremsg);
		}
	}

	public void setFooterBottonTextViewMore() {
		if (mIsFetchMoreing == false) {
			mFooterTextView.setText(R.string.pulldown_down_text);
		}
	}

	public void setFooterBottonTextViewNew() {
		if (mIsFetchMoreing == false) {
			mFooterTextView.setText(R.string.agrain_text);
		}
	}

	/**
	 * 此ListView中，是否有填充满整个屏幕的项
	 */
	private boolean isFillScreenItem() {
		// The footer count is subtracted so only data rows are counted. Example: first 0, last 10
		// with one footer gives 9, so 10 visible; 21 rows minus 1 gives 20; 10 < 20 returns true.
		// If all 5 rows show, 5 < 5 is false.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePostion = mListView.getLastVisiblePosition()
				- mListView.getFooterViewsCount();

		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;// ListView显示项个数
		int totalItemCount = mListView.getCount()
				- mListView.getFooterViewsCount();// ListView拥有的项个数
		if (visibleItemCount < totalItemCount) {
			return true;
		}
		return false;
	}

	public boolean isShowMore() {
		return mIsFetchMoreing;
	}

	/**
	 * 控制隐藏头
	 */
	public void setHideHeader() {
		mListView.showRefresh = false;
	}

	/**
	 * 控制显示头
	 */
	public void setShowHeader() {
		mListView.showRefresh = true;
	}

	/**
	 * 控制隐藏脚
	 */
	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		// Turning auto fetch off here also resets the footer text; page index 1 is ignored on this
		// path.
		this.enableAutoFetchMore(false, 1);
	}

	/**
	 * 控制显示脚
	 */
	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		this.enableAutoFetchMore(true, 1);
	}

	/** 设置刷新 */
	public void setOnRefreshing() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH_MY);
	}

	/** 下拉刷新监听接口 */
	public interface OnPullDownListener {
		/** 开始刷新 */
		public void onRefresh();

		/** 开始更多 */
		public void onMore();
	}

	class MOnScrollOverListener implements ScrollOverListView2.OnScrollOverListener {

		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return true;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
			// A bottom pull starts a load only when auto fetch is on, no load is pending, and some
			// rows are off screen.
			if (mEnableAutoFetchMore && !mIsFetchMoreing) {
				// 如果ListView显示数据不足一屏，则不要继续加载更多
				if (isFillScreenItem()) {
					mIsFetchMoreing = true;

					mFooterTextView.setText(R.string.pulldown_loading_text);
					mFooterLoadingView.setVisibility(View.VISIBLE);

					mOnPullDownListener.onMore();
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			mIsPullUpDone = false;
			mMotionDownLastY = ev.getRawY();
			return false;
		}

		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			// Returns true once a pull-up is done, or while the finger has moved less than 50 px
			// from the press; for example, a press at 300 and a move to 330 gives 30, so it
			// returns true.
			return mIsPullUpDone
					|| (int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			if (ScrollOverListView2.canRefleash) {
				// The static flag is cleared before onRefresh, so one release triggers at most one
				// refresh until the list sets the flag again.
				ScrollOverListView2.canRefleash = false;
				mOnPullDownListener.onRefresh();
			}
			return false;
		}
	}
}
