/*
 * One reply under a post, as kept in User_comment's reply list: a type code, creation and comment
 * times, text, an audio address and the replying user. Strings start empty and the user stays null
 * until setNotUser is called.
 */
package com.brivevik.school.haifu.data;

/**
 * 关于展示的用户数据详细
 */
public class User_comment_litter {
	/**
	 * Starts at 0; any int is accepted.
	 */
	private int mType = 0;
	private String CreatimeON = "";
	private String CommentTime = "";
	private String comment_text = "";
	private String YinPinUrl = "";
	private User_Information_litter user;

	public User_Information_litter getNotUser(){ return this.user; }
	public void setNotUser(User_Information_litter us){ this.user = us; }
	
	public void setType(int type){
		this.mType =type;
	}
	public int getType(){
		return this.mType;
	}
	
	public void setCreatimeON(String time){
		this.CreatimeON = time;
	}
	public String getCreatimeON(){
		return this.CreatimeON;
	}
	
	public void setCommentTime(String time){

		this.CommentTime = time;
	}
	public String getCommentTime(){
		return this.CommentTime;
	}
	
	
	public void setCommentText(String text){
		this.comment_text = text;
	}
	public String getCommentText(){
		return this.comment_text;
	}
	
	public void setYinPinUrl(String url){
		this.YinPinUrl = url;
	}
	public String getYinPinUrl(){
		return this.YinPinUrl;
	}
	
}
