/*
 * Holds one phiz entry: a user, an int phiz value and a time string. clear() resets the value and
 * time and clears the referenced user in place instead of dropping the reference.
 */
package com.brivevik.school.haifu.data;

public class User_phiz_litter {
	private User_Information_litter user;
	private int user_phiz = 0;
	private String Timestr = "";
	
	public void clear(){
		if(user != null){
			user.clear();
		}
		user_phiz = 0;
		Timestr = "";
	}
	
	public User_Information_litter getUser(){
		return user;
	}
	
	public void setUser(User_Information_litter us){
		this.user = us;
	}
	
	public void setTime(String time){
		this.Timestr = time;
	}
	
	public String getTime(){
		return Timestr;
	}
	
	public void setPhiz(int jj){
		user_phiz = jj;
	}
	
	public int getPhiz(){
		return user_phiz;
	}
}
