/*
 * Sends a delete-calendar request for the event picked in the shared School application object,
 * then reports the result back to the caller's Handler. run() checks connectivity, POSTs RID and
 * CalendarID as JSON, reads the whole response and unwraps the "d" object. readdata() then turns
 * d.Status into a result code. The code goes in the Bundle int "msg": 10 when Status is "0", 99
 * when School.detect reports no network, and 100 for every other outcome. The Message and Bundle
 * are fields, so run() and readdata() fill and send the same objects.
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

public class API_GetCTitleDelete extends Thread {
	//创建一个context成员，用来引用主Activity  
	Context context;
	//创建一个Handler成员，用来传递message
	Handler mHandler;
	// 全局Application对象
	School school;
	//用来解析XML用
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	Message msg;
	//http连接用
	private HttpClient httpClient;
	private HttpPost httpPost;
	//StringBuilder
	StringBuilder builder = new StringBuilder();
	public HttpParams httpParameters;
	
	 //JSON
	JSONObject jsonRoot;
	JSONObject jsonData;
	JSONArray jsonArray;
	JSONArray jsonArrayAlt;
	JSONObject tpjsonObj;
	Bundle b;
   /**
    * The application context is cast to School, so the app's Application class must be School or
    * this constructor throws ClassCastException.
    */
   public API_GetCTitleDelete(Handler mh, Context ct) { 
		//获取主Activiy对象  
		context = ct; 
		//获取主Activity的Handler对象
		mHandler = mh;
		school=(School)context.getApplicationContext(); 
		// CTitleItem is cleared when the object is built, not when the thread runs.
		school.CTitleItem=null;
	}
	   
	 public void run(){
	 // One Message is taken per run and stored in a field, so readdata() sends this same instance.
	 msg = mHandler.obtainMessage();	
	 b = new Bundle();
	 try
		{Log.e("API_GetCTitle", "detect");
		  // When School.detect returns false, no request is made and code 99 is sent.
		  if(School.detect(context))
		    {
			// 获取HttpClient对象  
			httpParameters= new BasicHttpParams();
			// Both the connect timeout and the read timeout are 60000 ms, so a stalled server can
			// block this thread for up to a minute at each stage.
			HttpConnectionParams. setConnectionTimeout(httpParameters, 60000); 
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);  
			// 获取HttpPost对象  
			httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunDeleteCalendar");  
			httpPost.setHeader("Content-Type","application/json; charset=utf-8");
			 //要传给服务器的数据组装json格式
			JSONObject json = new JSONObject();
			   // Both ids are read from the shared School fields at send time, so they must be set
			   // before start() is called.
			   json.put("RID", school.MRID);
			   json.put("CalendarID", school.CID);
			   HttpEntity entity= new StringEntity(json.toString(),"utf8");
			   httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// 通过状态行，判断请求是否成功  
				if (response.getStatusLine().getStatusCode() == 200) {  
							// 获取响应输入流  
							BufferedReader reader = new BufferedReader(  
									new InputStreamReader(response.getEntity()  
											.getContent()));  

							// Lines are joined with no separator; line breaks inside the JSON are
							// whitespace, so parsing is unaffected.
							String s = reader.readLine();
		                    while (s!= null) {  
		                           builder.append(s);  
		                           s = reader.readLine();  
		                    } 
		                     
		                    jsonRoot  = new JSONObject(builder.toString());
		                	  // The reply must carry its payload under "d"; if "d" is missing, a
		                	  // JSONException is thrown and the outer catch sends 100.
		                	  jsonData=jsonRoot.getJSONObject("d");
							readdata();
						
							
				}
				else{
					   		b.putInt("msg", 100);
							msg.setData(b);
							mHandler.sendMessage(msg);	
						} 
			
		  }else{
			    Log.e("API_GetCTitle", "不能联网 ");
			    b.putInt("msg", 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
		  }
		
		}
		catch(Exception e)
		{
		    b.putInt("msg", 100);
		    msg.setData(b);
			mHandler.sendMessage(msg);
		}

	
	 
	 }
	 void readdata(){
		 try{
		    	// Status is compared as the string "0". Any other value gives 100, and a missing
		    	// Status throws into the catch below, which also gives 100.
		    	if (jsonData.getString("Status").toString().equals("0"))
		  		  	  {
		  		  		b.putInt("msg", 10);
				  		msg.setData(b);
				  		mHandler.sendMessage(msg);
		  		  	  }else{
		  		  	  b.putInt("msg", 100);
			  		  	 msg.setData(b);
			  		  	 mHandler.sendMessage(msg);		
		  		  	  }
		 
 }catch(Exception e){
 e.printStackTrace();
 b.putInt("msg", 100);
  msg.setData(b);
  mHandler.sendMessage(msg); 	
 }
  
	 }

}
