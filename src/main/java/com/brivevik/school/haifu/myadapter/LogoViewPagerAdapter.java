/*
 * Backs an endlessly scrolling banner: getCount reports Integer.MAX_VALUE and each position maps
 * to an item by modulo, so with 3 items position 7 shows item 1. Each page is the item's
 * ImageView, stretched to fill its parent and given a background image. That image is the logo if
 * isimgUrl accepts its URL, otherwise the small image.
 */
package com.brivevik.school.haifu.myadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.PageItem;
import com.brivevik.school.haifu.download.ImageLoader;

import java.util.List;

public class LogoViewPagerAdapter extends PagerAdapter {
	private List<PageItem> mListViews;
	ImageLoader loader;
	RelativeLayout.LayoutParams params;

	public LogoViewPagerAdapter(List<PageItem> inpageItems, ImageLoader load) {
		mListViews = inpageItems;
		loader = load;
		loader.stub_id=R.drawable.btn_image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position % mListViews.size()).getImageView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageItem p = mListViews.get(position % mListViews.size());
		if (params == null) {
			// One LayoutParams instance is created lazily and shared by every page view.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		p.getImageView().setLayoutParams(params);
		if (isimgUrl(p.getItemUrl().getLogoImage()))
			loader.DisplayImageBackground(p.getItemUrl().getLogoImage(), p.getImageView());
		else
			loader.DisplayImageBackground(p.getItemUrl().getSmallImage(), p.getImageView());
		container.addView(p.getImageView(), 0);
		return p.getImageView();
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	private boolean isimgUrl(String url) {
		boolean is = false;
		if ((url.indexOf("http://") != -1 || url.indexOf("https://") != -1)
				&& (url.lastIndexOf(".png") != -1 || url.lastIndexOf(".PNG") != -1 || url.lastIndexOf(".jpg") != -1
						|| url.lastIndexOf(".JPG") != -1 || url.lastIndexOf(".jpeg") != -1 || url
						.lastIndexOf(".JPEG") != -1)) {
			is = true;
		}
		return is;
	}

}
