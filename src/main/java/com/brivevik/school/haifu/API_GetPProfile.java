/*
 * Submits an edit of the signed-in user's profile on a background thread and, once the server
 * accepts it, copies the new values into the application object and the local account table. run
 * maps the caller's String array by position onto the JSON fields, so it needs at least eleven
 * entries, then passes the parsed "d" object to readdata. The handler gets a "msg" int: 1 when
 * Status is "0", 101 otherwise, 99 offline and 100 on any request or parse failure.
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

public class API_GetPProfile extends Thread{
	School School;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	StringBuilder builder = new StringBuilder();

	 JSONObject jsonObject,jsonObject1,tpjsonObj;
     boolean isConnect=false;
     Handler mHandler; 
     private String[] data;
	 Context context;
	 Message msg;

/**
 * Creates the AcountDBHelper that readdata uses for the update. The data array is kept by
 * reference and read again in readdata.
 */
public API_GetPProfile(Handler mHandler,Context mContext,String[] mdata) { 
     this.context=mContext;
     this.mHandler = mHandler; 
     School=(School)context.getApplicationContext();
     School.ClassCountItem1=null;
     School.ClassNameItem=null;
     School.AcountDBHelper=new AcountDBHelper(context);    
     data=mdata;

     }   
 public void run() { 
	 msg= mHandler.obtainMessage() ;
     Bundle b = new Bundle();
     try{
    	 Log.e("API_GetPProfile", "detect");
         isConnect= School.detect(context);
         if(isConnect)
         {         
        	  httpParameters = new BasicHttpParams(); 
              HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); 
              HttpConnectionParams.setSoTimeout(httpParameters, 60000);
              HttpClientParams.setRedirecting(httpParameters, true);
              httpClient =new DefaultHttpClient(httpParameters); 
              httpPost = new HttpPost("http://api.schoolservice.example/SchoolService.asmx/FunUserEdit"); 
              httpPost.setHeader("Content-Type","application/json; charset=utf-8");
      		  // Positions: 0 RID, 1 PictureString, 2 Name, 3 Birthday, 4 BirthType, 5 Gender, 6
      		  // Mobile, 7 Brief, 8 Url, 9 Location, 10 Email. CoverString is always sent empty.
      		  JSONObject josn2=new JSONObject();
      		  josn2.put("RID", data[0]);
      		  josn2.put("PictureString", data[1]);
             josn2.put("Name", data[2]);
      		  josn2.put("Birthday", data[3]);
      		  josn2.put("BirthType", data[4]);
             josn2.put("Gender", data[5]);
      		  josn2.put("Mobile", data[6]);
      		  josn2.put("Brief", data[7]);
             josn2.put("Url", data[8]);
      		  josn2.put("Location", data[9]);
      		  josn2.put("CoverString", "");
             josn2.put("Email", data[10]);
      		  HttpEntity entity2 = new StringEntity(josn2.toString(),"utf8");
      		  httpPost.setEntity(entity2);
              HttpResponse response1=httpClient.execute(httpPost);    
        

         // Any status other than 200 reports 100 and changes nothing locally.
         if(response1.getStatusLine().getStatusCode()==200)
         {
        	 BufferedReader reader = new BufferedReader(new InputStreamReader(response1.getEntity().getContent())); 
        	 String line = reader.readLine();  
	          while (line!= null) {  
	             builder.append(line);  
	          line = reader.readLine();  
	          } 
	         jsonObject=new JSONObject(builder.toString());
			 jsonObject1 = jsonObject.getJSONObject("d");
			 readdata();
		 }
         else
         {
        	 b.putInt("msg", 100);
             msg.setData(b);
             mHandler.sendMessage(msg);  
         }
         }
          else
         {
         	  // There is no cache to fall back on, so having no connection reports 99 at once.
         	  Log.e("API_GetPProfile", "不能联网 ");
     		  b.putInt("msg", 99);
              msg.setData(b);
              mHandler.sendMessage(msg);           	  
         }
         }
         catch(Exception e){
        	 b.putInt("msg", 100);
             msg.setData(b);
             mHandler.sendMessage(msg);  
	         }
     }
	 

 void readdata()
 {
	 try
	 {
		 Bundle b = new Bundle();
		 if(jsonObject1.getString("Status").toString().equals("0"))
		 {
			 // The pending bitmap replaces the shown one only when set. Otherwise the old bitmap
			 // stays even though MPhoto takes data[1].
			 if(School.MTempBitmap!=null)
			 {
				 School.MPhotoBitmap=School.MTempBitmap;
			 }
			 // data[1] fills both MPhotoBig and MPhoto. BirthType (data[4]) is sent but not stored
			 // here.
			 School.MPhotoBig=data[1];
			 School.MPhoto=data[1];
			 School.MName=data[2];
			 School.MBirthday=data[3];
			 School.MGender=data[5];
			 School.MMobile=data[6];
			 School.MBrief=data[7];
			 School.MUrl=data[8];
			 School.MLocation=data[9];
			 School.MEmail=data[10];
				// Only the uaccount column is updated, in the row keyed by School.MID.
				ContentValues values=new ContentValues();
				values.put("uaccount", School.MName);
				School.AcountDBHelper.update(School.MID, values);
			     b.putInt("msg", 1);
			     msg.setData(b);
			     mHandler.sendMessage(msg);  
			     
		 }
		 else
		 {
			 // A rejected edit leaves the server text in School.tpstrmsg for the receiver of 101.
			 // If the reply has no "msg" key, this line throws and 100 is sent instead.
			 School.tpstrmsg=jsonObject1.getString("msg").toString();
			 b.putInt("msg", 101);
		     msg.setData(b);
		     mHandler.sendMessage(msg);  
		 }
	     
	 }
	catch (Exception e) {
		e.printStackTrace();
		Bundle b = new Bundle();
		b.putInt("msg", 100);
		msg.setData(b);
		mHandler.sendMessage(msg);  
		 
		}
	 }
	}
