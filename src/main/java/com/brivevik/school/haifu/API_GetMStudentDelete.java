/*
 * Asks the service to delete one student, identified by the ID given to the constructor, under the
 * current RID, and reports the result to a Handler. run() checks connectivity, posts the request
 * and passes the "d" object of a 200 reply to readdata(). readdata() maps Status to a code. There
 * is no caching and no offline fallback. Codes are 10 for a successful delete, 99 for no network
 * and 100 for all other outcomes.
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

public class API_GetMStudentDelete extends Thread {
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	/**
	 * Taken from the constructor rather than from School, so each instance deletes exactly the ID
	 * it was built with.
	 */
	String StudentID;
	StringBuilder builder=new StringBuilder();
	SAXParserFactory	factory;
	SAXParser parser;
	XMLReader reader;
	JSONObject rootObject, dataObject, tpjsonObj;
	JSONArray tempArray;
	JSONArray jsonArray;
	Context context;
	Handler mHandler;
	School school;
	Message msg;
	/**
	 * Held as a field so readdata() writes into the same Bundle that run() created.
	 */
	Bundle b;
	public API_GetMStudentDelete(Handler mHandler, Context context, String StudentID) {
		this.context = context;
		this.mHandler = mHandler;
		this.StudentID=StudentID;
		school=(School)this.context.getApplicationContext();
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		// The Bundle is created before any network work, so the catch below can always fill it.
		b = new Bundle();
		try {
			Log.e("API_GetMStudentDelete", "detect");
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunDeleteStudent");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// RID comes from the application object and the student ID from this instance.
				jsonParams.put("StudentID", StudentID);
				StringEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
					String result = reader.readLine();
					while (result != null) {
						builder.append(result);
						result = reader.readLine();
					}
					// The reply is parsed in memory only; nothing is saved to disk.
					rootObject=new JSONObject(builder.toString());
					dataObject=rootObject.getJSONObject("d");
					readdata();
				}else{
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}else{
				Log.e("API_GetMStudentDelete", "不能联网 ");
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

	void readdata(){

		try {
			// The test is negated: any Status other than "0" sends 100, and "0" sends 10.
			if (!dataObject.getString("Status").toString().equals("0")) {
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{
				b.putInt("msg", 10 );
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// A missing Status or a non-object "d" ends here as 100.
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
