/*
 * Plain holder for one item's detail: type, image, link, change time and a flag, all strings that
 * start empty; the setters store what they are given, null included.
 */
package com.brivevik.school.haifu.data;

/**
 * 单条动态详情实体类
 */
public class ItemDetail {
String Type="";
String Img="";
String Link="";
String ChangeTime="";
String HaveFlag="";
public void setType(String value){ Type = value;}
public void setImg(String value){ Img = value;}
public void setLink(String value){ Link = value;}
public void setChangeTime(String value){ ChangeTime = value;}
public void setHaveFlag(String value){ HaveFlag = value;}
public String getType(){
	return Type;
}
public String getImg(){
	return Img;
}
public String getLink(){
	return Link;
}
public String getChangeTime(){
	return ChangeTime;
}
public String getHaveFlag(){
	return HaveFlag;
}
}
