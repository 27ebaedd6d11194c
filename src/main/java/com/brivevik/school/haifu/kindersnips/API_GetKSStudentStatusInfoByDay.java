/*
 * Fetches one class's in-and-out status for a single date, rebuilds the shared School.studendArray
 * with one StudentItem per child, and sends code 41 with a count line. run() checks the network,
 * POSTs {"GetStudentStatusInfoByDay":{"ClassID":ClassID,"Date":times}}, logs that body, parses the
 * reply into jsonObject and calls readdata(). Each failure path, including no network, a non-200
 * status, a missing top-level key or any exception, sends code 100. Screens read studendArray only
 * after code 41 arrives.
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

//获取当日班级 进出动态情况
public class API_GetKSStudentStatusInfoByDay extends Thread {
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
	String times;
	String ClassID;

	/**
	 * The parameter order is ClassID then times; times is sent under the key Date.
	 */
	public API_GetKSStudentStatusInfoByDay(Handler mHandler, Context context,
			String ClassID, String times) {
		this.context = context;
		this.mHandler = mHandler;
		school = (School) context.getApplicationContext();
		this.ClassID = ClassID;
		this.times = times;
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("GetStudentStatusInfoByDay", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://service.example/Card/GetStudentStatusInfoByDay.ashx");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject mainjson = new JSONObject();
				JSONObject valuejson = new JSONObject();
				valuejson.put("ClassID", ClassID);
				valuejson.put("Date", times);
				mainjson.put("GetStudentStatusInfoByDay", valuejson);
				// Logs the exact request body before it is sent.
				Log.e("readdata", "" + mainjson.toString());
				HttpEntity entity = new StringEntity(mainjson.toString(),
						"utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 reports 100 and leaves studendArray as it was.
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader readerV4 = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					String line = readerV4.readLine();
					while (line != null) {
						builder.append(line);
						line = readerV4.readLine();
					}

					jsonObject = new JSONObject(builder.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("GetStudentStatusInfoByDay", "不能联网 ");
				Log.e("GetStudentStatusInfoByDay", "不exists ");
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
			if (!jsonObject.isNull("GetStudentStatusInfoByDay")) {
				responseData = jsonObject
						.getJSONObject("GetStudentStatusInfoByDay");
				// The list is created once and cleared on later calls, so after this point it
				// holds only this day's children.
				if (school.studendArray == null) {
					school.studendArray = new ArrayList<StudentItem>();
				} else {
					school.studendArray.clear();
				}
				// A missing or null Items leaves the list empty but still reaches code 41.
				if (!responseData.isNull("Items")) {
					JSONArray tempObject = responseData.getJSONArray("Items");
					Log.e("readdata", "readdata==" + tempObject.length());
					for (int i = 0; i < tempObject.length(); i++) {
						JSONObject jo = (JSONObject) tempObject.get(i);
						StudentItem item = new StudentItem();
						item.StudentID = jo.getInt("CardID");
						item.StudentName = jo.getString("StudentName");
						item.StudentImg = jo.getString("StudentImg");
						// A missing, null or empty ComeTime gives ComeTime false and ComeDay null.
						// Any other text, such as "08:05", gives true and keeps the text in
						// ComeDay. The isNull test runs first, so getString is never reached for
						// an absent key. LeaveTime follows the same rule.
						if (jo.isNull("ComeTime") || jo.getString("ComeTime").equals("")) {
							item.ComeTime = false;
							item.ComeDay = null;
						} else {
							item.ComeTime = true;
							item.ComeDay = jo.getString("ComeTime");
						}
						if (jo.isNull("LeaveTime") || jo.getString("LeaveTime").equals("")) {
							item.LeaveTime = false;
							item.LeaveDay = null;
						} else {
							item.LeaveTime = true;
							item.LeaveDay = jo.getString("LeaveTime");
						}
						// HealthStatus and Remark are required for each child. A missing one
						// throws, leaving earlier children in the list while code 100 is sent.
						item.HealthStatus = jo.getInt("HealthStatus");
						item.Remark = jo.getString("Remark");
						school.studendArray.add(item);
					}
				}
				// Code 41 marks this single-day class result, which is kept apart from code 40
				// used for the monthly records.
				b.putInt("msg", 41);
				// replace swaps each numb1 in the ksallnumb text for ShouldCount and each numb2
				// for FactCount. With ShouldCount 30 and FactCount 28, those become "30" and "28".
				// If either count is missing, getString throws after the list is filled and code
				// 100 is sent.
				String time = context
						.getString(R.string.ksallnumb)
						.replace("numb1",responseData.getString("ShouldCount"))
						.replace("numb2",responseData.getString("FactCount"));					
				b.putString("daytext", time);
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
