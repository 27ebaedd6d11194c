/*
 * Looks up the status detail for one card and hands every field to the caller inside the Handler
 * message, without writing to School state. run() checks connectivity, POSTs
 * {"GetStudentStatusInfo":{"CardID":CardID}} as JSON and parses the reply. readdata() then copies
 * the inner object's fields into the Bundle with code 50. Code 100 means no network, a non-200
 * reply, a missing GetStudentStatusInfo key or any exception.
 */
package com.brivevik.school.haifu.kindersnips;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.School;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
import org.json.JSONObject;

//孩童 获取 出窖记录
public class API_GetKSStudentStatusInfo extends Thread {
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

	String CardID;

	/**
	 * CardID is kept as a string and placed into the request unchanged.
	 */
	public API_GetKSStudentStatusInfo(Handler mHandler, Context context, String CardID) {
		this.context = context;
		this.mHandler = mHandler;
		school = (School) context.getApplicationContext();
		this.CardID = CardID;
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("GetStudentStatusInfo", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are 60000 ms each; expiry throws into the catch below,
				// which reports 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://service.example/Card/GetStudentStatusInfo.ashx");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject mainjson = new JSONObject();
				JSONObject valuejson = new JSONObject();

				valuejson.put("CardID", CardID);
				mainjson.put("GetStudentStatusInfo", valuejson);

				HttpEntity entity = new StringEntity(mainjson.toString(), "utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 reports 100 without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader readerV4 = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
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
				Log.e("GetStudentStatusInfo", "不能联网 ");
				Log.e("GetStudentStatusInfo", "不exists ");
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
			// isNull is true for an absent key and for a JSON null, and both report 100.
			if (!jsonObject.isNull("GetStudentStatusInfo")) {
				responseData = jsonObject.getJSONObject("GetStudentStatusInfo");
				Log.e("readdata", "readdata==" + responseData.length());
				// The Bundle carries StudentName, StudentImg, ComeTime, LeaveTime and Remark as
				// strings and HealthStatus as an int. getString and getInt throw on a missing key,
				// so all six must be present for code 50 to be sent.
				b.putInt("msg", 50);
				b.putString("StudentName", responseData.getString("StudentName"));
				b.putString("StudentImg", responseData.getString("StudentImg"));
				b.putString("ComeTime", responseData.getString("ComeTime"));
				b.putString("LeaveTime", responseData.getString("LeaveTime"));
				b.putInt("HealthStatus", responseData.getInt("HealthStatus"));
				b.putString("Remark", responseData.getString("Remark"));
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Keys already copied stay in the Bundle, and only "msg" is overwritten with 100, so a
			// handler must check "msg" before reading any field.
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
