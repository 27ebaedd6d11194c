/*
 * Background thread that posts a JSON query to the school service's examine-message endpoint and
 * reports back to a Handler. run() checks connectivity, builds the request from fields on the
 * School application object, and reads the whole response body into builder. It then hands the "d"
 * object to readdata(), which turns each SchooleMessage entry into a User_comment through
 * getJSONObjectToUser_comment and its picture, video and file helpers. The result is one Message
 * whose "msg" int is 10 on success, 99 when offline, or 100 on an HTTP or parse failure.
 */
package com.brivevik.school.haifu;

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
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.data.User_shar_http;
import com.brivevik.school.haifu.data.User_tweet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

/**
 * Each instance is meant to run once, because builder and msg are fields filled during run().
 */
public class API_getExamineNoteNewMessage extends Thread {
	private ArrayList<User_comment> commentArray;
	JSONObject jsonObject;
	JSONObject tpjsonObj;
	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	String resultcode = "";
	StringBuilder builder = new StringBuilder();
	Context context;
	School School_2;
	Handler mHandler;
	Message msg;
	int Class_Index;
	JSONObject jsonObject1;
	JSONArray arrayObject;
	/**
	 * stye selects the PartentId sent to the server; only 0 to 4 are valid, and any other value
	 * throws inside run() and is reported as msg 100.
	 */
	String[] TT = { "4", "5", "6", "63", "64" };
	boolean isConnect = false;
	int stye=0;
	/**
	 * Reads Class_Index from School at construction, so a later change to School_2.Class_Index
	 * does not affect this request.
	 */
	public API_getExamineNoteNewMessage(Handler mCustomHandler, Context context,int stye_2) {
		super();
		this.context = context;
		School_2 = (School) context.getApplicationContext();
		mHandler = mCustomHandler;
		Class_Index = School_2.Class_Index;
		// Start time for the elapsed-time print at the top of run().
		time=System.currentTimeMillis();
		stye=stye_2;
	}
	long time=0;
	@Override
	public void run() {
		System.out.println("开始时间："+(System.currentTimeMillis()-time));
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_getExamineNoteNewMessage", "detect");
			// When offline, no request is made and the handler receives msg 99.
			isConnect = School.detect(context);
			// 判断是否能连网
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://school-service.example/SchoolService.asmx/FunSchooleMessageByExamine");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("value", "1");
				jsonParams.put("PartentId", TT[stye]);
				jsonParams.put("RID", School_2.MRID);
				jsonParams.put("FID", "");
				// ClassIDItem is read at Class_Index + 1, so index 0 of that array is skipped; for
				// example Class_Index 0 sends ClassIDItem[1], and -1 sends an empty class filter.
				if (Class_Index > -1 && School_2.ClassIDItem != null)
					jsonParams.put("WhichClassID","" + School_2.ClassIDItem[Class_Index + 1]);
				else
					jsonParams.put("WhichClassID", "");
				jsonParams.put("Opera", "");
				jsonParams.put("PageSize", "100");
				
				if (School_2.SchooleSearchWords != null&&!School_2.SchooleSearchWords.equals(""))
					jsonParams.put("SchooleSearchWords",School_2.SchooleSearchWords);
				else
					jsonParams.put("SchooleSearchWords","");
				// An empty lang is sent when the language_cn resource reads "cn"; any other value
				// sends "en".
				if (context.getString(R.string.language_cn).equals("cn"))
					jsonParams.put("lang", "");
				else
					jsonParams.put("lang", "en");
				System.out.println("jsonParams=" + jsonParams.toString());
				HttpEntity bodyEntity = new StringEntity(
						jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.out.println("getStatusCode()="
						+ httpResponse.getStatusLine().getStatusCode());
				// Any status other than 200 gives msg 100 without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出JSON数据
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					// Lines are concatenated without separators, which is enough because the body
					// is parsed as JSON, where line breaks carry no meaning.
					String strResult = reader.readLine();
					while (strResult != null) {
						builder.append(strResult);
						strResult = reader.readLine();
					}
					jsonObject = new JSONObject(builder.toString());// 创建JSONObject对象
					// The service wraps its payload in a "d" property; a missing "d" throws and is
					// reported as msg 100 by the catch below.
					jsonObject1 = jsonObject.getJSONObject("d");
					Log.e("API_getExamineNoteNewMessage",
							"ExamineNoteNewMessage jsonObject1="
									+ jsonObject1.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_getUserInformation", "不能联网 ");
				// 不存在
				Log.e("API_getUserInformation", "不exists ");
				b.putInt("msg", 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

	// 判断列表里是否存在数据
	private boolean isListID(ArrayList<String> list, String TextID) {
		// Linear scan using equals; returns true on the first matching ID and false for an empty
		// list.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).equals(TextID))
				return true;
		return false;
	}

	// 读取数据
	private void readdata() {
		// An interrupted thread returns here without sending any message, so the handler hears
		// nothing.
		if (isInterrupted()) return;
		Bundle b = new Bundle();
		try {
			int topid = 0;
			if (Class_Index > -1 && School_2.ClassIDItem != null) {
				String ClassID = School_2.ClassIDItem[Class_Index + 1];
			}
			// The list is created before the null check, so a missing or null SchooleMessage still
			// sends an empty list with msg 10.
			commentArray = new ArrayList<User_comment>();
			if (!jsonObject1.isNull("SchooleMessage")) {
				arrayObject = jsonObject1.getJSONArray("SchooleMessage");
				Log.e("readdata", "arrayObject.size:" + arrayObject.length());
				for (int i = 0; i < arrayObject.length(); i++) {
					JSONObject tpjsonObj = (JSONObject) arrayObject.get(i);
					Log.e("readdata", ":" + i);
					User_comment User_comment_2 = getJSONObjectToUser_comment(tpjsonObj);
					// Flag and Reason are read here rather than in the converter, so they are
					// required for this endpoint's entries.
					User_comment_2.setFlag(tpjsonObj.getInt("Flag"));
					User_comment_2.setReason(tpjsonObj.getString("Reason"));
					commentArray.add(User_comment_2);
					// topid is the FID of the last entry; for three entries with FIDs 9, 7 and 5
					// it becomes 5. It stays 0 when there are no entries.
					if (i == arrayObject.length() - 1) {
						topid = tpjsonObj.getInt("FID");
					}
				}
			}
			b.putInt("msg", 10);
			b.putInt("topid", topid);
			// The server's "msg" text is passed on under "Log"; if it is missing, the
			// JSONException path sends msg 100 instead.
			b.putString("Log", jsonObject1.getString("msg"));
			msg.setData(b);
			msg.what = -1;
			// The parsed list travels in msg.obj, and what is set to -1 on both the success and
			// the JSON-failure paths.
			msg.obj = commentArray;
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
	 * Builds one User_comment with author data, share link, content and like state. A missing
	 * required key throws JSONException to readdata(), which makes the whole batch fail with msg
	 * 100.
	 */
	public User_comment getJSONObjectToUser_comment(JSONObject tpjsonObj)
			throws JSONException {
		User_comment User_Message_2 = new User_comment();
		User_Message_2.setPhizNumb(tpjsonObj.getInt("EulogyCount"));
		User_Message_2.setShowNumb(tpjsonObj.getInt("CallerCount"));
		// CommentCount arrives as a string, so a non-numeric value throws NumberFormatException,
		// which readdata() does not catch.
		User_Message_2.setCommentNumb(Integer.parseInt(tpjsonObj
				.getString("CommentCount")));
		User_Message_2.setFID(tpjsonObj.getString("FID"));
		// An AuthorFlag or CollectFlag of "0" sets deleteable or collect to true; any other value
		// leaves the setter uncalled.
		if (tpjsonObj.getString("AuthorFlag").equals("0"))
			User_Message_2.setDeleteable(true);
		if (tpjsonObj.getString("CollectFlag").equals("0"))
			User_Message_2.setCollect(true);

		// 发布者的信息
		User_Information User = new User_Information();
		User.setName(tpjsonObj.getString("AuthorName"));
		if (!tpjsonObj.isNull("UserNameS"))
			User.setNameS(tpjsonObj.getString("UserNameS"));
		if (!tpjsonObj.isNull("UserCallen"))
			User.setUserCallen(tpjsonObj.getString("UserCallen"));
		if (!tpjsonObj.isNull("UserCallcn"))
			User.setUserCallcn(tpjsonObj.getString("UserCallcn"));
		DataBitmap Bitmap_User = new DataBitmap();
		Bitmap_User.setUrl(tpjsonObj.getString("AuthorPicture"));
		Bitmap_User.setUrl_Show(tpjsonObj.getString("BigAuthorPicture"));
		User.setUser_Image(Bitmap_User);
		User_Message_2.setNotUser(User);

		// 分享网址

		if (tpjsonObj.getString("Stitle") != null
				|| tpjsonObj.getString("Slink") != null) {
			User_shar_http UserHttp = new User_shar_http();
			UserHttp.setTextString(tpjsonObj.getString("Stitle"));
			UserHttp.setUrlString(tpjsonObj.getString("Slink"));
			User_Message_2.setUserHttp(UserHttp);
		}

		// 给评价用的
		User_Information_litter User_Information_litter_id = new User_Information_litter();
		User_Information_litter_id.setName(User_Message_2.getNotUser()
				.getName());
		User_Information_litter_id.setNameS(User_Message_2.getNotUser()
				.getNameS());
		User_Information_litter_id.setUserCallen(User_Message_2.getNotUser()
				.getUserCallen());
		User_Information_litter_id.setUserCallcn(User_Message_2.getNotUser()
				.getUserCallcn());
		User_Information_litter_id.setUser_ImageBig(User_Message_2.getNotUser()
				.getUser_Image().getUrl_Show());
		User_Information_litter_id.setUser_ImageSmall(User_Message_2
				.getNotUser().getUser_Image().getUrl());

		// 信
		User_SendMessage SendMessgae = new User_SendMessage();
		// Type decides which content fields are read below; a value outside 1 to 6 leaves the
		// tweet with only its creation time.
		int Type = Integer.parseInt(tpjsonObj.getString("Type"));
		SendMessgae.setType(Type);
		SendMessgae.setUser(User_Information_litter_id);
		// 主体
		User_tweet User_tweet_2 = new User_tweet();
		User_tweet_2.setTime(tpjsonObj.getString("CreateTime"));
		switch (Type) {
		case 1:
			// 多图
			addPicture(tpjsonObj, User_tweet_2);
			break;
		case 2:
			// 文字
			User_tweet_2.setTweetString(tpjsonObj.getString("Describe"));
			break;
		case 3:
			// 视频
			setVideo(tpjsonObj, User_tweet_2);
			break;
		case 4:
			// 图片和文字
			addPicture(tpjsonObj, User_tweet_2);
			User_tweet_2.setTweetString(tpjsonObj.getString("Describe"));
			break;
		case 5:
			// 视频和文字
			setVideo(tpjsonObj, User_tweet_2);
			User_tweet_2.setTweetString(tpjsonObj.getString("Describe"));
			break;
		case 6:
			// 文件和文字
			setFile(tpjsonObj, User_tweet_2);
			User_tweet_2.setTweetString(tpjsonObj.getString("Describe"));
			break;
		}
		SendMessgae.setUser_tweet(User_tweet_2);
		// 点赞

		User_phiz_litter User_phiz_litter_2 = new User_phiz_litter();
		User_phiz_litter_2.setUser(User_Information_litter_id);
		// The stored phiz is EulogyFlag plus one, so "0" becomes 1 and "1" becomes 2; null or
		// unparseable values give 0.
		if (tpjsonObj.isNull("EulogyFlag"))
			User_phiz_litter_2.setPhiz(0);
		else {
			try {
				User_phiz_litter_2.setPhiz(Integer.parseInt(tpjsonObj
						.getString("EulogyFlag")) + 1);
			} catch (Exception e) {
				User_phiz_litter_2.setPhiz(0);
			}
		}
		SendMessgae.setUser_phiz(User_phiz_litter_2);
		User_Message_2.setUser_SendMessage(SendMessgae);
		return User_Message_2;
	}

	/**
	 * 文件
	 */
	public void setFile(JSONObject tpjsonObj, User_tweet User_tweet)
			throws JSONException {
		// A null Document leaves the file URL unset.
		if (!tpjsonObj.isNull("Document"))
			User_tweet.setFile_Url(tpjsonObj.getString("Document"));
	}

	/**
	 * 多图
	 */
	public void addPicture(JSONObject tpjsonObj, User_tweet User_tweet)
			throws JSONException {
		// The existing image list is cleared only when NewsPicturesList is present, so a null list
		// keeps whatever the tweet already held.
		if (!tpjsonObj.isNull("NewsPicturesList")) {
			User_tweet.getTweet_Image().clear();
			JSONArray array1 = tpjsonObj.getJSONArray("NewsPicturesList");
			for (int m = 0; m < array1.length(); m++) {
				JSONObject tpjsonObj2 = (JSONObject) array1.get(m);
				String strsmall = tpjsonObj2.getString("NewsPicturesSmall");
				// The big URL is read for every entry, so an entry missing NewsPicturesBig throws
				// even when it would be skipped.
				String strbig = tpjsonObj2.getString("NewsPicturesBig");
				// Keeps only entries whose small URL is non-empty and contains a dot; for example
				// "a.jpg" is added and "none" is skipped.
				if (!strsmall.equals("") && strsmall.indexOf(".") != -1) {
					DataBitmap bit = new DataBitmap();
					bit.setUrl(tpjsonObj2.getString("NewsPicturesSmall"));
					bit.setUrl_Show(tpjsonObj2.getString("NewsPicturesBig"));
					User_tweet.getTweet_Image().add(bit);
				}
			}
		}
	}

	/**
	 * 视频
	 */
	public void setVideo(JSONObject tpjsonObj, User_tweet User_tweet)
			throws JSONException {
		// Both Video and VideoPicture must be non-null; if either is null, neither the thumbnail
		// nor the video URL is set.
		if (!tpjsonObj.isNull("Video") && !tpjsonObj.isNull("VideoPicture")) {
			DataBitmap Bitmap = new DataBitmap();
			Bitmap.setUrl(tpjsonObj.getString("VideoPicture"));
			User_tweet.setTweet_VideoBit(Bitmap);
			User_tweet.setTweet_Video_Url(tpjsonObj.getString("Video"));
		}
	}
}
