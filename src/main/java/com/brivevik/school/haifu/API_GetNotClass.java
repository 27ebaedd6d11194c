/*
 * Runs on its own thread to fetch the class list from the school web service and store it on the
 * shared School application object as two parallel arrays, then reports to the caller's Handler.
 * conntect() checks connectivity, posts RID with an empty PayID, joins the response into builder,
 * and passes its "d" object to readdata(). readdata() fills ClassNameItem and ClassIDItem with an
 * extra leading entry and sends code 25. A missing Class list, a non-200 status or any exception
 * sends 100, and no connection sends 99.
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
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 获得班级列表
 */
public class API_GetNotClass extends Thread {
	School School_2;
	Context context;
	Handler mHandler;
	Message msg;

	private HttpPost httpPost;
	private HttpClient httpClient;

	public HttpParams httpParameters;

	boolean isConnect = false;
	JSONObject jsonObject, jsonObject1, tpjsonObj;
	JSONArray arrayObject;
	StringBuilder builder = new StringBuilder();

	public API_GetNotClass(Handler h, Context ct) {
		this.context = ct;
		this.mHandler = h;
		// The application context must be a School instance, or this cast throws in the
		// constructor.
		School_2 = (School) context.getApplicationContext();
	}

	@Override
	public void run() {
		conntect();
	}

	public void conntect() {
		// The Message is obtained here and also used by readdata(), so conntect must run first.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_GetNotClass", "detect");
			isConnect = School.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);

				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunClassList");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject json = new JSONObject();
				json.put("RID", School_2.MRID);
				// PayID is always sent as an empty string alongside RID.
				json.put("PayID", "");
				HttpEntity se = new StringEntity(json.toString(), "utf8");
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					String inputLine;
					inputLine = reader.readLine();
					while (inputLine != null) {
						builder.append(inputLine);
						inputLine = reader.readLine();
					}

					// The reply must be an object with an object under "d"; otherwise the catch
					// below sends 100.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();

				} else {
					b.putInt("msg", (int) 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}

			} else {
				Log.e("API_GetNotClass", "不能联网 ");
				b.putInt("msg", (int) 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			b.putInt("msg", (int) 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	void readdata() {
		Bundle b = new Bundle();
		try {
			String temp = "Class";
			// A missing or null "Class" key sends 100 and leaves the School_2 arrays as they were.
			if (!jsonObject1.isNull(temp)) {
				JSONArray classArray = jsonObject1.getJSONArray(temp);
				// Both arrays are replaced before filling and are one longer than the list. Index
				// 0 holds R.string.all with ID "-1", and entry i goes to i + 1, e.g. classes A (3)
				// and B (5) give names [all, A, B] and IDs ["-1", "3", "5"].
				School_2.ClassNameItem = new String[classArray.length() + 1];
				School_2.ClassIDItem = new String[classArray.length() + 1];
				School_2.ClassNameItem[0] = context.getString(R.string.all);
				School_2.ClassIDItem[0] = "-1";
				JSONObject jo;
				// If an entry lacks ClassName or ClassID, getString throws after the new arrays
				// are installed, leaving later slots null before 100 is sent.
				for (int i = 0; i < classArray.length(); i++) {
					jo = (JSONObject) classArray.get(i);
					School_2.ClassNameItem[i + 1] = jo.getString("ClassName");
					School_2.ClassIDItem[i + 1] = jo.getString("ClassID");
				}
				// 25 is sent only after every class has been copied.
				b.putInt("msg", (int) 25);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				b.putInt("msg", (int) 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", (int) 100);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}
	}
}
