/*
 * Pages through a fixed list of PageItems, one page per item. Each page is the item's own
 * ImageView, which the shared ImageLoader fills with the logo image. Setting stub_id in the
 * constructor changes the placeholder for every user of that loader.
 */
package com.brivevik.school.haifu.myadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.PageItem;
import com.brivevik.school.haifu.download.ImageLoader;

import java.util.List;

public class LogoImagePagerAdapter extends PagerAdapter {
	private List<PageItem> mListViews;
	ImageLoader loader;

	public LogoImagePagerAdapter(List<PageItem> inpageItems, ImageLoader load) {
		mListViews =inpageItems;
		loader=load;
		loader.stub_id=R.drawable.cover;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// getCount equals the list size, so the modulo never wraps here. The view removed is the
		// one instantiateItem added and returned as the page key.
		container.removeView(mListViews.get(position % mListViews.size()).getImageView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageItem p = mListViews.get(position % mListViews.size());
		loader.DisplayImage(p.getItemUrl().getLogoImage(), p.getImageView());
		p.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(p.getImageView(), 0);
		return p.getImageView();
	}
	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
