/*
 * Shows the chosen photos for a note as a grid whose last cell is an add button. setList copies
 * the given items and appends null. getView draws that null entry, or a photo that fails to
 * decode, as the btn_option image without a delete badge. Tapping a photo opens
 * ImageDetails3Activity over a path list placed in the application's School.photosList, and
 * tapping the add cell asks the activity to pick a photo. The delete badge removes the item and,
 * unless its path is in mCurrentCameraFile, deletes its file.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivevik.school.haifu.ImageDetails3Activity;
import com.brivevik.school.haifu.NoteShar2Activity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.widget.ImageProcessor;
import com.brivevik.school.haifu.widget.PhotoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShowGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PhotoItem> icon_img;

	private NoteShar2Activity mContext;
	School School;
	/**
	 * Paths that count as camera shots; their files are kept when the item is removed from the
	 * grid.
	 */
	private ArrayList<String> mCurrentCameraFile;

	/**
	 * Size applied to each new cell's image container, supplied by the activity.
	 */
	LinearLayout.LayoutParams paramsImage;

	public ShowGridViewAdapter(NoteShar2Activity context, ArrayList<PhotoItem> icon,LinearLayout.LayoutParams params) {

		mCurrentCameraFile = new ArrayList<String>();
		mContext = context;
		School = (School) mContext.getApplicationContext();
		icon_img = new ArrayList<PhotoItem>();
		setList(icon);
		mInflater = LayoutInflater.from(mContext);

		paramsImage=params;
	}

	/**
	 * Rebuilds from Icon and appends the null slot, so getCount is the photo count plus one.
	 */
	public void setList(ArrayList<PhotoItem> Icon) {
		icon_img.clear();
		for (PhotoItem img : Icon) {
			icon_img.add(img);
		}

		icon_img.add(null);
	}

	public void setCameraPath(ArrayList<String> Icon) {
		mCurrentCameraFile = Icon;
	}

	// 获取图片的个数
	public int getCount() {
		return icon_img.size();
	}

	// 获取图片的ID
	public Object getItem(int position) {
		return position;
	}

	// 获取图片的ID
	public long getItemId(int position) {
		return position;
	}

	// 查看大图
	public void onGotoShowPhoto(int sp) {
		// Path of the tapped photo, used to find its index in the list built below.
		String path2 = icon_img.get(sp).getPhotoPath2();
		int index = 0;
		if (School.photosList == null)
			School.photosList = new ArrayList<String>();
		else {
			School.photosList.clear();
		}
		// Collects paths in grid order, skipping the null slot and stopping at the first item
		// without path2; index ends as the position of the last matching path, or 0 if none
		// matches.
		for (PhotoItem img : icon_img) {
			// 跳过空位（添加按钮）
			if (img == null)
				continue;

			if (img.getPhotoPath2() == null)
				break;

			if (img.getPhotoPath2().equals(path2))
				index = School.photosList.size();
			School.photosList.add(img.getPhotoPath2());
		}

		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ImageDetails3Activity.class);
		// 传递参数
		mIntent.putExtra("image_position", index);
		// 阅览行为
		mIntent.putExtra("Shar_I", 0);
		mContext.startActivity(mIntent);
	}

	public void checkOff() {
		for (PhotoItem img : icon_img) {
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View view, ViewGroup arg2) {

		final int pos = position;
		final ShowView holder;
		if (view == null) {
			holder = new ShowView();
			view = mInflater.inflate(R.layout.show_gridview_item, null);
			// Only newly inflated views get paramsImage; recycled ones already carry it.
			view.findViewById(R.id.imageLine_g_ImageView_Layout).setLayoutParams(paramsImage);
			holder.imageLine_g_ImageView = (ImageView) view.findViewById(R.id.imageLine_g_ImageView);
			holder.imageLine_g_Delete = (ImageView) view.findViewById(R.id.imageLine_g_Delete);
			view.setTag(holder);
		} else {
			holder = (ShowView) view.getTag();
		}

		// Cleared so a recycled cell does not show an earlier photo while this one decodes.
		holder.imageLine_g_ImageView.setImageBitmap(null);
		if (icon_img.get(position) != null) {
			Bitmap mBitmap = null;
			try {
				// Decoded synchronously on the UI thread from path2, passing 150 to decodeUri; a
				// missing file leaves mBitmap null.
				mBitmap = ImageProcessor.decodeUri(
						mContext, Uri.fromFile(new File(icon_img.get(position).getPhotoPath2())), 150);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (mBitmap != null) {
				holder.imageLine_g_Delete.setVisibility(View.VISIBLE);
				holder.imageLine_g_ImageView.setVisibility(View.VISIBLE);
				holder.imageLine_g_ImageView.setImageBitmap(mBitmap);

				holder.imageLine_g_ImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onGotoShowPhoto(pos);
					}
				});
				holder.imageLine_g_ImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.imageLine_g_ImageView.setVisibility(View.VISIBLE);
				holder.imageLine_g_ImageView.setImageResource(R.drawable.btn_option);
				holder.imageLine_g_ImageView.setScaleType(ImageView.ScaleType.CENTER);
				holder.imageLine_g_Delete.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageLine_g_ImageView.setVisibility(View.VISIBLE);
			holder.imageLine_g_ImageView.setImageResource(R.drawable.btn_option);
			holder.imageLine_g_ImageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imageLine_g_Delete.setVisibility(View.INVISIBLE);
			holder.imageLine_g_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getView sets no File tag on this view, so the picker opens unless a tag
					// naming an existing file was attached.
					File f = (File) v.getTag();
					if (f == null || !f.exists()) {
						mContext.doPickPhotoAction();
					}
				}
			});
		}
		holder.imageLine_g_Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 是否是拍出来的照片
					boolean No = false;
					// Marks the item as a camera shot if either of its paths equals a recorded
					// camera path.
					for (String item : mCurrentCameraFile) {
						if (icon_img.get(pos).getPhotoPath().equals(item)
								|| icon_img.get(pos).getPhotoPath2().equals(item)) {
							No = true;
						}
					}
					// 不是拍出来的照片才能删除
					if (!No) {
						File f = new File(icon_img.get(pos).getPhotoPath2());
						f.delete();
					}
					// Removal shifts later items down, and notifyDataSetChanged rebinds so each
					// cell's captured pos matches again; an exception before this line leaves the
					// list unchanged.
					icon_img.remove(pos);
					notifyDataSetChanged();
				} catch (Exception e1) {
				}
			}
		});

		return view;
	}

	/**
	 * Holder kept in the view's tag so findViewById runs only once per inflated cell.
	 */
	class ShowView {
		ImageView imageLine_g_ImageView;
		ImageView imageLine_g_Delete;
	}

}
