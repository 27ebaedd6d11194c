/*
 * Shows images from URLs in ImageViews using three layers. The first is a per-instance
 * MemoryCache, the second is files under cacheDir plus School.imagepage named by url.hashCode(),
 * and the third is an HTTP download. display() shows a cached bitmap at once, or else the
 * placeholder, then fetches the image on a shared pool of five daemon threads and posts the result
 * to the main thread. imageViews remembers the last URL requested for each view, so a view reused
 * for another URL ignores the older result. Decoded images are downsampled by powers of two.
 */
package com.brivevik.school.haifu.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/* 按网址下载图片: 存在 cacheDir+image/ 下 (文件名 url.hashCode()), 放进内存缓存, 在主线程显示 */
public class ImageLoader {

	/**
	 * The pool is static, so all ImageLoader and ImageLoader2 instances share these five threads.
	 * Daemon threads do not keep the process alive.
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so posted results reach show() on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	Context context;
	File cacheDir;
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * With weak keys, views can be garbage-collected without an explicit removal here.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	public int stub_id = R.drawable.empty_photo;

	public ImageLoader(Context context, String cacheDir) {
		this.context = context;
		this.cacheDir = new File(cacheDir + School.imagepage);
		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, false);
	}

	/* 图片作为背景 */
	public void DisplayImageBackground(String url, ImageView imageView) {
		display(url, imageView, true);
	}

	public void clearCache() {
		memoryCache.clear();
	}

	void display(final String url, final ImageView imageView, final boolean background) {
		if (imageView != null)
			imageViews.put(imageView, String.valueOf(url));
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(imageView, bitmap, background);
			return;
		}
		// The placeholder is shown while loading, so a recycled view does not keep showing its old
		// image.
		show(imageView, null, background);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap b = getBitmap(url);
				// On failure nothing more happens and the placeholder stays.
				if (b == null)
					return;
				memoryCache.put(url, b);
				handler.post(new Runnable() {
					public void run() {
						// Shows the result only if this URL is still the latest request for the
						// view.
						if (imageView != null && String.valueOf(url).equals(imageViews.get(imageView)))
							show(imageView, b, background);
					}
				});
			}
		});
	}

	void show(ImageView imageView, Bitmap bitmap, boolean background) {
		if (imageView == null)
			return;
		if (background) {
			if (bitmap != null)
				imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			else
				imageView.setBackgroundResource(stub_id);
		} else {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(stub_id);
		}
	}

	Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0)
			return null;
		// The file name is the URL's hashCode in decimal, which can be negative.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// An existing file is reused as-is. download runs only when the file is missing, and a
		// failed download makes this return null.
		if (!f.exists() && !download(url, f))
			return null;
		return decodeFile(f);
	}

	/* 下载到临时文件, 完成后改名 */
	static boolean download(String url, File f) {
		// Writing to .tmp and renaming at the end means a partial download never appears under the
		// final name, which getBitmap would treat as cached.
		File tmp = new File(f.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Redirects are followed first. Any final status other than 200 returns false without
			// writing a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			byte[] bytes = new byte[4096];
			int count;
			while ((count = is.read(bytes)) != -1) {
				os.write(bytes, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			return tmp.renameTo(f);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial temp file.
			tmp.delete();
			return false;
		}
	}

	/* 大图按2的倍数缩小到边长不超过1024 */
	static Bitmap decodeFile(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		// Example: for 3000x2000, scale 1 gives 3000 and scale 2 gives 1500, both over 1024, so
		// the loop stops at 4 and decodes about 750x500. An unreadable file reports -1 sizes, so
		// scale stays 1 and the second decode returns null.
		while (o.outWidth / scale > 1024 || o.outHeight / scale > 1024)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}
}
