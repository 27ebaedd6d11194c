/*
 * Background thread that sends one calendar ID with the current RID to the school web service and
 * tells the caller's Handler whether the service accepted it. run builds and posts the JSON
 * request, collects the reply into builder and passes the parsed "d" object to readdata, which
 * picks the result code. Unlike the list fetchers, it keeps no cache and needs a network, so a
 * connection failure simply arrives as code 100.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class API_GetCTitleCheck extends Thread {
	School School;
	Context context;
	Handler mHandler;
	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	StringBuilder builder = new StringBuilder();
	SAXParserFactory factory;
	SAXParser parser;
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONArray jsonArray;
	JSONArray jsonArray1;
	JSONObject tpjsonObj;
	XMLReader reader;
	String id;
	Message msg;
	/**
	 * The Bundle and Message are fields so readdata can send through the objects run created;
	 * readdata relies on run setting them first.
	 */
	Bundle b;

	public API_GetCTitleCheck(Handler h, Context ct,String calendarID) {
		context = ct;
		mHandler = h;
		School = (School) context.getApplicationContext();
		id=calendarID;
	}

	public void run() {
		msg = mHandler.obtainMessage();
		b = new Bundle();

		try {
			// 1.創立連線

			httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpClientParams.setRedirecting(httpParameters, true); // enable
			// redirecting
			httpClient = new DefaultHttpClient(httpParameters);// 創立HttpClient物件
			// 创建HttpPost对象
			httpPost = new HttpPost(
					"http://service.example/SchoolService.asmx/FunSchoolCalendarInfo");
			httpPost.setHeader("Content-Type",
					"application/json; charset=utf-8");

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("RID", School.MRID);
			// The ID is sent under the key Calendar.
			jsonParams.put("Calendar",id);
			
			HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
					"utf8");
			httpPost.setEntity(bodyEntity);

			HttpResponse httpResponse;
			// 2.取得連線並獲取狀態碼

			httpResponse = httpClient.execute(httpPost);
			// 3.如果獲取狀態碼正確，獲取getContent

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				
				// readLine drops line breaks, so a multi-line reply is joined into one string
				// before parsing.
				String strgetJSON = reader.readLine();
				
				while (strgetJSON != null) {
					builder.append(strgetJSON);
					strgetJSON = reader.readLine();
				}
					
				jsonObject = new JSONObject(builder.toString());
				dataObject = jsonObject.getJSONObject("d");

				readdata();

			} else {

				// A non-200 status and any exception both map to 100, so the handler cannot tell
				// them apart.
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

		} catch (Exception ex) {

			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

	void readdata() {
		
		try {
									
            // Only a Status equal to the string "0" counts as success, code 9. Any other value,
            // such as "1", gives 100, and a missing Status throws and also ends in 100.
            if(dataObject.getString("Status").toString().equals("0")){
				
				b.putInt("msg", 9);
				msg.setData(b);
				mHandler.sendMessage(msg);
				
			}else{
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
