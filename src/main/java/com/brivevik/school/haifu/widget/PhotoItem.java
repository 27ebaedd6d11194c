/*
 * Holds one selectable photo: its media ID, its path, the path of a compressed copy once one is
 * made, and whether it is selected. Because it is Serializable, it can travel in Intent extras or
 * a Bundle.
 */
package com.brivevik.school.haifu.widget;

import java.io.Serializable;

public class PhotoItem implements Serializable {

	/**
	 * A fixed value, so serialized items stay readable across builds of this class.
	 */
	private static final long serialVersionUID = 2748716434518225309L;
	private int photoID;
	private boolean select;
	// 相册里照片的地址
	private String path;
	// 压缩后要上传的副本的地址
	private String path2 = "";

	/**
	 * New items start unselected and without a compressed copy path.
	 */
	public PhotoItem(int id, String path) {
		this.photoID = id;
		this.select = false;
		this.path = path;
	}

	public String getPhotoPath() {
		return path;
	}

	public String getPhotoPath2() {
		return path2;
	}

	public void setPhotoPath2(String f) {
		path2 = f;
	}

	public int getPhotoID() {
		return photoID;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
