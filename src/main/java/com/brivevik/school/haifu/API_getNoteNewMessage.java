/*
 * Loads up to 100 message-board posts on a background thread and replaces the local SQLite cache
 * for the current user, role and class with them. run() sends the same JSON request as
 * API_getNoteBackMessage but with an empty FID and Opera. readdata() then clears and refills the
 * SQLitNoteManager held on School and upserts the week and month post counts. It reports to the
 * Handler with code 99 without network, 100 on failure, and 10 with the first post's FID as topid
 * on success.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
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

/**
 * 获取留言板的信息
 */
public class API_getNoteNewMessage extends Thread {
	Context context;
	School school;
	Handler mHandler;
	Message msg;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	String resultcode = "";
	StringBuilder builder = new StringBuilder();
	JSONObject jsonObject;
	JSONArray arrayObject;
	JSONObject tpjsonObj;
	JSONObject jsonObject1;
	String[] TT = { "1", "2", "4", "5", "6", "63", "64" };
	int Class_Index;
	
	boolean isConnect = false;
	/**
	 * Creation time in milliseconds; run() prints how long the thread waited before it started.
	 */
	long time = 0;
	String[] monthEn = { "January ", "February ", "March ", "April ",
			"May ", "June ", "July ", "August ", "September ", "October ",
			"November ", "December " };

	public API_getNoteNewMessage(Handler h, Context ct) {
		context = ct;
		school = (School) context.getApplicationContext();
		mHandler = h;
		Class_Index = school.Class_Index;
		time = System.currentTimeMillis();
	}

	@Override
	public void run() {
		System.out.println("开始时间："+(System.currentTimeMillis()-time));
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_getUserInformation", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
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
				jsonParams.put("PartentId", TT[school.stye - 1]);
				jsonParams.put("RID", school.MRID);
				// FID and Opera are empty and PageSize is 100, so the request starts from no given
				// post and allows up to 100 posts.
				jsonParams.put("FID", "");
				if (Class_Index > -1 && school.ClassIDItem != null) {
					jsonParams.put("WhichClassID", (school.ClassIDItem[Class_Index+1]) + "");
				} else {
					jsonParams.put("WhichClassID", "");
				}
				jsonParams.put("Opera", "");
				jsonParams.put("PageSize", "100");
				if (school.SchooleSearchWords != null
						&& !school.SchooleSearchWords.equals("")) {
					jsonParams.put("SchooleSearchWords",
							school.SchooleSearchWords);
				} else {
					jsonParams.put("SchooleSearchWords", "");
				}
				if(context.getString(R.string.language_cn).equals("cn")){
					jsonParams.put("lang", "");
				}else{
					jsonParams.put("lang", "en");
				}
				System.out.println("jsonParams=" + jsonParams.toString());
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
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					Log.e("API_getNoteNewMessage", "jsonObject1="
							+ jsonObject1.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_getUserInformation", "不能联网 ");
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


	/**
	 * Linear search that returns true at the first string equal to text; an empty list gives
	 * false.
	 */
	private boolean isListID(ArrayList<String> list, String text) {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(text)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces the cached posts for this user, role and class with those in the reply and stores
	 * the week and month counts. It reports code 10 with msg.what set to -1, or 100 on a
	 * JSONException.
	 */
	private void readdata() {
		Bundle b = new Bundle();
		try {
			int topid = 0;	
			String classid = "0";
			if (Class_Index > -1 && school.ClassIDItem != null) {
				classid = school.ClassIDItem[Class_Index+1];
			}
			if (!jsonObject1.isNull("SchooleMessage")) {
				// The database name combines MID, role and class; for example, MID 7, stye 2 and
				// class "15" give "7_note2_15", so each combination has its own cache.
				school.SQLitNoteManager = SQLitNoteManager
						.getInter(
								context.getApplicationContext(),
								school.MID + "_note" + school.stye + "_"
										+ classid);
				ArrayList<String> list = school.SQLitNoteManager.getArrayObjectAll_ID();
		        arrayObject = jsonObject1
						.getJSONArray("SchooleMessage");
				if (arrayObject.length() > 0) {
					// Stored rows are deleted and the manager closed only when the reply has
					// posts; an empty reply keeps the old cache and topid stays 0.
					if (list.size() > 0 && arrayObject.length() > 0) {
						school.SQLitNoteManager.removeAll();
						school.SQLitNoteManager.close();
						school.SQLitNoteManager = null;
						System.gc();
					}
					// topid is the FID of the first post in the reply.
					topid = ((JSONObject) arrayObject.get(0)).getInt("FID");
					// A fresh manager is obtained because the previous one may have been closed
					// and released above; RID is set before the array is inserted with the class
					// ID.
					school.SQLitNoteManager = SQLitNoteManager
							.getInter(
									context.getApplicationContext(),
									school.MID + "_note" + school.stye + "_"
											+ classid);
					school.SQLitNoteManager.setRID(school.MRID);
					school.SQLitNoteManager.insert(arrayObject, classid);

				}
			}
			// Applies the same upsert of week and month counts, keyed by MessageID and
			// "stye_classid", as API_getNoteBackMessage.
			if (!jsonObject1.isNull("monthnotes")
					&& !jsonObject1.isNull("weeknotes")) {
				String months = jsonObject1.getString("monthnotes");
				String weeks = jsonObject1.getString("weeknotes");
				SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper
						.GetCreat(context);
				String[] keyname = { "MessageID", "style" };
				String[] checkname = { school.MID + "",
						school.stye + "_" + classid };
				int Count = NoteTime.queryExits(keyname,
						checkname);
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
			b.putInt("msg", 10);
			b.putInt("topid", topid);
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
	 * Deletes each entry directly inside the directory except page1.txt. listFiles returns null
	 * for a missing path or a plain file, so nothing happens then, and File.delete fails without
	 * an exception on non-empty subdirectories.
	 */
	public void clearDataAllCache(String imageDirectory) {
		File f = new File(imageDirectory);
		File[] file = f.listFiles();
		if (null != file) {
			for (int i = 0; i < file.length; i++) {
				if (!file[i].getName().equals("page1.txt"))
					file[i].delete();

			}
		}
	}
}
