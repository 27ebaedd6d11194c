/*
 * Groups a sent message's sender, its tweet content and its phiz data with a type code. clear
 * resets the type to 0 and clears each nested object in place, keeping the references, so the same
 * sub-objects can be filled again.
 */
package com.brivevik.school.haifu.data;

/**
 * 信息的存储发送信息，<br>
 * 包括学校通知，学校动态，班级动态，班级通知，<br>
 * 紧急通知等。<br>
 * 
 */
public class User_SendMessage {
	private User_Information_litter user;
	private User_phiz_litter user_phiz_litter;
	private User_tweet user_tweet;
	private int mType = 0;/**0是文字，1是音频， 2为视频3图片 */
	
	public void clear(){
		mType = 0;
		// The null checks cover parts that were never set.
		if(user !=null)
			user.clear();
		if(user_tweet !=null)
			user_tweet.clear();
		if(user_phiz_litter !=null)
			user_phiz_litter.clear();
	}
	
	public void setType(int type){
		this.mType =type;
	}
	public int getType(){
		return this.mType;
	}
	/**
	 * 设置信息的发送者信息
	 * @param us
	 */
	public void setUser(User_Information_litter us){
		this.user = us;
	}
	/**
	 * 获取信息的发送者信息
	 * @return
	 */
	public User_Information_litter getUser(){
		return this.user;
	}
	public void setUser_tweet(User_tweet tweet){
		this.user_tweet = tweet;
	}
	public User_tweet  getUser_tweet(){
		return this.user_tweet;
	}
	public void setUser_phiz(User_phiz_litter phiz){
		this.user_phiz_litter = phiz;
	}
	public User_phiz_litter  getUser_phiz(){
		return this.user_phiz_litter;
	}
	
}
