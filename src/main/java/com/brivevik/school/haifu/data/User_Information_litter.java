/*
 * Lighter user record that keeps names, titles, an RID and avatar image addresses as strings
 * rather than bitmaps, plus a time string. User_SendMessage and User_comment_litter hold it as the
 * sender of a message or reply.
 */
package com.brivevik.school.haifu.data;

/**
 * 用户信息<br/>
 * mTime是如果是通讯录：类别信息；<br/>
 * 如果为通知时：时间信息；<br/> 
 * 班级信息与种类信息另外存储；<br/>
 * 
 */
public class User_Information_litter {
	//用户名
	private String user_name = "";
	//用户名
	private String user_names ="";
	//用户title中文
	private String user_callcn = "";
	//用户名英文
	private String user_callen = "";
	
	private String RID = "";
	//用户头像大图片
	private String user_Image_big = null;
	//用户头像小图片
	private String user_Image_small = null;
	//用户存储的时间,不做特别意义
	private String user_Time = null;

	
	
	/**
	 * 清除数据
	 */
	public void clear(){
		// After clear both image fields are empty strings, whereas a fresh instance has them as
		// null, so callers that test for null see a different value before and after clearing.
		user_name = "";
		user_names = "";
		user_callcn = "";
		user_callen = "";
		user_Image_big = "";
		user_Image_small = "";
		RID = "";
		// The time goes back to null, its starting value, unlike the name fields.
		user_Time = null;		
	}
	public void setRID(String id){
		this.RID = id;
	}
	public String getRID(){
		return this.RID;
	}
	
	public void setName(String name){
		this.user_name = name;
	}
	
	public String getName(){
		return this.user_name;
	}
	
	
	public void setNameS(String name){
		this.user_names= name;
	}
	
	public String getNameS(){
		return this.user_names;
	}
	
	public void setUserCallcn(String Call){
		this.user_callcn = Call;
	}
	public String getUserCallcn(){
		return this.user_callcn;
	}
	public void setUserCallen(String Call){
		this.user_callen = Call;
	}
	public String getUserCallen(){
		return this.user_callen;
	}
	
	
	public void setUser_ImageBig(String image){
		this.user_Image_big = image;
	}
	public String getUser_ImageBig(){
		return this.user_Image_big;
	}

	public void setUser_ImageSmall(String image){
		this.user_Image_small  = image;
	}
	public String getUser_ImageSmall(){
		return this.user_Image_small;
	}

	public void setTime(String time){
		this.user_Time = time;
	}
	public String getTime(){
		return this.user_Time;
	}
	
}
