/*
 * Feeds a grid of video thumbnails with duration labels from a copy of a VideoAibum's list.
 * getView passes each position it binds to the optional listener. It then fills a PhotoGridItem
 * with the checked state and time text, shows the empty_photo placeholder and calls setImageView.
 * That method draws a thumbnail from the MemoryCache shared with the caller, or starts a
 * BitmapWorkerTask. The task decodes a MediaStore micro thumbnail in RGB_565 off the UI thread and
 * applies it only if imageViews still maps that view to the same id.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.download.MemoryCache;
import com.brivevik.school.haifu.widget.VideoAibum;
import com.brivevik.school.haifu.widget.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoAdappter extends BaseAdapter {

	private Context context;
	/**
	 * Private copy, so later changes to the album's list show only after setList.
	 */
	private List<VideoItem> bitList;
	MemoryCache memoryCache;
	private Map<ImageView, String> imageViews;
	/**
	 * RGB_565 without dithering, passed to each thumbnail decode.
	 */
	BitmapFactory.Options options;
	/**
	 * 所有的异步加载图片任务
	 */
	private Set<BitmapWorkerTask> taskCollection;
	Drawable drawable;
	VideoAdappterListener listener;
	public VideoAdappter(Context context, VideoAibum aibum, MemoryCache memoryCache) {
		bitList = new ArrayList<VideoItem>();
		this.context = context;
		for (VideoItem ob : aibum.getBitList()) {
			bitList.add(ob);
		}
		imageViews = new HashMap<ImageView, String>();
		this.memoryCache = memoryCache;
		taskCollection = new HashSet<BitmapWorkerTask>();
		drawable = context.getResources().getDrawable(R.drawable.empty_photo);
		
		options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	public void setList(VideoAibum aibum) {
		// Emptying imageViews makes each pending task treat its view as reused, so loads for the
		// old list are dropped.
		imageViews.clear();
		bitList.clear();
		for (VideoItem ob : aibum.getBitList()) {
			bitList.add(ob);
		}
		notifyDataSetInvalidated();
	}
	public interface VideoAdappterListener
	{
		public void OnSetOpen(int count);
	}
	public void setOnVideoAdappterListener(VideoAdappterListener listener)
	{
		this.listener=listener;
	}
	@Override
	public int getCount() {
		return bitList.size();
	}

	@Override
	public Object getItem(int position) {
		return bitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Called on every bind, including rebinds of the same position, with the bound position as
		// count.
		if(listener!=null)
			listener.OnSetOpen( position);
		PhotoGridItem item;
		if (convertView == null) {
			item = new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			item = (PhotoGridItem) convertView;
		}

		VideoItem ob = bitList.get(position);
		String timeLeng = ob.getTimeLeng();
		boolean isSelect = ob.isSelect();
		item.setChecked(isSelect);
		item.setTextTextSize(timeLeng);
		// The tag holds the id string; the reuse check itself reads imageViews.
		item.getImageView().setTag(ob.getPhotoID() + "");
		item.setTextVisibility(View.VISIBLE);
		item.getImageView().setImageDrawable(drawable);
		setImageView(item.getImageView(), ob.getPhotoID());
		return item;
	}

	public void setImageView(ImageView imageView, int photoId) {
		if (imageView != null) {
			imageViews.put(imageView, photoId + "");
		}
		Bitmap bitmap = memoryCache.get(photoId + "");
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (imageView != null) {
				// The placeholder stays until the task applies a bitmap.
				imageView.setImageDrawable(drawable);
				BitmapWorkerTask task = new BitmapWorkerTask();
				PhotosLoad load = new PhotosLoad(photoId, imageView);
				task.execute(load);
				// Registered so cancelAllTasks can reach it; it leaves the set only if its bitmap
				// is applied.
				taskCollection.add(task);

			}
		}
	}

	boolean imageViewReused(ImageView imageView, String tag) {

		String tagImage = imageViews.get(imageView);

		// A missing entry, as after setList, counts as reused.
		if (tagImage == null || !tagImage.equals(tag))
			return true;

		return false;
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) lets a running decode finish, but AsyncTask then skips
				// onPostExecute.
				task.cancel(false);
			}
		}
	}

	class BitmapWorkerTask extends AsyncTask<PhotosLoad, Void, Bitmap> {
		PhotosLoad load;

		@Override
		protected Bitmap doInBackground(PhotosLoad... params) {

			load = params[0];
			Bitmap bitmap = null;
			// Skips the query if the view was rebound before the task ran; a result is still
			// cached if the view is rebound during the query.
			if (load.image != null && !imageViewReused(load.image, load._id + "")) {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), load._id, MediaStore.Video.Thumbnails.MICRO_KIND,options);
				memoryCache.put(load._id + "", bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Rechecked on the UI thread since the view may have been recycled while loading.
			if (load.image != null && !imageViewReused(load.image, load._id + "")) {
				load.image.setImageBitmap(result);
				taskCollection.remove(this);
			}
		}

	}

	class PhotosLoad {
		int _id;
		ImageView image;

		public PhotosLoad(int id, ImageView imageView) {
			_id = id;
			image = imageView;
		}
	}
}
