/*
 * Changes the user's password by posting RID and the new password to the FunUserChangePassword web
 * method on a background thread. run sends the request, unwraps the reply's "d" object into
 * jsonObject1 and calls readdata. When the server Status is "0", readdata also writes the new
 * password into the local account database before reporting 1. The handler receives 99 with no
 * network, and 100 for a non-200 reply, any other Status or any exception.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class API_ChangePWD extends Thread{
	Context context;
	School School_2;
	private HttpClient httpClient;
    public HttpParams httpParameters;
	private HttpPost httpPost;
	JSONObject tpjsonObj;
	SAXParser parser;
	SAXParserFactory factory;
	XMLReader reader;
	StringBuilder builder = new StringBuilder();
	JSONObject jsonObject ,jsonObject1;
	Handler mHandler;
	Message msg;
	Bundle b;
	String pwd;
	
	/**
	 * item is the new password in plain form, kept in pwd for both the request and the local
	 * update.
	 */
	public API_ChangePWD(Handler handler, Context context,String item) {
		this.context = context;
		mHandler = handler;
		pwd=item;
		School_2 = (School) context.getApplicationContext();
		// Each construction replaces the application's shared AcountDBHelper with a new one, and
		// readdata updates through that helper.
		School_2.AcountDBHelper = new AcountDBHelper(context);
	}
	public void run(){
		msg = mHandler.obtainMessage();
		b = new Bundle();
		try {
			Log.e("API_ChangePWD", "detect");
	        if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 
				60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 
				60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/FunUserChangePassword");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				// The server is addressed by MRID, while the local row is updated by MID in
				// readdata.
				jsonParams.put("RID",School_2.MRID);
				jsonParams.put("PWD",pwd);
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
	            if(httpResponse.getStatusLine().getStatusCode() == 200){
	                BufferedReader reader = new BufferedReader(new 
	                		InputStreamReader(
	                				httpResponse.getEntity().getContent()));
                    String line = reader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    // A reply without a "d" object throws here and is reported as 100.
                    jsonObject=new JSONObject(builder.toString());
                    jsonObject1=jsonObject.getJSONObject("d");
                    readdata();
                    return;
	            }else{
	            	b.putInt("msg",100);
	    			msg.setData(b);
	    			mHandler.sendMessage(msg);
	            }
			}else{
				Log.e("API_ChangePWD","不能联网 ");
				b.putInt("msg",99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			b.putInt("msg",100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Status is read as a string, so a numeric 0 also compares equal to "0".
	 */
	void readdata(){
		try {
			String Status=jsonObject1.getString("Status").toString();
			if(Status.equals("0")){
				// The local password changes only after the server confirms. If the update throws,
				// the catch reports 100 even though the server has already accepted the change.
				ContentValues cv= new ContentValues();
				cv.put("pwd", pwd);
				School_2.AcountDBHelper.update(School_2.MID, cv);
				b.putInt("msg",1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{
				b.putInt("msg",100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg",100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
