package com.brivevik.school.haifu.data;

/**
 * 家长的信息
 *
 */
public class User_Parents {
	/**PinYin or userID*/
	public String PinYin ="";
	/**学生姓名*/
	public String StudentName = "";
	/**学生UID*/
	public String StudentID = "";
	/**家长标识Id*/
	public String parentFId = "";
	/**家长密码*/
	public String parentFPwd = "";
	/**家长UID*/
	public String parentFUID = "";
	/**家长标识Id*/
	public String parentMId = "";
	/**家长密码*/
	public String parentMPwd = "";
	/**家长UID*/
	public String parentMUID = "";
}
