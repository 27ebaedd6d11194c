/*
 * Sends user feedback text to the school web service as a JSON POST on a background thread, and
 * reports the result through the handler's "msg" int. run sets 60-second connect and read timeouts
 * and builds a body with RID from schoolApp.MRID, From "A", an empty Title and Describe set to the
 * text. It then reads the whole reply. On HTTP 200 the reply's "d" object is stored in jsonObject1
 * for readdata, which sends 1 when Status is "0" and 100 otherwise. A non-200 status or any
 * exception sends 100. School.detect returning false sends 99.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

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
import org.xml.sax.XMLReader;

public class API_Feedback extends Thread {
	Bundle bundle;
	Message msg;
	/**
	 * Collects the reply and is never cleared, so each instance handles one request.
	 */
	StringBuilder builder = new StringBuilder();
	JSONObject tpjsonObj;
	JSONObject jsonObject, jsonObject1;
	Handler mHandler;
	School schoolApp;
	private HttpClient httpClient;
	private HttpPost httpPost;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	JSONArray jsonArray, jsonArray1;
	String txt;

	Context context;
	public HttpParams httpParameters;

	/**
	 * str becomes the Describe field of the request.
	 */
	public API_Feedback(Handler h, Context ct, String str) {
		context = ct;
		mHandler = h;
		this.txt = str;
		schoolApp = ((School) context.getApplicationContext());

	}

	@Override
	public void run() {
		// One message is shared by run and readdata, and only one of them sends it on a normal
		// path.
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		try {
			Log.e("API_GetCTitle", "detect");
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				// Redirects are followed so a moved endpoint still answers.
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://school-service.example/SchoolService.asmx/FunSendEmail");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject Rep = new JSONObject();
				Rep.put("RID", schoolApp.MRID);
				Rep.put("From", "A");
				Rep.put("Title", "");
				Rep.put("Describe", txt);
				// The body is encoded as UTF-8 to match the charset in the header.
				HttpEntity de = new StringEntity(Rep.toString(), "utf8");
				
				httpPost.setEntity(de);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					// Lines are joined without newlines, which is harmless for JSON.
					String line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}

					jsonObject = new JSONObject(builder.toString());
					// The reply must hold an object under "d"; otherwise getJSONObject throws and
					// the catch sends 100.
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {

					// Any HTTP status other than 200 is reported like a failure.
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			} else {
				Log.e("API_GetCTitle", "不能联网 ");

				bundle.putInt("msg", 99);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}

		} catch (Exception e) {
			bundle.putInt("msg", 100);

			msg.setData(bundle);

			mHandler.sendMessage(msg);

		}
	}

	/**
	 * 读取反馈发送结果
	 */
	void readdata() {
		// Depends on jsonObject1, msg and bundle having been set by run, so it is only valid after
		// run parsed the reply.
		try {
			if (jsonObject1.getString("Status").toString().equals("0")) {
				

				bundle.putInt("msg", 1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			} else {
				
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			// A missing or unreadable Status is logged and reported as 100.
			e.printStackTrace();

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		}
	}
}
