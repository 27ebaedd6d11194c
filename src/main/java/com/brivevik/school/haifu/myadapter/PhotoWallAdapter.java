/*
 * Shows a grid of thumbnails fetched by URL, with a play marker on cells whose parallel type entry
 * is "V". getView tags each photo ImageView with its URL, then shows a cached bitmap or shows a
 * placeholder and starts a BitmapWorkerTask. The task reuses a file in the cache directory named
 * by the URL's hash and downloads it when that file is missing or empty. It then decodes the file,
 * caches the bitmap in memory and, on the UI thread, finds the view still tagged with that URL to
 * show it. cancelAllTasks cancels the tasks still held.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.download.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 照片墙适配器：按网址异步下载缩略图（存到缓存目录并放进内存缓存），视频格子显示播放标记
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	/**
	 * 所有正在下载或等待下载的任务
	 */
	private Set<BitmapWorkerTask> taskCollection;
	private MemoryCache memoryCache;
	private GridView mPhotoWall;
	private String cacheDir;
	/**
	 * getView reads URLs from this array by position, but the row count comes from the array given
	 * to the ArrayAdapter constructor, so a replacement array must be at least as long as that
	 * one.
	 */
	private String[] imageThumbUrls;
	/**
	 * If this is null or shorter than the URL list, positions it does not cover get no play
	 * marker.
	 */
	private String[] typeUrls;

	public PhotoWallAdapter(Context context, int textViewResourceId, String[] objects,
			GridView photoWall, String cacheDir) {
		super(context, textViewResourceId, objects);
		mPhotoWall = photoWall;
		this.cacheDir = cacheDir;
		imageThumbUrls = objects;
		taskCollection = new HashSet<BitmapWorkerTask>();
		memoryCache = new MemoryCache();
	}

	public void setImageThumbUrls(String[] imageThumbUrls) {
		this.imageThumbUrls = imageThumbUrls;
	}

	//"P"图片 "V"视频
	public void settypeUrls(String[] typeUrls) {
		this.typeUrls = typeUrls;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = imageThumbUrls[position];
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.photo_layout, null);
		} else {
			view = convertView;
		}
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		ImageView play = (ImageView) view.findViewById(R.id.play);
		if (typeUrls != null && position < typeUrls.length && typeUrls[position].equals("V"))
			play.setVisibility(View.VISIBLE);
		else
			play.setVisibility(View.GONE);
		// onPostExecute finds this view by its tag; once the cell is recycled the tag changes and
		// an older download no longer finds it.
		photo.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		} else {
			photo.setImageResource(R.drawable.empty_photo);
			BitmapWorkerTask task = new BitmapWorkerTask();
			taskCollection.add(task);
			task.execute(url);
		}
		return view;
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) lets a running download finish, but a cancelled task does not get
				// onPostExecute, so it updates no view.
				task.cancel(false);
			}
		}
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl = params[0];
			File dir = new File(cacheDir + School.imagepage);
			if (!dir.exists())
				dir.mkdirs();
			File f = new File(dir, String.valueOf(imageUrl.hashCode()));
			// A file that exists but is empty is treated as missing and downloaded again.
			if (!f.exists() || f.length() == 0) {
				downloadImage(imageUrl, f);
			}
			Bitmap bitmap = null;
			if (f.exists())
				bitmap = FileSDCard.decodeFile(f, 100);
			if (bitmap != null)
				memoryCache.put(imageUrl, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			taskCollection.remove(this);
			// Null when no visible cell carries this URL any more.
			ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		private void downloadImage(String imageUrl, File f) {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(imageUrl).openConnection();
				// A connect timeout of 5 s and a read timeout of 15 s, so a stalled server ends
				// the task with an exception instead of blocking it.
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(15 * 1000);
				InputStream is = con.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] b = new byte[1024];
				int len;
				while ((len = is.read(b)) != -1) {
					os.write(b, 0, len);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partly written file so the next request downloads again instead of
				// decoding a truncated image.
				f.delete();
			} finally {
				if (con != null)
					con.disconnect();
			}
		}
	}
}
