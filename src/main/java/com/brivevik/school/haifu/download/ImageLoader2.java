/*
 * Downloads images into the same folder and under the same file names as ImageLoader, without
 * decoding or showing them, so a later ImageLoader lookup for the URL finds the file on disk. The
 * download runs on ImageLoader's shared pool.
 */
package com.brivevik.school.haifu.download;

import android.content.Context;

import com.brivevik.school.haifu.School;

import java.io.File;

/* 只预先下载图片到 cacheDir+image/ (文件名 url.hashCode()), 不显示 */
public class ImageLoader2 {

	File cacheDir;

	public ImageLoader2(Context context, String cacheDir) {
		this.cacheDir = new File(cacheDir + School.imagepage);
		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();
	}

	public void DisplayImage(final String url) {
		final File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// Skips URLs whose file is already cached.
		if (f.exists())
			return;
		ImageLoader.executorService.submit(new Runnable() {
			public void run() {
				ImageLoader.download(url, f);
			}
		});
	}
}
