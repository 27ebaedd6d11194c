/*
 * Sends a payment request for one class to the FunStudentAndPayment service on a background thread
 * and reports the outcome to a Handler, caching nothing. run checks the connection with
 * School.detect, POSTs RID, PayID, ClassID and PayString as JSON, and parses the reply's "d"
 * object. readdata turns its Status into "msg" 2 for success or 100 for anything else; 99 means
 * there was no connection.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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

public class API_GetPtoStudent extends Thread {

	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	
	JSONObject jsonObject;
	JSONArray jsonArray;
	JSONObject tpjsonObj;
	
	JSONObject jsonObject1;
	JSONArray jsonArray1;

	StringBuilder builder = new StringBuilder();
	
	Message msg;
	
	
	School school;
	Context context;
	
	Handler mHandler;

	/**
	 * run creates this Bundle and readdata writes into the same one before sending msg.
	 */
	Bundle bundle;
	String datastr, payid, classid;

	public API_GetPtoStudent(Handler h,Context ct, String pid,String cid, String dt) {
		this.context = ct;
		mHandler = h;
		school = ((School) context
				.getApplicationContext());
		datastr = dt;
		classid = cid;
	}

	public void run() {

		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		try {

			Log.e("API_GetPtoStudent", "detect");
			if (school.detect(context)) {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				this.httpClient = new DefaultHttpClient(httpParameters);
				this.httpPost = new HttpPost(
						"http://school-api.example/SchoolService.asmx/FunStudentAndPayment");
				this.httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// PayID comes from school.PTitleID as it stands when run executes, not when the
				// thread was built.
				jsonParams.put("PayID", school.PTitleID);
				jsonParams.put("ClassID", classid);
				// PayString is the dt string from the constructor, sent unchanged.
				jsonParams.put("PayString", datastr);

				StringEntity stringentity = new StringEntity(jsonParams.toString(),
						"utf8");
				this.httpPost.setEntity(stringentity);

				
				HttpResponse response = httpClient.execute(httpPost);
				if(response.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					// readLine drops line breaks, so the body is parsed with its lines joined.
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}

					this.jsonObject = new JSONObject(builder.toString());
					// A reply with no "d" object throws here and the catch sends 100.
					this.jsonObject1 = this.jsonObject.getJSONObject("d");
					readdata();
				}
				else
				{

					bundle.putInt("msg", 100);
					msg.setData(bundle);
					this.mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetPtoStudent", "不能联网 ");

				bundle.putInt("msg", 99);
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);

			}

		} catch (Exception e) {

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);

		}
	}

	void readdata() {

		try {
			// getString turns a numeric Status into text, so both 0 and "0" count as success; a
			// missing Status throws into the catch.
			if(this.jsonObject1.getString("Status").toString().equals("0"))
			{
				bundle.putInt("msg", 2);
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);
			}
			else
			{

				bundle.putInt("msg", 100);
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);
			}

			
		} catch (Exception e) {
			e.printStackTrace();

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);
		}

		
	}

}
