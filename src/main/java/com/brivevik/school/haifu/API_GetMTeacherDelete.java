/*
 * Asks the server to delete one teacher on a background thread and reports the outcome to a
 * Handler. run posts the record RID and school.TID as JSON and reads the whole reply. readdata
 * then checks the "Status" inside the reply's "d" object. The Handler gets a "msg" int: 10 when
 * Status is "0", 99 with no connection, and 100 for a non-200 reply, another Status or any
 * exception. Nothing is cached, so this only works online.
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
import org.apache.http.HttpStatus;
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

/**
 * Each instance handles one deletion; builder keeps appending, so an instance cannot be reused.
 */
public class API_GetMTeacherDelete extends Thread {
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	Message msg;
	Bundle bundle;
	// 解析json数据时用到的对象
	JSONObject jsonObject, dataObject;
	JSONArray jsonArray, jsonArray1;
	JSONObject tpjsonObj;
	// 解析XML用到的对象
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;

	StringBuilder builder=new StringBuilder();
	Context context;
	Handler mHandler;
	School school;

	public API_GetMTeacherDelete(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		// 获得应用程序的Content,主要是为了读取应用程序中的全局变量
		school = (School) context.getApplicationContext();
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		try {
			Log.e("API_GetMTeacherDelete", "detect");
			// Unlike the list fetchers, no offline fallback exists here, because the deletion has
			// to reach the server.
			if (school.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://api.example/SchoolService.asmx/FunDeleteTeacher");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// The teacher to delete is taken from school.TID, which must be set before start
				// is called.
				jsonParams.put("TeacherID", school.TID);
				HttpEntity entity = new StringEntity(jsonParams.toString(),
						"utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Only status 200 leads to readdata; any other code sends 100 at once.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					String s;
					for (s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}

					jsonObject = new JSONObject(builder.toString());
					// 取得wcf返回的“d”对象
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				}else 
				{
					bundle.putInt("msg",100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetMTeacherDelete", "不能联网 ");
				// 99 tells the caller the request was never sent.
				bundle.putInt("msg",99);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} // 联网
		}catch (Exception e) {
			// Any exception, such as a timeout or an unparsable reply, is reported as 100.
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	// 读取数据
	void readdata() {
		try {
			// getString throws if Status is missing, so that case also ends in 100 through the
			// catch.
			if(dataObject.getString("Status").toString().equals("0"))
			{
				bundle.putInt("msg",10);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			else{
				bundle.putInt("msg",100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} // try
		catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
