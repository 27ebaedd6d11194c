/*
 * Holds one selectable video entry: an id, the video path, an image path, a duration text and a
 * file size, with getters and setters and Java serialization.
 */
package com.brivevik.school.haifu.widget;

import java.io.Serializable;

public class VideoItem implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable after changes to the class.
	 */
	private static final long serialVersionUID = 8682674788506891598L;
	private int photoID;
	private boolean select;
    // 视频的地址
	private String path;
	private String pathimage;
	/**
	 * Holds text such as "00:00"; both constructors reset it to that value, so it changes only
	 * through setTimeLeng.
	 */
	private String timeleng="00:00";
	/**
	 * Set only by the constructors; there is no setter, so it is fixed once the item is built.
	 */
	private long size=0;
	
	public VideoItem(int id, String savePath,  long size) {
		this.photoID = id;
		this.select = false;
		this.path = savePath;
		this.pathimage="";
		this.timeleng="00:00";
		this.size=size;
	}
  
	public VideoItem(int id, String savePath, boolean select, long size) {
		this.photoID = id;
		this.select = select;
		this.path = savePath;
		this.pathimage="";
		this.timeleng="00:00";
		this.size=size;
	}
   
	public  long getFileSize(){
		return size;
	}
	 
	public  String getTimeLeng(){
		return timeleng;
	}
	public  void setTimeLeng(String f){
		timeleng=f;
	}
	public  String getImagePath(){
		return pathimage;
	}
	public  void setImagePath(String f){
		pathimage=f;
	}

	public  String getVideoPath(){
		return path;
	}
	public  void setVideoPath(String f){
		path=f;
	}
	
	
	public int getPhotoID() {
		return photoID;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public String toString() {
		// Only the id and selection flag are printed; the paths, duration and size are left out.
		return "PhotoItem [photoID=" + photoID + ", select=" + select + "]";
	}
}
