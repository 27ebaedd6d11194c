/*
 * Fetches the students of one class on a background thread and reports to a Handler as an int
 * under "msg". run posts the stored MRID and ClassID to the student-list service, reads the whole
 * reply, and passes its "d" object to readdata. readdata fills the parallel StudentName and
 * StudentID arrays on the shared School object and sends 2. Unlike the class list, nothing is
 * cached here. Without a connection it sends 99 at once, and an HTTP status other than 200 or any
 * exception sends 100.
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

public class API_GetRStudent extends Thread {
	School school;
	Handler mHandler;
	Context context;
	public HttpParams httpParameters;
	private HttpClient httpClient;
	private HttpPost httpPost;
	StringBuilder builder =new StringBuilder();
	JSONObject jsonObject;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	Bundle bundle;
	Message msg;
	JSONArray jsonArray,jsonArray1;
	JSONObject tpjsonObj,dataObject;
	public API_GetRStudent(Handler handler,Context ct){
		context=ct;
		mHandler=handler;
		school=(School)context.getApplicationContext();
	}
	public void run(){
		  // One Message and Bundle serve the run; each path ends by sending it.
		  msg=mHandler.obtainMessage();
		  bundle=new Bundle();
			try { 
				Log.e("API_GetRStudent","detect");
				if(School.detect(context)){
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
			                60 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);
					httpPost = new HttpPost("http://api.school-service.example/SchoolService.asmx/FunStudentListByClassID");
					httpPost.setHeader("Content-Type",
							"application/json; charset=utf-8");
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("RID", school.MRID);
					// ClassID is read from School when the thread runs, so it must be set before
					// start is called.
					jsonParams.put("ClassID", school.ClassID);
					jsonParams.put("PayID", "");
					HttpEntity entity = new StringEntity(jsonParams.toString(), "utf8");
					httpPost.setEntity(entity);
					HttpResponse httpResponse= httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							BufferedReader in = new BufferedReader(new InputStreamReader(
		                  httpResponse.getEntity().getContent()));
							 String line = in.readLine();
							 // Lines are concatenated without separators, which the JSON parser
							 // does not need.
							 while (line != null) {
								builder.append(line);
								line = in.readLine();
							}
							jsonObject = new JSONObject(builder.toString());
							// The payload sits under "d"; if it is missing, the exception path
							// sends 100.
							dataObject = jsonObject.getJSONObject("d");
							readdata();
						}else {
							//服务器发生错误，直接结束
							bundle.putInt("msg", 100);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
				}else{
					Log.e("API_GetRStudent","不能联网 ");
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
			
			// If StudentList is null or absent, the arrays keep whatever they held before and 2 is
			// still sent.
			if(!dataObject.isNull("StudentList")){
				jsonArray = dataObject.getJSONArray("StudentList");
				school.StudentName=new String[jsonArray.length()];
				school.StudentID=new String[jsonArray.length()];
				// The two arrays share indexes, so StudentName[i] belongs to StudentID[i]. A
				// missing Name or StudentID throws midway, leaves the arrays partly filled and
				// sends 100.
				for (int i = 0; i < jsonArray.length(); i++) {
					tpjsonObj=(JSONObject) jsonArray.opt(i);
					school.StudentName[i]= tpjsonObj.getString("Name");
					school.StudentID[i]=tpjsonObj.getString("StudentID");
				}
			}

			bundle.putInt("msg", 2);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
				
	  }
	
}
