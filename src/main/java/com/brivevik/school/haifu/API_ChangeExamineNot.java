/*
 * Sends an examine decision to the FunPrincipalMessageToExamine web method on a background thread
 * and reports the outcome to the caller's Handler as an int under the key "msg". run checks
 * connectivity, posts the five strings from data as a JSON body, unwraps the "d" object of the
 * reply and passes it to readdata through the jsonObject1 field. readdata turns the server Status
 * into a code: 0 gives 151 and -1 gives 152. A missing network gives 99, and a non-200 reply or
 * any exception gives 100.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_comment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
import org.json.JSONException;
import org.json.JSONObject;

public class API_ChangeExamineNot extends Thread{
	Context context;
	School School_2;
	private HttpClient httpClient;
    public HttpParams httpParameters;
	private HttpPost httpPost;
	StringBuilder builder = new StringBuilder();
	User_comment user_Message;
	Handler mHandler;
	Message msg;
	String[] data;
	JSONObject jsonObject ,jsonObject1;
	/**
	 * data needs at least five entries, or the puts in run throw ArrayIndexOutOfBoundsException,
	 * which is reported as 100. The context's application object must be a School, or the cast
	 * throws here in the caller's thread.
	 */
	public API_ChangeExamineNot(Handler handler, Context context,String[]data) {
		this.context = context;
		mHandler = handler;
		this.data =data;//0.RID//1.FID//2.Status//3.PartentId//4.Reason
		School_2 = (School) context.getApplicationContext();
	}
	public void run(){
		// The one Message obtained here is shared with readdata, which fills and sends this same
		// instance rather than obtaining its own.
		msg = mHandler.obtainMessage();
	    Bundle b = new Bundle();
	    try {
	        Log.e("API_ChangeExamineNot", "detect");
	        if (School.detect(context)) //判斷有無聯接網絡
	        {
	          // A fresh client is built on every run with 60 second connect and read timeouts and
	          // redirects followed.
	          httpParameters = new BasicHttpParams();
	          HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
	          HttpConnectionParams.setSoTimeout(httpParameters, 60000);
	          HttpClientParams.setRedirecting(httpParameters, true);
	          httpClient = new DefaultHttpClient(httpParameters);
	          httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/FunPrincipalMessageToExamine");
	          httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
	          JSONObject jsonParams = new JSONObject();
	          jsonParams.put("RID", data[0]);
	          jsonParams.put("FID", data[1]);
	          jsonParams.put("Status", data[2]);
	          jsonParams.put("PartentId", data[3]);
	          jsonParams.put("Reason", data[4]);
	          System.out.println(jsonParams.toString());
	          HttpEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
	          httpPost.setEntity(bodyEntity);
	          HttpResponse httpResponse = httpClient.execute(httpPost);
	          System.out.println("getStatusCode()=" + httpResponse.getStatusLine().getStatusCode());
	          if (httpResponse.getStatusLine().getStatusCode() == 200)
	          {
	            // The body is joined line by line with the line breaks dropped, which JSON parsing
	            // does not need.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
	            for (String line = reader.readLine(); line != null; line = reader.readLine()){
	              builder.append(line);
	            }
	            // The service wraps its result in a "d" object; if "d" is missing, getJSONObject
	            // throws and the catch below reports 100.
	            jsonObject=new JSONObject(builder.toString());
	            jsonObject1=jsonObject.getJSONObject("d");
	            readdata();
	            return;
	          } else {
	            b.putInt("msg", 100);
	            msg.setData(b);
	            mHandler.sendMessage(msg);
	          }
	        }
	        else
	        {
	          Log.e("API_ChangeExamineNot", "不能联网 ");
	          b.putInt("msg", 99);
	          msg.setData(b);
	          mHandler.sendMessage(msg);
	          return;
	        }
	    }catch (Exception localException){
	        b.putInt("msg", 100);
	        msg.setData(b);
	        mHandler.sendMessage(msg);
	      }
	}
	/**
	 * Status 0 sends 151 and -1 sends 152. Any other value sends nothing, so the handler gets no
	 * reply for that run.
	 */
	public void readdata() throws JSONException {
	    Bundle b = new Bundle();
	    int Status=jsonObject1.getInt("Status");
	    if(Status==0)
	    {
	      b.putInt("msg",151);
	      msg.setData(b);
	      mHandler.sendMessage(msg);
	    }
	    else if(Status==-1){
	        b.putInt("msg", 152);
	        msg.setData(b);
	        mHandler.sendMessage(msg);
	    }
	  }
}
