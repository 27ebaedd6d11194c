package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class API_CheckUpdate extends Thread{
	Handler mHandler;
	School school;
	Context context;
	public HttpParams httpParameters;
	private HttpClient httpClient;
	private HttpGet httpget;
	
	public API_CheckUpdate(Handler mHandler, Context context){
		this.context=context;
		this.mHandler=mHandler;
		// The application context is cast to School, so the app's Application class must be School
		// or this line throws on the caller's thread.
		school=(School) context.getApplicationContext();
	}
	public void run(){
		// One Message is obtained up front, and each outcome below sends it once, so the handler
		// gets a single reply per run.
		Message msg=mHandler.obtainMessage();
		Bundle data =new Bundle();;
		try{
			Log.e("API_CheckUpdate","detect");
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				
				new ArrayList<>();
				// school.VersionName is appended to the query string as-is to form the Version
				// parameter.
				httpget = new HttpGet("http://school-api.example/SchooleVersionhaifu.ashx?RFrom=A&AppNo=100&Version="+school.VersionName);
				
				HttpResponse httpResponse = httpClient.execute(httpget);
				
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Log.e("strResult",":"+strResult);
					if(strResult.startsWith("http://")){
						school.UpdateUrl=strResult;
						data.putInt("msg", 53);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}else{
						school.UpdateUrl="";
						data.putInt("msg", 54);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}else{
					school.UpdateUrl="";
					data.putInt("msg", 54);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				
			}else{
				Log.e("API_CheckUpdate","不能联网 ");
				data.putInt("msg", 99);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			school.UpdateUrl="";
			data.putInt("msg", 54);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
