/*
 * Holds one user's display data: names, Chinese and English titles, an avatar as a DataBitmap, a
 * time string, week and month posts, a class number and a permission level. Fields start empty,
 * with user_class at -1 and the permission at USER_Jurisdiction.Null; the setters store values
 * unchanged, null included.
 */
package com.brivevik.school.haifu.data;

/**
 * 用户信息<br>
 * mTime是如果是通讯录：类别信息；<br>
 * 如果为通知时：时间信息；<br>
 * 班级信息与种类信息另外存储；<br>
 * 
 */
public class User_Information {
	//用户名
	private String user_name = "";
	//用户名
	private String user_names ="";
	//用户title中文
	private String user_callcn = "";
	//用户名英文
	private String user_callen = "";
	//用户头像
	private DataBitmap user_Image = null;
	//用户存储的时间,不做特别意义
	private String user_Time = null;
	
	
	private String user_week = "";
	
	private String user_month = "";
	
	//用户班级
	private int user_class = -1;
	//用户权限
	private USER_Jurisdiction user_Jurisdiction = USER_Jurisdiction.Null;
	
	/**
	 * 清除数据<br>
	 * 同时对DataBitmap进行recycle()<br>
	 */
	public void clear(){
		// Resets every field back to its starting value except user_week and user_month, which
		// keep their contents.
		user_name = "";
		user_names = "";
		user_callcn = "";
		user_callen = "";
		// The avatar is recycled before the reference is dropped, so a DataBitmap shared with
		// another object is emptied there too.
		if(user_Image!=null){
			user_Image.recycle();
		}
		user_Image = null;
		user_Time = null;
		// -1 is the same value the field starts with.
		user_class = -1;
		user_Jurisdiction = USER_Jurisdiction.Null;
		
	}
	

	public void setName(String name){
		this.user_name = name;
	}
	
	public String getName(){
		return this.user_name;
	}
	
	
	public void setNameS(String name){
		this.user_names = name;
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
	
	
	public void setUser_Image(DataBitmap image){
		this.user_Image = image;
	}
	public DataBitmap getUser_Image(){
		return this.user_Image;
	}



	public void setTime(String time){
		this.user_Time = time;
	}
	public String getTime(){
		return this.user_Time;
	}
	
	
	public void setWeek_post(String time){
		this.user_week = time;
	}
	public String getWeek_post(){
		return this.user_week;
	}
	
	public void setMonth_post(String time){
		this.user_month = time;
	}
	public String getMonth_post(){
		return this.user_month;
	}



	public void setMyClass(int str_id){
		this.user_class = str_id;
	}
	public int getMyClass(){
		return this.user_class;
	}
	
	
	public void setJurisdiction(USER_Jurisdiction jurisdiction){
		this.user_Jurisdiction = jurisdiction;
	}
	public USER_Jurisdiction getJurisdiction(){
		return this.user_Jurisdiction;
	}
}
