package com.brivevik.school.haifu.kindersnips;

/**
 * StudentID -1 and the "0" count strings are the values before anything is assigned.
 */
public class StudentItem {
	int StudentID = -1;
	String StudentName="";
	String StudentImg= "";
	boolean ComeTime=false;//出席
	boolean LeaveTime=false;//請假
	int HealthStatus=0;//0：健康,1：生病,2：發燒,3：受傷
	String Remark="";//學生備註
	String LeaveDay="0";//請假天數
	String ComeDay="0";//出席天數 
	String HealthStatus1Count="0";//生病天數
	String HealthStatus2Count="0";//發燒 天數
	String HealthStatus3Count="0";//受傷 天數
	String Date ="";
}
