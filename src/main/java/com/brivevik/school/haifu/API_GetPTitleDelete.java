/*
 * Deletes the payment whose ID is currently in school.PTitleID by posting it with the RID to the
 * delete endpoint. The constructor takes no ID, so the caller must set PTitleID before starting
 * the thread. The outcome reaches the Handler under "msg": 10 when the "Status" inside "d" is "0",
 * 99 when School.detect reports no connection, and 100 for a non-200 reply, any other status or
 * any exception.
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

public class API_GetPTitleDelete extends Thread {
	School school;
	Handler mHandler;
	Context context;
	SAXParser parser;
	SAXParserFactory factory;
	XMLReader reader;
	Message msg;
	Bundle bundle;

	JSONArray jsonArray;
	JSONArray jsonArray1;
	JSONObject jsonObject;
	JSONObject jsonObject1;
	JSONObject tpjsonObj;
	StringBuilder builder = new StringBuilder();
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;


	/**
	 * Only the handler and context are kept; the payment to delete is read from school when run
	 * executes.
	 */
	public API_GetPTitleDelete(Handler handler, Context c) {
		context = c;
		mHandler = handler;
		school = (School) context.getApplicationContext();
	}

	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();

		try {
			Log.e("API_GetPTitleDelete", "detect");
			// Without a connection no request is sent and the handler receives msg 99.
			if(School.detect(context)){
				httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.school-service.example/SchoolService.asmx/FunDeletePayment");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// The ID is read from shared application state, so a PTitleID changed by another
				// request before this line runs changes which payment is deleted.
				jsonParams.put("PaymentID", school.PTitleID);   
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);

				HttpResponse response = httpClient.execute(httpPost);
				// Any non-200 status skips parsing and reports msg 100.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					String s = reader.readLine();

					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}

					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				}
			} else {

				Log.e("API_GetPTitleDelete", "不能联网 ");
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

	void readdata(){
		try {
			// Only a Status of "0" counts as deleted; a missing Status throws inside getString,
			// and the catch sends msg 100.
			if(jsonObject1.getString("Status").toString().equals("0")){
				bundle.putInt("msg", 10);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}
}
