/*
 * Full-screen pager over School.photosList. It starts at the "image_position" extra and shows an
 * "n/total" label that follows the current page. Each page is inflated on demand: entries
 * containing "http" go through ImageLoader, and all others are decoded from local storage by
 * FileSDCard. The back key goes to back(). When the "Shar_I" extra is 1, back() lowers
 * School.array_select and removes the data path above it before finishing.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.FileSDCard;

/**
 * 查看大图：School.photosList（网址或本机路径），从 "image_position" 开始左右翻页。
 * "Shar_I"为1时，来的页面已为这条消息 addPath 并 array_select++，返回时退回一层。
 */
public class ImageDetails2Activity extends Activity {

	School School;
	ImageLoader imageLoader;
	ViewPager viewPager;
	TextView pageText;
	int Shar_I;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		School = (School) getApplicationContext();
		imageLoader = new ImageLoader(this, School.imagepath);
		int imagePosition = getIntent().getIntExtra("image_position", 0);
		Shar_I = getIntent().getIntExtra("Shar_I", 0);
		pageText = (TextView) findViewById(R.id.page_text);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ViewAdapter());
		// setCurrentItem runs before the listener is attached, so the first label is set by the
		// explicit call below.
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageText(position);
			}
		});
		setPageText(imagePosition);
	}

	void setPageText(int position) {
		// The label is one-based: position 0 of 5 photos reads "1/5".
		pageText.setText((position + 1) + "/" + School.photosList.size());
	}

	class ViewAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String path = School.photosList.get(position);
			View view = LayoutInflater.from(ImageDetails2Activity.this).inflate(R.layout.zoom_image_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.zoom_image_view);
			// Any path that contains "http" anywhere, not only at the start, is loaded as a URL.
			if (path.indexOf("http") != -1) {
				imageLoader.DisplayImage(path, imageView);
			} else {
				imageView.setImageBitmap(FileSDCard.getBitmap(path, ImageDetails2Activity.this));
			}
			// Each page is added to the container here and removed in destroyItem, so ViewPager
			// holds only the pages near the current one.
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return School.photosList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The view returned by instantiateItem is itself the page key, so identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Consumes the key so that only back() handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void back() {
		if (Shar_I == 1) {
			// Decrements first, then removes index array_select + 1, which equals the old value.
			// Example: array_select 3 becomes 2, and path 3 is removed.
			School.array_select--;
			School.removeDataPath(School.array_select + 1);
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
