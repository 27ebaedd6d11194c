/*
 * Deletes an article on the server by posting {"RID": school.MRID, "FID": FID} as JSON, then
 * reports the result to the Handler through one Message with an int "msg". The FID is fixed at
 * construction, while RID is read from the shared School when run() executes. run() checks
 * School.detect and uses 60-second timeouts. It concatenates the response lines, takes the "d"
 * object, and passes control to readdata(). Replies are 10 when Status is 0, 99 when detect fails,
 * and 100 on a non-200 status, a non-zero Status, bad JSON or any exception.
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
import org.json.JSONObject;

public class API_DeleteSchooleArticle extends Thread{
	
	Handler mHandler;
	JSONObject jsonObject,tpjsonObj, dataObject;
	StringBuilder builder=new StringBuilder();
	Context context;
	School school;
	public HttpParams httpParameters;
	Message msg;
	private HttpClient httpClient;
	private HttpPost httpPost;
	String FID;
	
	/**
	 * The FID given here is the identifier sent to the server as "FID".
	 */
	public API_DeleteSchooleArticle(Handler mHandler,Context context,String FID){
		this.context=context;
		this.mHandler=mHandler;
		this.school=(School) context.getApplicationContext();
		this.FID=FID;
		System.out.println("删除："+FID);
	}
	public void run(){
		// The Message is created on the worker thread and kept in a field so readdata() can fill
		// and send it later.
		msg=mHandler.obtainMessage();
		Bundle data =new Bundle();;
		try{
			Log.e("API_DeleteSchooleArticle","detect");
			if(School.detect(context)){
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				
				// The Content-Type header set next tells the endpoint to expect a JSON body rather
				// than form fields.
				httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/FunDeleteSchooleArticle");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject obj = new JSONObject();
				obj.put("RID", school.MRID);
				obj.put("FID", FID);
				System.out.println("删除FID+"+FID);
				StringEntity se = new StringEntity(obj.toString(), "utf8");
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				// Non-200 responses skip parsing and report 100 directly.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
					String strline = reader.readLine();
					while (strline != null) {
						builder.append(strline);
						strline = reader.readLine();
					}
					jsonObject = new JSONObject(builder.toString());
					// The server's payload is nested under "d", so a reply without that member
					// counts as a failure (100).
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				}else{
					data.putInt("msg", 100);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				
				
			}else{
				Log.e("API_DeleteSchooleArticle","不能联网 ");
				data.putInt("msg", 99);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			data.putInt("msg", 100);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * For example, d = {"Status":0} sends 10 with no other Bundle entries; any other Status value
	 * sends 100, and a missing Status throws and also sends 100.
	 */
	void readdata(){
		Bundle data =new Bundle();;
		try{
			int Status=dataObject.getInt("Status");
			if(Status==0){
				data.putInt("msg", 10);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}else{
				data.putInt("msg", 100);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			data.putInt("msg", 100);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
