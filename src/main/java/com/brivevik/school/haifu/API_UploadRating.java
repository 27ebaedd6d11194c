/*
 * Sends a card name and card string, along with the application's RID and ClassID, as a JSON POST
 * on a background thread. The outcome goes to the caller's Handler as an int under "msg". run()
 * checks connectivity with School.detect and sets 60-second connect and read timeouts. It joins
 * the response lines and passes the "d" object to readdata(), which reports 1 when "Status" is
 * "0". No network reports 99. A non-200 reply, a thrown exception or any other status reports 100.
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

public class API_UploadRating extends Thread {
	// 定义
	StringBuilder builder = new StringBuilder();
	Context context;
	Handler mHandler;
	JSONObject tpjsonObj;
	JSONArray jsonArray1;
	JSONArray jsonArray;
	JSONObject jsonObject; 
	JSONObject jsonObject1;
	private HttpPost httpPost;
	public HttpParams httpParameters ;
	private HttpClient httpClient;
	School School_2;
	Message msg; 
	String name;
	String id ;
	String pwd ;//密码
	String cardString ;
	Bundle bundle;
	SAXParser parser;
	SAXParserFactory factory ;
	XMLReader reader ;
	/**
	 * Casts the application context to School, so the app's application class must be School. Each
	 * construction also replaces the shared AcountDBHelper with a new instance.
	 */
	public API_UploadRating(Handler  mHandler,Context context,String name,String cardString) {
		this.context=context;
		this.mHandler=mHandler;
		this.name=name;
		this.cardString=cardString;
	 School_2 = (School)this.context.getApplicationContext();
	 School_2.AcountDBHelper=new AcountDBHelper(context);	
	}
	public void run() {
		// msg and bundle are created once per run and shared with readdata(), so whichever path
		// finishes fills and sends this same message.
		msg = mHandler.obtainMessage();
		bundle=new Bundle();
		try {
			Log.e("API_UploadRating","detect");
			if (School.detect(context)){
				httpParameters  = new BasicHttpParams();  
			    HttpConnectionParams.setConnectionTimeout( httpParameters , 60*1000 );    
			    HttpConnectionParams.setSoTimeout( httpParameters , 60*1000 );           
			    HttpClientParams.setRedirecting( httpParameters , true ); 
			    httpClient = new DefaultHttpClient( httpParameters );  
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunCreateSchoolCard");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");  
				JSONObject param = new JSONObject();  
				param.put("RID", School_2.MRID);
				param.put("ClassID", School_2.ClassID);
				param.put("CardName", name); 
				param.put("CardString", cardString); 
				 HttpEntity entity = new StringEntity(param.toString(), "utf8");    
		         httpPost.setEntity( entity );  
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only HTTP 200 has its body read. Any other status reports 100 without parsing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//表示服务器响应 
					BufferedReader reader = new BufferedReader( new InputStreamReader(httpResponse.getEntity().getContent()));
					String strResult = reader.readLine();
					// Lines are appended without separators, which a single JSON document
					// tolerates.
					while (strResult != null) { 
						builder.append(strResult);
						strResult = reader.readLine();
					} 
					  jsonObject = new JSONObject(builder.toString());
					  // The service wraps its result in "d". If that key is missing, a
					  // JSONException is thrown and the outer catch reports 100.
					  jsonObject1=jsonObject.getJSONObject("d");
					  readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} 
			}else{  
				Log.e("API_UploadRating","不能联网 ");
				bundle.putInt("msg", 99);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
			}
		} catch (Exception e) {
			// Covers timeouts, I/O errors and malformed JSON alike.
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}
	void readdata(){
		try{ 
		String status=jsonObject1.getString("Status");
		// Status is compared as text, so "0" gives msg 1 while "1", "-1" or any other value gives
		// 100.
		if(status.toString().equals("0")){ 
			 bundle.putInt("msg", 1);
			 msg.setData(bundle);
			 mHandler.sendMessage(msg);
		}else{
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		}catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} 
	}

}
