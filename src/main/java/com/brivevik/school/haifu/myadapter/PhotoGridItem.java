/*
 * Builds one grid cell by inflating its layout into itself and keeping references to the
 * thumbnail, the selection marker and the duration text. Callers load images through getImageView
 * and set the marker and text visibility per cell.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevik.school.haifu.R;

/**
 * 相册/视频网格中的一格：缩略图、选中标记、视频时长
 */
public class PhotoGridItem extends RelativeLayout {

	private ImageView mImageView;
	private ImageView mSelect;
	private TextView mTextView;

	public PhotoGridItem(Context context) {
		super(context);
		// Passing this as the root attaches the inflated children directly to this RelativeLayout.
		LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, this);
		mImageView = (ImageView) findViewById(R.id.photo_img_view);
		mSelect = (ImageView) findViewById(R.id.photo_select);
		mTextView = (TextView) findViewById(R.id.photo_size);
	}

	public void setChecked(boolean checked) {
		// GONE rather than INVISIBLE, so the hidden marker takes no space.
		mSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	//显示视频时长
	public void setTextTextSize(String text) {
		mTextView.setText(text);
	}

	public void setTextVisibility(int visibility) {
		mTextView.setVisibility(visibility);
	}
}
