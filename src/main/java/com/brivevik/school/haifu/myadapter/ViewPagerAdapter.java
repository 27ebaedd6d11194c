/*
 * Pages through a fixed list of ready-made views, adding a page to the container when the pager
 * asks for it and removing it when the pager drops it.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情页的ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private Context context;

	public ViewPagerAdapter(ArrayList<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the same list, so the list must not change while the pager
		// shows it.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		container.addView(views.get(position));
		return views.get(position);
	}
}
