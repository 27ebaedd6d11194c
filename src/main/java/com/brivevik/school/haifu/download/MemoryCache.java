/*
 * Bitmap cache bounded by one eighth of the VM's maximum heap, where each bitmap counts as row
 * bytes times height. The LinkedHashMap is in access order, so iteration starts at the least
 * recently used entry, and put() evicts from there until the total is under the limit. Every
 * method that reads or changes cache or size is synchronized.
 */
package com.brivevik.school.haifu.download;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/* 内存里的图片缓存, 超过上限时先丢最久没用的 */
public class MemoryCache {

	/**
	 * The third argument, true, makes each get() move its entry to the end. The 10 and 1.5f are
	 * the initial capacity and load factor.
	 */
	private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
	private long size = 0;
	private long limit = Runtime.getRuntime().maxMemory() / 8;

	public synchronized Bitmap get(String id) {
		return cache.get(id);
	}

	public synchronized void put(String id, Bitmap bitmap) {
		// When a key is replaced, the old bitmap's size is subtracted first so it is not counted
		// twice.
		if (cache.containsKey(id))
			size -= getSizeInBytes(cache.get(id));
		cache.put(id, bitmap);
		size += getSizeInBytes(bitmap);
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
		// If the new bitmap alone exceeds the limit, eviction continues until it removes that
		// bitmap too.
		while (size > limit && iter.hasNext()) {
			size -= getSizeInBytes(iter.next().getValue());
			iter.remove();
		}
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}

	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
