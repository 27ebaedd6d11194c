/*
 * Holds one local video album: its name, the video count as display text, the cover video's ID and
 * the album's videos.
 */
package com.brivevik.school.haifu.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频相册：相册名、封面视频ID、视频数和相册里的视频
 */
public class VideoAibum {

	private String name; // 相册名
	private String count; // 视频数
	/**
	 * Media ID of the video used as the album's cover.
	 */
	private int bitmap; // 封面视频的ID
	private List<VideoItem> bitList = new ArrayList<VideoItem>();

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
	 * Returns the live list, so callers fill the album by adding VideoItems to it.
	 */
	public List<VideoItem> getBitList() {
		return bitList;
	}
}
