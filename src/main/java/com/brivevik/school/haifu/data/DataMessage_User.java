/*
 * Static state shared across screens for picking media: crop aspect 16:9, a limit of 9 selected
 * photos, camera flags, the chosen video and photo list, current photo file paths, a sequence
 * counter and seven message category titles.
 */
package com.brivevik.school.haifu.data;

import com.brivevik.school.haifu.widget.PhotoItem;
import com.brivevik.school.haifu.widget.VideoItem;

import java.util.ArrayList;

public class DataMessage_User {
	public static int aspectX=16;
	public static int aspectY=9;
	public static int max_select_count = 9;
	public static int isgotoCamera = 0; //YESorNO照片Camera(已经开拍照)
	public static int tyel = 0; //YESorNO照片Camera(0照片;1拍照)
	public static VideoItem filevideo;//视频
	public static ArrayList<PhotoItem> filephotolist = new ArrayList<PhotoItem>();//多张照片
	public static String mCurrentPhotoFile;
	public static String mCurrentPhotoFile1;
	public static String FlurryKey = "YOUR_FLURRY_KEY"; //Flurry统计key
	public static int sequence = 1;
	public static String[] strT = {"校园通知","校园动态","班级通知","班级动态","紧急通知","每周菜谱","医生的话"};

}
