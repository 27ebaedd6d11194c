/*
 * Holds a Bitmap with its url, display url and local path. Null strings passed to the setters
 * become empty, so getUrl and getPath never return null, while url_show starts as null.
 */
package com.brivevik.school.haifu.data;

import android.graphics.Bitmap;

/**
 * 数据：图片<br>
 * 使用本实例前，建议先调用{@link #recycle()},清除掉所有内容
 */
public class DataBitmap{
	private String url = null;
	private String url_show = null;
	private Bitmap bit = null;
	private String path = null;
	
	public DataBitmap(){
		url = "";
		path = "";
	}

	/**
	 * Empties url and path and drops the bitmap reference; url_show keeps its value.
	 */
	public void recycle(){
		url = "";
		path = "";
		if(bit!=null) {
			bit.isRecycled();
		}
		bit = null;
	}
	/**
	 * 给一张图片<br>
	 * 传入null时回收当前图片。
	 */
	public void setBitmap(Bitmap img){
		// Passing null while a live bitmap is held recycles that bitmap in place and leaves the
		// field set; any other argument replaces the field.
		if(img == null && bit !=null &&!bit.isRecycled()){
			bit.recycle();
		}else{
			this.bit = img;
		}
	}
	public Bitmap getBitmap(){
		return bit;
	}
	public void setPath(String value){
		if(value == null){
			path = "";
		}else{
			path = value;
		}
	}
	public String getPath(){
		return path;
	}

	public void setUrl(String value){
		if(value == null){
			url = "";
		}else{
			url = value;
		}
	}
	public String getUrl(){
		return url;
	}
	
	
	public void setUrl_Show(String value){
		if(value == null){
			url_show = "";
		}else{
			url_show = value;
		}
	}
	public String getUrl_Show(){
		return url_show;
	}
}
