/*
 * Sends edits to a student's profile to the school web service on a background thread and reports
 * the result to the caller's Handler under the key "msg". run() packs the School's RID and nine
 * caller-supplied strings into a JSON POST. readdata() then checks the "Status" field of the
 * returned "d" object. Nothing is cached or read from disk. With no connection it sends 99 at
 * once; Status "0" sends 1, and every other outcome sends 100.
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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class API_GetFInfoStu extends Thread {
	StringBuilder builder = new StringBuilder();
	School school;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	JSONObject tpjsonObj;
	JSONObject jsonObject;
	JSONObject jsonObject1;
	Context context;
	Handler mHandler;
	Message msg;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	String data[];

	/**
	 * _data must hold at least nine strings in this order: name, birthday, gender, picture,
	 * number, class name, brief, interest, achievement. With fewer, run() throws before the
	 * request is sent and reports 100.
	 */
	public API_GetFInfoStu(Handler _mHandler, Context _context, String[] _data) {
		context = _context;
		mHandler = _mHandler;
		school = (School) context.getApplicationContext();
		// Clears StuName, which nothing in this class sets again.
		school.StuName = null;
		data = _data;
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();

		try {
			Log.e("API_GetFInfoStu", "detect");
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						60000);
				HttpConnectionParams.setSoTimeout(httpParameters,
						60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://api.school.example/SchoolService.asmx/FunStudentEdit");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				jsonParams.put("StudentName", data[0]);
				jsonParams.put("Birthday", data[1]);
				// BirthType is sent as the constant "0" on every request.
				jsonParams.put("BirthType", "0");
				jsonParams.put("Gender", data[2]);
				jsonParams.put("PictureString", data[3]);
				jsonParams.put("No", data[4]);
				jsonParams.put("ClassName", data[5]);
				jsonParams.put("Brief", data[6]);
				jsonParams.put("Interest", data[7]);
				jsonParams.put("Achieve", data[8]);
				
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
						"utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 response has its body read; any other status sends 100 without
				// parsing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					String sr = reader.readLine();
					while (sr != null) {
						builder.append(sr);
						sr = reader.readLine();
					}
					// A malformed body or a missing "d" key throws here and is turned into 100 by
					// the outer catch.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				// Offline, no request is attempted and 99 is sent immediately.
				Log.e("API_GetFInfoStu", "不能联网 ");
				b.putInt("msg", 99);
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
			String returnresult = jsonObject1.getString("Status");
			// Only Status "0" yields 1. A missing Status key throws into the catch below, so it
			// reports 100 like any other value.
			if (returnresult.equals("0")) {
				b.putInt("msg", 1);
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
