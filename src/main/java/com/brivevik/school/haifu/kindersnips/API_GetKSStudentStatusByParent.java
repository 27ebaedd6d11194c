/*
 * Loads one child's attendance records for a given month into the shared School.studendArray and
 * reports the outcome through a Handler. run() checks the network, POSTs
 * {"GetStudentStatusByParent":{"RID":MRID,"Year":year,"Month":month}}, parses the body into
 * jsonObject and calls readdata(). readdata() rebuilds the list with one StudentItem per Items
 * entry, then sends code 40 with a "daytext" string. Each failure path sends code 100 instead. A
 * screen should read studendArray only after code 40 arrives.
 */
package com.brivevik.school.haifu.kindersnips;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;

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
import org.json.JSONObject;

//获取孩子进出记录
public class API_GetKSStudentStatusByParent extends Thread {
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;

	JSONObject jsonObject;
	JSONObject responseData;
	Message msg;
	JSONObject tpjsonObj;
	StringBuilder builder = new StringBuilder();
	Context context;
	Handler mHandler;

	String readedStr = "";
	boolean isConnect = false;
	School school;

	String year, month;

	/**
	 * year and month are sent in the request exactly as passed, with no checking or formatting
	 * here.
	 */
	public API_GetKSStudentStatusByParent(Handler mHandler, Context context, String year, String month) {
		this.context = context;
		this.mHandler = mHandler;
		school = (School) context.getApplicationContext();
		this.year = year;
		this.month = month;
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("GetStudentStatusByParent", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://service.example//Card/GetStudentStatusByParent.ashx");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject mainjson = new JSONObject();
				JSONObject valuejson = new JSONObject();

				valuejson.put("RID", school.MRID);
				valuejson.put("Year", year);
				valuejson.put("Month", month);
				mainjson.put("GetStudentStatusByParent", valuejson);

				HttpEntity entity = new StringEntity(mainjson.toString(), "utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 reports code 100 and leaves studendArray untouched.
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader readerV4 = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = readerV4.readLine();
					while (line != null) {
						builder.append(line);
						line = readerV4.readLine();
					}

					// The whole parsed reply goes into jsonObject; readdata() later keeps only its
					// inner GetStudentStatusByParent object in responseData.
					jsonObject = new JSONObject(builder.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("GetStudentStatusByParent", "不能联网 ");
				Log.e("GetStudentStatusByParent", "不exists ");
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	void readdata() {
		Bundle b = new Bundle();
		Log.e("readdata", "readdata==" + jsonObject.toString());
		try {
			if (!jsonObject.isNull("GetStudentStatusByParent")) {
				responseData = jsonObject.getJSONObject("GetStudentStatusByParent");
				// The list is created once and cleared on later calls, so it holds only this
				// reply's items. A screen holding a reference to the same list sees it emptied at
				// this point.
				if (school.studendArray == null) {
					school.studendArray = new ArrayList<StudentItem>();
				} else {
					school.studendArray.clear();
				}
				// A missing or null Items leaves the list empty but still reaches code 40, so a
				// month with no records is reported as success.
				if (!responseData.isNull("Items")) {
					JSONArray tempObject = responseData.getJSONArray("Items");
					Log.e("readdata", "readdata==" + tempObject.length());
					for (int i = 0; i < tempObject.length(); i++) {
						JSONObject jo = (JSONObject) tempObject.get(i);
						StudentItem item = new StudentItem();
						// CardID is stored as StudentID, and ComeFlag and LeaveFlag go into the
						// ComeTime and LeaveTime fields. A missing or mistyped field throws and
						// jumps to the catch with the list partly filled.
						item.StudentID = jo.getInt("CardID");
						item.Date = jo.getString("Date");
						item.ComeTime = jo.getBoolean("ComeFlag");
						item.LeaveTime = jo.getBoolean("LeaveFlag");
						item.HealthStatus = jo.getInt("HealthStatus");
						school.studendArray.add(item);
					}
				}
				b.putInt("msg", 40);
				// daytext is the ksdaysnumb resource text, a colon, then DaysOfMonth; with
				// DaysOfMonth 22 it ends in ":22". If DaysOfMonth is missing, getString throws, so
				// the list is already filled yet code 100 is sent.
				b.putString("daytext", context.getString(R.string.ksdaysnumb) + ":" + responseData.getString("DaysOfMonth"));
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				b.putInt("msg", 100);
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
}
