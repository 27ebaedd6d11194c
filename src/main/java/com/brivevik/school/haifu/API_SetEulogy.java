/*
 * Sends a JSON POST on a background thread carrying the signed-in RID, a target ID and an int, and
 * reports the outcome to the caller's Handler as an int under the Bundle key "msg". run() first
 * checks connectivity with School.detect, then builds and executes the request, buffers the whole
 * reply into builder and hands the "d" object to readdata(), which decides the code from its
 * Status. Offline gives 99, success 12, and a non-200 reply, a parse error or any exception gives
 * 100.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public class API_SetEulogy extends Thread {
	Message msg;
	Context context;
	Handler mHandler;
	School School_2;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	JSONObject jsonObject1, jsonObject, tpjsonObj;
	StringBuilder builder = new StringBuilder();
	String FID = "";
	int faceLook = 0;
	
	/**
	 * The Context's application object must be a School, or the cast throws here on the caller's
	 * thread. ID is sent as "FID" and Fid as "FeelLook".
	 */
	public API_SetEulogy(Handler h,Context ct,String ID,int Fid){
		context=ct;
		mHandler=h;
		School_2=(School)context.getApplicationContext();
		FID = ID;
		faceLook = Fid;
	}

	public void run() {
		// One Message is obtained per run and shared with readdata(), so each outcome fills and
		// sends this same instance.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_SetEulogy", "detect");
			// When detect reports no connection, no request is built and the handler gets 99.
			if (School.detect(context)) {
				
				// 配置参数
				httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://api.example/SchoolService.asmx/FunSchooleEulogy");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				
				JSONObject jsonParams = new JSONObject();
				
				jsonParams.put("RID", School_2.MRID);
				jsonParams.put("FID", FID);
				jsonParams.put("FeelLook", faceLook);
				
				System.out.println("jsonParams=" + jsonParams);
				HttpEntity bodyEntity;
				// The JSON text is encoded as UTF-8, matching the charset declared in the
				// Content-Type header.
				bodyEntity = new StringEntity(jsonParams.toString(),"utf8");
				
				httpPost.setEntity(bodyEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				// Only status 200 is parsed. Any other status sends 100 without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					// Lines are joined without separators, which leaves the JSON unchanged because
					// line breaks are only whitespace in JSON.
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					jsonObject = new JSONObject(builder.toString());
					// The payload sits under the "d" member. If "d" is missing, a JSONException is
					// thrown and the catch below turns it into 100.
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_SetEulogy", "不能联网 ");
				b.putInt("msg", 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// This covers timeouts after the 60-second limits as well as JSON and I/O failures.
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	void readdata() {
		Bundle b = new Bundle();
		try {
			// A Status of 0 maps to 12 and any other value to 100. A missing or non-integer Status
			// throws and is also reported as 100.
			int i = jsonObject1.getInt("Status");
			if (i == 0) {
				b.putInt("msg", 12);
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
