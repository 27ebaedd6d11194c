/*
 * Requests feedback details for one connection person from the web service and copies them into
 * fields of the application object. run() checks connectivity, POSTs the current RID with the ID
 * given to the constructor, and passes the reply's "d" object to readdata(). readdata() stores the
 * fields and replaces FStatus with a localized role label before signalling the Handler with 22.
 * Every failure path, including having no connection, signals 100 instead.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class API_GetFunfeedbackInfo extends Thread {

	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	Context context;
	Handler mHandler;
	StringBuilder builder = new StringBuilder();
	JSONObject tpjsonObj, jsonObject, jsonObject1;
	School School_2;
	Message msg;
	String data;

	public API_GetFunfeedbackInfo(Handler handler, Context cn, String data) {
		context = cn;
		mHandler = handler;
		School_2 = (School) context.getApplicationContext();
		// StuName is cleared at construction, before the thread runs.
		School_2.StuName = null;
		this.data = data;

	}

	@Override
	public void run() {

		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				// Defining the HttpClientParams
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://school-service.example/SchoolService.asmx/FunFeedbackInfo");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				// This local JSONObject shadows the String field of the same name, so the person
				// ID is read through this.data.
				JSONObject data = new JSONObject();
				data.put("RID", School_2.MRID);
				data.put("ConnectionPersonID", this.data);
				System.out.println("data=" + data);
				Log.e("API_GetFunfeedbackInfo", "data=" + data);
				HttpEntity entity = new StringEntity(data.toString(), "utf8");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String line = "";
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					// Lines are joined without breaks before parsing; a reply without a "d" object
					// throws and reports 100.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					Log.e("API_GetFunfeedbackInfo", "jsonObject=" + jsonObject);
					readdata();
					return;
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}

			}
			else {
				Log.e("API_GetFInfoStu", "不能联网 ");
				// 不能连上网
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
		try {

			// Status serves as the presence check. UID, SchooleName, Role and Name must then exist
			// too, or getString throws and 100 is sent with some F fields already written.
			if (!jsonObject1.isNull("Status")) {

				School_2.FStatus = jsonObject1.getString("Status");
				School_2.FUID = jsonObject1.getString("UID");
				School_2.FSchooleName = jsonObject1.getString("SchooleName");
				School_2.FRole = jsonObject1.getString("Role");
				School_2.FName = jsonObject1.getString("Name");
				// Role is read again as an int to pick the label. For example, Role "1" sets
				// FStatus to the text of R.string.tea, while a value outside 0 to 2 leaves the raw
				// Status string in FStatus.
				int sn = jsonObject1.getInt("Role");
				switch (sn) {
				case 0:
					School_2.FStatus = context.getString(R.string.pri);
					break;
				case 1:
					School_2.FStatus = context.getString(R.string.tea);
					break;
				case 2:
					School_2.FStatus = context.getString(R.string.par);
					break;
				}
				b.putInt("msg", 22);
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
