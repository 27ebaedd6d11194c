/*
 * Holds one post's content for display: text, a list of image bitmaps, a video preview bitmap and
 * its URL, a file URL and a time string. All string fields start empty rather than null.
 */
package com.brivevik.school.haifu.data;

import java.util.ArrayList;

public class User_tweet {
	private String		tweet_text		= "";
	private ArrayList<DataBitmap> Image				= new ArrayList<DataBitmap>();
	private DataBitmap 	Video_first_image = null;
	private String 		Video_Url		= "";
	private String 		File_url		= "";
	private String Timestr				= "";
	
	/**
	 * Recycles the video preview before dropping the reference so its pixel memory is released at
	 * once.
	 */
	public void clear() {
		this.tweet_text = "";
		if(Video_first_image != null){
			Video_first_image.recycle();
			Video_first_image = null;
		}
		this.Video_Url = "";
		this.Timestr = "";
		this.File_url = "";
	}
	
	public String getTweetString() {
		return this.tweet_text;
	}
	
	public void setTweetString(String text) {
		this.tweet_text = text;
	}
	
	public String getFile_Url() {
		return this.File_url;
	}
	
	public void setFile_Url(String text) {
		this.File_url = text;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public ArrayList<DataBitmap> getTweet_Image() {
		return Image;
	}
	
	public void setTweet_VideoBit(DataBitmap img) {
		this.Video_first_image = img;
	}
	
	public DataBitmap getTweet_VideoBit() {
		return Video_first_image;
	}
	
	public void setTweet_Video_Url(String url) {
		this.Video_Url = url;
	}
	
	public String getTweet_Video_Url() {
		return Video_Url;
	}
	
	public void setTime(String time) {
		this.Timestr = time;
	}
	
	public String getTime() {
		return Timestr;
	}
}
