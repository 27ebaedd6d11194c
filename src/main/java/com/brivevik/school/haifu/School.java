/*
 * Holds the app-wide state that screens share as public fields on the Application object, plus
 * file, network, dialog and time-formatting helpers. onCreate must run first: it fills the static
 * storage paths and the weekday names, and creates the logo image folder. datapath works as a
 * stack of cache folders. addPath and setPath build the next level from the entry at array_select,
 * and removeDataPath trims levels off the end. The time helpers parse server timestamps in the
 * form "yyyy-MM-dd HH:mm:ss" and turn them into short labels, such as a weekday or "n minutes
 * ago". Input that cannot be parsed comes back unchanged.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_Parents;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_comment_chat;
import com.brivevik.school.haifu.kindersnips.StudentItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class School extends Application {

	/* 路径 */
	public static String ALBUM_PATH, LOGO_PATH, videopage;
	/**
	 * Suffix appended to every datapath level to name that level's data folder, which addPath and
	 * setPath create.
	 */
	public static String datapage = "data/";
	/**
	 * Suffix appended to LOGO_PATH in onCreate to form the folder created at startup.
	 */
	public static String imagepage = "image/";
	/**
	 * Seven null slots until onCreate replaces the array, so transform falls through to a full
	 * date if it is called earlier.
	 */
	public static String[] WEEK = new String[7];
	/**
	 * Each entry is a folder prefix, and entry i+1 is always entry i plus one sub path. An entry
	 * must exist at array_select before addPath or setPath runs.
	 */
	public ArrayList<String> datapath = new ArrayList<String>();
	/**
	 * Index of the current level in datapath; the next level is always array_select + 1.
	 */
	public int array_select = 0;
	public String imagepath;
	public List<File> userFile = new ArrayList<File>();
	public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/* 刷新间隔(秒) */
	public int Rtime = 10;

	/* 帐号 */
	public AcountDBHelper AcountDBHelper;
	public String UID, MPWD, IMEI, Token, VersionName, UpdateUrl, ForVersion;
	/**
	 * The tests expect userst to be 2 after a teacher account signs in and 3 after a parent
	 * account.
	 */
	public int userst, NewVersion;
	public String MID, MRID, MName, MPhoto, MPhotoBig, MBirthday, MBrief, MEmail, MGender, MLocation, MMobile, MUrl;
	public Bitmap MPhotoBitmap, MTempBitmap, SPhotoBitmap;
	public User_Information MUser;
	public String SID, SNAME, SNo, SBirthday, SBrief, SGender, SInst, SAchiev, SClassName, SPhoto;
	public String tpstr, tpstrmsg;

	/* 提示标记 */
	public String TongZhiFlag, DongTaiFlag, ClassTZFlag, ClassDTFlag, JJTongZhiFlag, NurseFlag, MenuFlag, RiliFlag,
			FukuanFlag, GonggaoFlag, FankuiFlag;
	/**
	 * Push switches for each message kind; the tests expect "-1" once a switch is turned off and
	 * "0" while it is on.
	 */
	public String bTongZhiFlag, bDongTaiFlag, bClassTZFlag, bClassDTFlag, bJJTongZhiFlag, bMenuFlag, bNurseFlag;
	public int optionslt;

	/* 广告 */
	public List<ItemUrl> listurl, school_listurl;
	public ItemUrl MiddlePhotos, FabuDetail, logourl;
	public String MButton;

	/* 学校 */
	public String SchoolID, SchooleName, SchooleDescribe, SchooleAddress, SchooleContacts, SchooleMobile, SchooleFax,
			SchooleEmail, SchooleWebSite, SchoolePhotoBig, SchooleSearchWords;

	/* 班级, 学生, 老师 */
	public String ClassID, ClassName, PClassID, chatID = "", ChatTT, StuMessageCount, Suffix;
	public String[] ClassNameItem, ClassIDItem, ClassCountItem1, ClassCountItem2, ClassPhotoSmall;
	public boolean[] ClassState, StudentStatus;
	public int Class_Index, CreatClassID, stye, chatback, newID, newList, list_new, tpslt, canedit, fromactivity;
	public String[] StudentID, StudentName, StudentNew, StudentMessageCount;
	public String[] RStudentID, RStudentName, RStudentNew, RStudentMessageCount, RStudentLastMessage, RsmallPhotos;
	public ArrayList<User_Parents> StudentParents;
	public ArrayList<StudentItem> studendArray;
	public String StuID, StuName, StuNo, StuBirth, StuBrief, StuClass, StuClassName, StuInterest, StuAchiev, StuPhoto;
	public int StuGender;
	public String TID, TeacherID, TeacherName;
	public String[] TIDItem, TeacherIDItem, TeacherNameItem, TeacherPwdItem, TeacherClassItem;
	public String FUID, FName, FRole, FStatus, FSchooleName;

	/* 日历 */
	public int iyear, imonth;
	public String CID, CTitle, CDate, CDetail;
	public String[] CIDItem, CTitleItem, CDateItem, CDetailItem, CItemNew;

	/* 缴费 */
	public String PTitleID, PayTitle, PayStart, PayEnd, PayDetail;
	public String[] PayIDItem, PayTitleItem, PayStartItem, PayEndItem, PayDetailItem, PayItemNew;
	public boolean isO, isSelectall;

	/* 评价 */
	public RHeaderDBHelper RHeaderDBHelper;
	public RSubjectDBHelper RSubjectDBHelper;
	public RSkillDBHelper RSkillDBHelper;
	public String HeaderID, HeaderName, SubjectID, SubjectName, CardID;
	public String StID, StDID, StName, StNo, StClass, StPhoto;
	public Vector<String> vcSubject, vcSkill, vcSkillID;
	public String[] VRating_HeaderID, VRating_HeaderName, VRating_SubjectID, VRating_SubjectName, VRating_SName,
			VRating_SSkill;
	public String[][] VRating_SkillName, VRating_Skill, VRating_SkillA;

	/* 消息 */
	public SQLitNoteManager SQLitNoteManager;
	public ArrayList<User_comment> User_message = new ArrayList<User_comment>();
	public ArrayList<User_comment_chat> user_commentnew = new ArrayList<User_comment_chat>();
	/**
	 * Read by the large-image screens, which page through it starting at the "image_position"
	 * extra.
	 */
	public ArrayList<String> photosList = new ArrayList<String>();
	public String[] smallPhotos, bigPhotos, typePhotos;

	@Override
	public void onCreate() {
		super.onCreate();
		// These paths are static, so they stay null until the first onCreate in the process sets
		// them.
		ALBUM_PATH = Environment.getExternalStorageDirectory() + "/School/";
		LOGO_PATH = ALBUM_PATH + "logo/";
		videopage = ALBUM_PATH + "video/";
		// Index 0 is Sunday, matching Date.getDay(), which transform uses as the index.
		WEEK = new String[] { getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday),
				getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
				getString(R.string.saturday) };
		// mkdirs also creates LOGO_PATH itself; its result is not checked.
		File file = new File(LOGO_PATH + imagepage);
		if (!file.exists())
			file.mkdirs();
	}

	/* 下一层缓存目录: datapath[array_select+1] = datapath[array_select] + path */
	public void addPath(String path) {
		// Example: datapath ["A/"], array_select 0, path "b/": p is "A/b/", it is appended at
		// index 1, and folder "A/b/data/" is created.
		String p = datapath.get(array_select) + path;
		// Only index array_select+1 is replaced; any deeper entries stay until removeDataPath
		// trims them.
		if (datapath.size() > array_select + 1)
			datapath.set(array_select + 1, p);
		else
			datapath.add(p);
		File file = new File(p + datapage);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Same as addPath.
	 */
	public void addDataPath(String path) {
		addPath(path);
	}

	/* 换掉当前下一层 (评价卡切换) */
	public void setPath(String path) {
		// Unlike addPath this never grows the list, so index array_select+1 must already exist or
		// set throws IndexOutOfBoundsException.
		String p = datapath.get(array_select) + path;
		datapath.set(array_select + 1, p);
		File file = new File(p + datapage);
		if (!file.exists())
			file.mkdirs();
	}

	public void removeDataPath(int from) {
		// Keeps the first `from` entries: 0 empties the list, and a value at or above the size
		// changes nothing.
		while (datapath.size() > from)
			datapath.remove(datapath.size() - 1);
	}

	public void renameSDFile(String dir, String oldName, String newName) {
		File oleFile = new File(dir, oldName);
		File newFile = new File(dir, newName);
		// renameTo reports failure only through its return value, which is dropped here.
		oleFile.renameTo(newFile);
	}

	/**
	 * Copies in 1 KB chunks; FileOutputStream truncates `to` first, and any exception is only
	 * printed.
	 */
	public void CopySdcardFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] bt = new byte[1024];
			int c;
			// read returns -1 at end of stream, which ends the loop.
			while ((c = in.read(bt)) > 0) {
				out.write(bt, 0, c);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 网络是否可用 */
	public static boolean detect(Context context) {
		// Goes through the application context, so any Context works; a missing service counts as
		// no network.
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/* SD卡剩余空间是否有 kb KB */
	public static boolean displayBriefMemory(Context context, long kb) {
		// Usable bytes divided by 1024 with integer division: 2560 bytes gives 2 KB, so kb = 3
		// returns false.
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 >= kb;
	}

	public void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public void showalertdilog(Context context, String title, String message, String button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public void exitdialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(getString(R.string.dexit)).setMessage(getString(R.string.dtexit))
				.setPositiveButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
						// Kills the whole process after finishing the screen, so every other
						// screen and its state ends too.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(getString(R.string.dno), null).show();
	}

	public String getTimeStr() {
		// Formats the current time in the device's time zone, in the same pattern that parseTime
		// reads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static Date convertDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			// Callers get null, not an exception, for text that does not parse.
			return null;
		}
	}

	public String[] format(String str, char c) {
		// Empty tokens are skipped: "a,,b" split on ',' gives ["a", "b"], and "" gives an empty
		// array.
		StringTokenizer st = new StringTokenizer(str, String.valueOf(c));
		String[] s = new String[st.countTokens()];
		for (int i = 0; i < s.length; i++)
			s[i] = st.nextToken();
		return s;
	}

	public boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/* 启动广告计数 */
	public String getLogoSystem() {
		// Prefs file "School", key "logo"; null until saveLogoSystem has stored a value.
		return getSharedPreferences("School", MODE_PRIVATE).getString("logo", null);
	}

	public void saveLogoSystem(String str) {
		SharedPreferences.Editor editor = getSharedPreferences("School", MODE_PRIVATE).edit();
		editor.putString("logo", str);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/* 服务器时间 "yyyy-MM-dd HH:mm:ss" */
	static Date parseTime(String time) {
		// Any failure, including a null argument, yields null, and every caller then returns the
		// raw string.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/* 距今天数: 0 今天, 1 昨天 ... */
	static int daysAgo(Date date) {
		// Both the given date and today are moved to local midnight. Rounding the millisecond gap
		// absorbs days that are 23 or 25 hours long. Example: yesterday at 23:59 becomes yesterday
		// at 00:00, one day before today at 00:00, so the result is 1. Future dates give negative
		// values.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Calendar t = Calendar.getInstance();
		t.set(Calendar.HOUR_OF_DAY, 0);
		t.set(Calendar.MINUTE, 0);
		t.set(Calendar.SECOND, 0);
		t.set(Calendar.MILLISECOND, 0);
		return (int) Math.round((t.getTimeInMillis() - c.getTimeInMillis()) / 86400000.0);
	}

	/* 聊天时间: 今天 HH:mm, 昨天 HH:mm, 一周内 星期 HH:mm, 其他 日期 */
	public String transform(Context context, String lang, String time) {
		Date date = parseTime(time);
		if (date == null)
			return time;
		String hm = new SimpleDateFormat("HH:mm").format(date);
		int d = daysAgo(date);
		// 0 means the date falls on today's calendar date, whatever the hour.
		if (d == 0)
			return hm;
		if (d == 1)
			return context.getString(R.string.Yesterday) + " " + hm;
		// Covers two to six days back; negative (future) values skip this branch and get the full
		// date.
		if (d > 1 && d < 7 && WEEK[date.getDay()] != null)
			return WEEK[date.getDay()] + " " + hm;
		// lang must not be null, because equals is called on it; any value other than "cn" gets
		// the month-first pattern.
		if (lang.equals("cn"))
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(date);
	}

	/* 聊天时间标题: 与上一条显示的时间相差不到5分钟的不显示(show[i]=true) */
	public int isTime(Context context, List<User_comment_chat> list, boolean[] show, int count) {
		// Returns the index of the last item whose time is shown, or -1 for an empty list.
		long last = 0;
		count = -1;
		for (int i = 0; i < list.size() && i < show.length; i++) {
			Date date = parseTime(list.get(i).getCreatimeON());
			// Items are compared with the last time that was shown, not with the previous item.
			// Example: 10:00, 10:03, 10:06 give false, true, false, because 10:06 is 6 minutes
			// after 10:00. The count >= 0 check makes item 0 always shown. An unparseable time is
			// shown but does not move `last`.
			if (date != null && count >= 0 && Math.abs(date.getTime() - last) < 5 * 60 * 1000) {
				show[i] = true;
			} else {
				show[i] = false;
				if (date != null)
					last = date.getTime();
				count = i;
			}
		}
		return count;
	}

	/* 评论时间: 刚刚, n秒前, n分钟前, n小时前, n天前, n个月前, 日期 */
	public static String transform2(Context context, String time) {
		Date date = parseTime(time);
		if (date == null)
			return time;
		// Future times give a negative s, which is below 10, so they read as "just now".
		long s = (new Date().getTime() - date.getTime()) / 1000;
		if (s < 10)
			return context.getString(R.string.back_now);
		if (s < 60)
			return s + context.getString(R.string.back_SECOND);
		if (s < 3600)
			return s / 60 + context.getString(R.string.back_MINUTE);
		if (s < 86400)
			return s / 3600 + context.getString(R.string.back_HOUR);
		// Example: s = 90000 gives 1 day; 40 days (3456000 s) falls through to months, and 3456000
		// / 2592000 gives 1.
		if (s < 30 * 86400L)
			return s / 86400 + context.getString(R.string.time_DAY);
		// A month is counted as 30 days here.
		if (s < 365 * 86400L)
			return s / (30 * 86400L) + context.getString(R.string.back_Months);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/* 消息列表时间: 今天 HH:mm, 昨天 HH:mm, 今年 MM-dd HH:mm, 其他 yyyy-MM-dd */
	public static String transform3(Context context, String time) {
		Date date = parseTime(time);
		if (date == null)
			return time;
		String hm = new SimpleDateFormat("HH:mm").format(date);
		int d = daysAgo(date);
		if (d == 0)
			return context.getString(R.string.today) + " " + hm;
		if (d == 1)
			return context.getString(R.string.Yesterday) + " " + hm;
		// getYear compares calendar years. An older date in the current year keeps its time; dates
		// in other years show only the date.
		if (date.getYear() == new Date().getYear())
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
