/*
 * A PullDownView2 whose refresh header scrolls with the list instead of sitting above it.
 */
package com.brivevik.school.haifu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表（通知列表、评论、浏览名单、审核列表）。
 * 同 PullDownView2，只是刷新头放进列表里，是列表唯一的头：
 * 列表的第 n 行是适配器的第 n-1 项。
 */
public class PullDownView extends PullDownView2 {

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		moveHeadIntoList();
	}

	public PullDownView(Context context) {
		super(context);
		moveHeadIntoList();
	}

	private void moveHeadIntoList() {
		// The header is detached from this layout first, because a view can have only one parent.
		// It is then added as a non-selectable list header, which relies on headView and the list
		// existing once the super constructor returns.
		removeView(headView);
		getListView().addHeaderView(headView, null, false);
	}
}
