/*
 * Fetches the class list for the current account on a background thread and publishes it through
 * the shared School application object. run() checks connectivity, POSTs {"GetClass":{"RID":MRID}}
 * as JSON, collects the reply body and passes the parsed object to readdata(). readdata() fills
 * the parallel arrays ClassNameItem and ClassIDItem and signals the Handler. The caller learns the
 * outcome only from the "msg" int in the message Bundle: 26 when the arrays are filled, and 100
 * for no network, a non-200 status, a missing GetClass key or any exception.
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
import org.json.JSONArray;
import org.json.JSONObject;

//获取孩童 班级
public class API_GetKSClass extends Thread {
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
	boolean isConnect = false, isboolean = false;
	School school;

	/**
	 * Clears ClassNameItem at construction, so until readdata() succeeds a reader of School sees
	 * null rather than a list from an earlier request.
	 */
	public API_GetKSClass(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		school = (School) context.getApplicationContext();
		school.ClassNameItem = null;
		isboolean = true;
	}

	public API_GetKSClass(Handler mHandler, Context context, boolean isboolean) {
		this.context = context;
		this.mHandler = mHandler;
		school = (School) context.getApplicationContext();
		school.ClassNameItem = null;
		this.isboolean = isboolean;
	}

	@Override
	public void run() {
		// One Message is obtained up front, and whichever branch finishes, success or failure,
		// fills and sends that same Message.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_GetFClass", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// The connect and read timeouts are both 60000 ms, so a stalled server can hold
				// this thread for up to a minute per phase before the catch reports 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://service.example//Card/GetClass.ashx"); // 获取班级
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject mainjson = new JSONObject();
				JSONObject valuejson = new JSONObject();

				valuejson.put("RID", school.MRID);
				mainjson.put("GetClass", valuejson);

				HttpEntity entity = new StringEntity(mainjson.toString(), "utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				Log.e("API_GetClass ", "getStatusCode:" + response.getStatusLine().getStatusCode());
				// Any status other than 200 reports code 100 without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader readerV4 = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = readerV4.readLine();
					while (line != null) {
						builder.append(line);
						line = readerV4.readLine();
					}

					responseData = new JSONObject(builder.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetFClass", "不能联网 ");
				Log.e("API_GetFClass", "不exists ");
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
		Log.e("readdata", "readdata==" + responseData.toString());
		try {
			// isNull is true both when GetClass is absent and when it is JSON null; either case
			// reports 100 and leaves ClassNameItem null.
			if (!responseData.isNull("GetClass")) {
				JSONArray tempObject = responseData.getJSONArray("GetClass");
				Log.e("readdata", "readdata==" + tempObject.length());
				// Both arrays share one index. For a reply [{"ClassName":"Small
				// A","ClassId":"7"},{"ClassName":"Small B","ClassId":"9"}] they become ["Small
				// A","Small B"] and ["7","9"], so a chosen name's position gives its id. An empty
				// array gives two length-0 arrays and still code 26.
				school.ClassNameItem = new String[tempObject.length()];
				school.ClassIDItem = new String[tempObject.length()];
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					school.ClassNameItem[i] = jo.getString("ClassName");
					school.ClassIDItem[i] = jo.getString("ClassId");
				}
				b.putInt("msg", 26);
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
