/*
 * Holds a tweet text and URL pair; both start as empty strings rather than null, and each setter
 * stores what it is given.
 */
package com.brivevik.school.haifu.data;

public class User_shar_http {
	private String tweet_text = "";
	private String tweet_url = "";
	public String getTextString(){
		return this.tweet_text;
	}
	
	public void setTextString(String text){
		this.tweet_text = text;
	}
	
	public String getUrlString(){
		return this.tweet_url;
	}
	
	public void setUrlString(String text){
		this.tweet_url = text;
	}
}
