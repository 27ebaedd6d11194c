/*
 * Holds one local photo album for the album list: its name, the image count as display text, the
 * cover image's ID and the album's photos.
 */
package com.brivevik.school.haifu.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册：相册名、封面图片ID、图片数和相册里的图片
 */
public class PhotoAibum {

	private String name; // 相册名
	private String count; // 图片数
	/**
	 * PhotoAibumListAdapter passes this to MediaStore as the thumbnail ID.
	 */
	private int bitmap; // 封面图片的ID
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Returns the live list, so callers fill the album by adding to it.
	 */
	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
