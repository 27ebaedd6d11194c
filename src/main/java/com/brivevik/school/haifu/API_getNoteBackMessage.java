/*
 * Fetches a page of message-board posts whose FID is below a given ID from the school web service
 * on a background thread, and appends them to a list the caller supplies. run() checks
 * connectivity and posts a JSON request built from the shared School application state. It then
 * reads the whole reply and hands its "d" object to readdata(), which turns each post into a
 * User_comment with help from addPicture, setVideo, addComment and addPhizArray. Week and month
 * post counts in the reply are stored through SQLiteNotePostHelper and copied to the current user.
 * The outcome reaches the Handler as a Bundle code: 99 without network, 100 on failure, and 19
 * with a topid on success.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.DataBitmap;
import com.brivevik.school.haifu.data.User_Information;
import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_SendMessage;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_comment_litter;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.data.User_tweet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_getNoteBackMessage extends Thread {
	Context context;
	School school;
	Handler mHandler;
	Message msg;
	ArrayList<User_comment> commentArray;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	String resultcode = "";
	StringBuilder builder = new StringBuilder();
	JSONObject jsonObject;
	JSONArray arrayObject;
	JSONObject tpjsonObj;
	JSONObject jsonObject1;
	/**
	 * Values sent as PartentId, picked by school.stye counted from 1, so stye must lie between 1
	 * and 7.
	 */
	String[] TT = { "1", "2", "4", "5", "6", "63", "64" };
	int Class_Index;
	String readedStr = "";
	boolean isConnect = false;
	String strFID;
	String[] monthEn = { "January ", "February ", "March ", "April ",
			"May ", "June ", "July ", "August ", "September ", "October ",
			"November ", "December " };

	/**
	 * The class index is captured here, so later changes to school.Class_Index do not affect this
	 * request; posts with an FID equal to or above id are dropped in readdata().
	 */
	public API_getNoteBackMessage(Handler h, Context ct,
			ArrayList<User_comment> Array, String id) {
		context = ct;
		school = (School) context.getApplicationContext();
		mHandler = h;
		commentArray = Array;
		Class_Index = school.Class_Index;
		strFID = id;
		System.out.println("strFID=" + strFID);
	}

	@Override
	public void run() {
		// A single Message is obtained once and filled by whichever branch finishes the run.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_getNoteBackMessage", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Both the connect and read timeouts are 60 seconds; a timeout throws and ends in
				// the catch below with code 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
                httpPost = new HttpPost(
                        "http://haifu.school.example/SchoolService.asmx/FunSchooleMessageByExamine");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("value", "2");
				// TT is indexed from zero while stye starts at 1, so stye 6 sends "63".
				jsonParams.put("PartentId", TT[school.stye - 1]);
				jsonParams.put("RID", school.MRID);
				jsonParams.put("FID", strFID);
				// ClassIDItem is read one slot past Class_Index, so index 0 maps to
				// ClassIDItem[1]; with no selected class the filter is sent empty.
				if (Class_Index > -1 && school.ClassIDItem != null) {
					jsonParams.put("WhichClassID", (school.ClassIDItem[Class_Index+1]) + "");
				} else {
					jsonParams.put("WhichClassID", "");
				}
				// Paging fields: direction "up" relative to the given FID, with at most five posts
				// per page.
				jsonParams.put("Opera", "up");
				jsonParams.put("PageSize", "5");
				if (school.SchooleSearchWords != null
						&& !school.SchooleSearchWords.equals("")) {
					jsonParams.put("SchooleSearchWords",
							school.SchooleSearchWords);
				} else {
					jsonParams.put("SchooleSearchWords", "");
				}
				// lang is sent empty when the language_cn resource string reads "cn", and "en"
				// otherwise.
				if(context.getString(R.string.language_cn).equals("cn")){
					jsonParams.put("lang", "");
				}else{
					jsonParams.put("lang", "en");
				}
				System.out.println("jsonParams=" + jsonParams);
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
						"utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.out.println("getStatusCode()="
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					// readLine drops line breaks, so the reply is joined into one string; the JSON
					// parser needs no separators.
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					jsonObject = new JSONObject(builder.toString());
					// The payload sits inside a "d" object; if that key is missing, getJSONObject
					// throws and the catch reports code 100.
					jsonObject1 = jsonObject.getJSONObject("d");
					Log.e("API_getNoteBackMessage", "jsonObject1="
							+ jsonObject1.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_getNoteBackMessage", "不exists ");
				b.putInt("msg", 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Converts each post into a User_comment appended to commentArray, stores the note counts, and
	 * reports code 19 with msg.what set to -1. A JSONException reports 100 instead, while other
	 * runtime errors reach the catch in run().
	 */
	private void readdata() {
		Bundle b = new Bundle();
		try {
			int topid = 0 ;
			if (!jsonObject1.isNull("SchooleMessage")) {
				// Holds the lock on school.User_message for the whole loop, so other code that
				// synchronizes on the same object waits until every post is appended.
				synchronized (school.User_message) {
				
					arrayObject = jsonObject1.getJSONArray("SchooleMessage");
					for (int i = 0; i < arrayObject.length(); i++) {
						JSONObject object = (JSONObject) arrayObject.get(i);
						try{
						    // Posts whose FID is at or above strFID are skipped: with strFID
						    // "120", FIDs 120 and 125 are dropped and 119 is kept. If either value
						    // cannot be read as a number, the exception is swallowed and the post
						    // is kept.
						    if(Integer.parseInt(strFID)<=object.getInt("FID")){
						    	continue;
						    }
						}catch(Exception e){
							
						}
						User_comment user_Message = new User_comment();
						user_Message.setPhizNumb(object.getInt("EulogyCount"));
						user_Message.setShowNumb(object.getInt("CallerCount"));
						user_Message.setCommentNumb(Integer.parseInt(object
								.getString("CommentCount")));
						user_Message.setFID(object.getString("FID"));
						// A flag value of "0" sets the option; any other value leaves the default.
						if (object.getString("AuthorFlag").equals("0"))
							user_Message.setDeleteable(true);
						if (object.getString("CollectFlag").equals("0"))
							user_Message.setCollect(true);
						User_Information user = new User_Information();
						user.setName(object.getString("AuthorName"));
						if (!object.isNull("UserCallcn"))
							user.setUserCallcn(object.getString("UserCallcn"));
						if (!object.isNull("UserCallen"))
							user.setUserCallen(object.getString("UserCallen"));
						if (!object.isNull("UserNameS"))
							user.setNameS(object.getString("UserNameS"));
						DataBitmap image = new DataBitmap();
						image.setUrl(object.getString("AuthorPicture"));
						image.setUrl_Show(object.getString("BigAuthorPicture"));
						user.setUser_Image(image);
						user_Message.setNotUser(user);
						// Compact copy of the author's names, titles and picture URLs, shared by
						// the send message and the like entry below.
						User_Information_litter usr = new User_Information_litter();
						usr.setName(user_Message.getNotUser().getName());
						usr.setNameS(user_Message.getNotUser().getNameS());
						usr.setUserCallen(user_Message.getNotUser()
								.getUserCallen());
						usr.setUserCallcn(user_Message.getNotUser()
								.getUserCallcn());
						usr.setUser_ImageBig(user_Message
								.getNotUser().getUser_Image()
								.getUrl_Show());
						usr.setUser_ImageSmall(user_Message.getNotUser()
								.getUser_Image().getUrl());
						User_SendMessage sendmessgae = new User_SendMessage();
						int type = Integer.parseInt(object.getString("Type"));
						sendmessgae.setType(type);
						sendmessgae.setUser(usr);
						User_tweet tweet = new User_tweet();
						tweet.setTime(object.getString("CreateTime"));
						// Type decides which content is read: 1 pictures, 2 text, 3 video, 4
						// pictures and text, 5 video and text. Any other type leaves only the
						// creation time.
						switch (type) {
						case 1:
						{
							addPicture(object, tweet);
						}
							break;
						case 2: {
							tweet.setTweetString(object
									.getString("Describe"));
						}
							break;
						case 3: {
							setVideo(object, tweet);
						}
							break;
						case 4: {
							addPicture(object, tweet);
							tweet.setTweetString(object
									.getString("Describe"));
						}
							break;
						case 5: {
							setVideo(object, tweet);
							tweet.setTweetString(object
									.getString("Describe"));
						}
							break;
						}
						sendmessgae.setUser_tweet(tweet);
						User_phiz_litter phiz = new User_phiz_litter();
						phiz.setUser(usr);
						// The like state is stored shifted by one so that 0 means none: "0"
						// becomes 1 and "2" becomes 3, while null or non-numeric values give 0.
						if (object.isNull("EulogyFlag"))
							phiz.setPhiz(0);
						else
						{
							try{
								phiz.setPhiz(Integer.parseInt(object.getString("EulogyFlag"))+1);
							}catch(Exception e)
							{
								phiz.setPhiz(0);	
							}
							
						}
						sendmessgae.setUser_phiz(phiz);
						user_Message.setUser_SendMessage(sendmessgae);
						addComment(object, user_Message);
						addPhizArray(object, user_Message);
						commentArray.add(user_Message);
						// topid comes only from the first array entry, and it stays 0 when the FID
						// filter skipped that entry.
						if( i == 0){
							topid = object.getInt("FID");
						}
					}
				}

			} 
			String classid = "0";
			// Uses the same one-slot offset as the request; classid defaults to "0" when no class
			// is selected and becomes part of the style key.
			if (Class_Index > -1 && school.ClassIDItem != null) {
				classid = school.ClassIDItem[Class_Index + 1];
			} 
			// Week and month counts are upserted into one row keyed by MessageID and
			// "stye_classid"; for example, stye 2 with class "15" gives style "2_15". An existing
			// row is updated, otherwise a new one is inserted.
			if (!jsonObject1.isNull("monthnotes")
					&& !jsonObject1.isNull("weeknotes")) {
				SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper
						.GetCreat(context);
				String[] keyname = { "MessageID", "style" };
				String[] checkname = { school.MID + "",
						school.stye + "_" + classid };
				int Count = NoteTime.queryExits(keyname,
						checkname);
				String months = jsonObject1.getString("monthnotes");
				String weeks = jsonObject1.getString("weeknotes");
				ContentValues cv = new ContentValues();
				cv.put("MessageID", school.MID);
				cv.put("week", weeks);
				cv.put("month", months);
				cv.put("style", school.stye + "_" + classid);
				if (Count > 0) {
					NoteTime.update_name(keyname, checkname,
							cv);
				} else {
					System.out.println("保存time"
							+ NoteTime.insert(cv));
				}
				Calendar calendar = Calendar.getInstance();
				calendar.get(Calendar.MONTH);
				school.MUser.setWeek_post(weeks);
				school.MUser.setMonth_post(months);
			}
			// The size also counts posts already in the caller's list; when the total is below
			// five, topid is reported as 0.
			if (commentArray.size()<5) {
				topid = 0;
			}
			b.putInt("msg", 19);
			b.putInt("topid", topid);
			// A missing "msg" key throws here, so the success message is not sent and code 100
			// goes out instead.
			b.putString("Log", jsonObject1.getString("msg"));
			msg.setData(b);
			msg.what = -1;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Replaces the post's like list with one entry per EulogyList item. Each entry carries the
	 * FeelLook number (0 when missing or not numeric) and the small and big photo URLs.
	 */
	public void addPhizArray(JSONObject object, User_comment user_Message)
			throws JSONException {
		if (!object.isNull("EulogyList")) {
			user_Message.getNotUser_tweets_phizArray().clear();
			JSONArray array = object.getJSONArray("EulogyList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object1 = (JSONObject) array.get(i);
				User_phiz_litter phiz = new User_phiz_litter();
				if (!object1.isNull("FeelLook")) {
							int numb = 0;
							try{
								numb = Integer.parseInt(object1
										.getString("FeelLook"));
							}catch(Exception e)
							{
								
							}
						phiz.setPhiz(numb);
				}
				if (!object.isNull("RID")) {
					User_Information_litter us = new User_Information_litter();
					us.setRID(object.getString("RID"));
					phiz.setUser(us);
                }
				User_Information_litter user = new User_Information_litter();
				new DataBitmap();
				user.setUser_ImageSmall(object1.getString("SmallPhoto"));
				user.setUser_ImageBig(object1.getString("BigPhoto"));
				phiz.setUser(user);
				user_Message.addNotUser_tweets_phizArray(phiz);
			}
		}
	}

	/**
	 * Builds one comment from a CommentList item: author names and photos, both time strings, and
	 * a body chosen by type, text for 1 and an audio URL for 2. Other types get neither.
	 */
	public User_comment_litter setUser_SendMessage(JSONObject object)
			throws JSONException {
		User_comment_litter msg = new User_comment_litter();
		User_Information_litter user = new User_Information_litter();
		if (!object.isNull("UserCallcn"))
			user.setUserCallcn(object.getString("UserCallcn"));
		if (!object.isNull("UserCallen"))
			user.setUserCallen(object.getString("UserCallen"));
		if (!object.isNull("UserNameS"))
			user.setNameS(object.getString("UserNameS"));
		user.setName(object.getString("HouseholderName"));
		user.setUser_ImageBig(object.getString("BigPhoto"));
		user.setUser_ImageSmall(object.getString("SmallPhoto"));
		msg.setNotUser(user);
		msg.setCreatimeON(object.getString("CreatimeON"));
		msg.setCommentTime(object.getString("CommentTime"));
		int type = Integer.parseInt(object.getString("Type"));
		msg.setType(type);
		switch (type) {
		case 1: {
			msg.setCommentText(object.getString("Commentq"));
		}
			break;
		case 2: {
			msg.setYinPinUrl(object.getString("YinPinUrl"));
		}
			break;
		}
		return msg;
	}

	/**
	 * Clears the post's comment list before refilling it from CommentList, so repeated calls do
	 * not duplicate entries; a null CommentList leaves the list untouched.
	 */
	public void addComment(JSONObject object, User_comment user_Message)
			throws JSONException {
		if (!object.isNull("CommentList")) {
			JSONArray arry = object.getJSONArray("CommentList");
			user_Message.getNotUser_tweetsArray().clear();
			for (int i = 0; i < arry.length(); i++) {
				JSONObject one = (JSONObject) arry.get(i);
				user_Message.addNotUser_tweetsArray(setUser_SendMessage(one));
			}
		}
	}

	/**
	 * Only pictures whose small URL is non-empty and contains a dot are kept, so "a.jpg" is added
	 * while "" or "none" is skipped. The list is cleared only when NewsPicturesList is present.
	 */
	public void addPicture(JSONObject object, User_tweet tweet)
			throws JSONException {
		if (!object.isNull("NewsPicturesList")) {
			tweet.getTweet_Image().clear();
			// 放图片的数组加入
			JSONArray array1 = object.getJSONArray("NewsPicturesList");
			for (int i = 0; i < array1.length(); i++) {
				JSONObject object2 = (JSONObject) array1.get(i);
				String strsmall = object2.getString("NewsPicturesSmall");
				object2.getString("NewsPicturesBig");
				if (!strsmall.equals("") && strsmall.indexOf(".") != -1) {
					DataBitmap bit = new DataBitmap();
					bit.setUrl(object2.getString("NewsPicturesSmall"));
					bit.setUrl_Show(object2.getString("NewsPicturesBig"));
					tweet.getTweet_Image().add(bit);
				}
			}
		}
	}

	/**
	 * The video URL and its preview image are set only when both keys are non-null; otherwise the
	 * tweet keeps no video.
	 */
	public void setVideo(JSONObject object, User_tweet tweet)
			throws JSONException {
		// 视频图片
		if (!object.isNull("Video") && !object.isNull("VideoPicture")) {
			DataBitmap data = new DataBitmap();
			data.setUrl(object.getString("VideoPicture"));
			tweet.setTweet_VideoBit(data);
			tweet.setTweet_Video_Url(object.getString("Video"));
		}
	}
}
