/*
 * Loads the students of one class for the current payment item on a background thread and stores
 * names, IDs and a per-student flag as parallel arrays on the application object, keeping a disk
 * cache for offline use. Online, run posts RID, ClassID and PayID, saves the raw reply to
 * data.txttp and parses its "d" object. Offline, it parses the cached data.txt instead. readdata
 * fills the arrays, promotes a fresh download to the cache, and sends "msg" 1 on success, 99 when
 * offline with no cache and 100 on failure.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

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

public class API_GetPStudent extends Thread{  
	School School;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	StringBuilder builder = new StringBuilder();
	String oname="data.txttp";
	String nname="data.txt";
	String datapath="";
	String readedStr="";
	 JSONObject jsonObject,jsonObject1,tpjsonObj;
	 JSONArray jsonArray,jsonArray1;
    boolean isConnect=false;
    Handler mHandler; 
    Bundle b;
	 Context context;
	 Message msg;
	 File file,file2;

/**
 * Uses the School.datapath entry after array_select, so array_select 2 reads index 3. Unlike the
 * class loader, this constructor clears nothing on School.
 */
public API_GetPStudent(Handler mHandler,Context mContext) { 
    this.context=mContext;
    this.mHandler = mHandler; 
    School=(School)context.getApplicationContext();
    datapath=School.datapath.get(School.array_select + 1);
  }   
 
public void run() { 
	 // The Message and Bundle are made once and reused by every branch and by readdata.
	 msg= mHandler.obtainMessage() ;
    b = new Bundle();
    file=new File(datapath+School.datapage,nname);            
    file2=new File(datapath+School.datapage,oname);
    try{
   	 Log.e("API_GetPStudent", "detect");
        isConnect= School.detect(context);
        if(isConnect)
        {    
       	  httpParameters = new BasicHttpParams(); 
             HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); 
             HttpConnectionParams.setSoTimeout(httpParameters, 60000);
             HttpClientParams.setRedirecting(httpParameters, true);
             httpClient =new DefaultHttpClient(httpParameters); 
             httpPost = new HttpPost("http://api.schoolservice.example/SchoolService.asmx/FunStudentListByClassID"); 
             httpPost.setHeader("Content-Type","application/json; charset=utf-8");
             JSONObject josn2=new JSONObject();
             josn2.put("RID", School.MRID);
             // ClassID is read from School.PClassID, so that field must hold the chosen class
             // before the thread starts.
             josn2.put("ClassID", School.PClassID);
             josn2.put("PayID", School.PTitleID);
             HttpEntity entity2 = new StringEntity(josn2.toString(),"utf8");
             httpPost.setEntity(entity2);
             HttpResponse response1=httpClient.execute(httpPost); 

        // A reply other than 200 reports 100 and leaves both files untouched.
        if(response1.getStatusLine().getStatusCode()==200)
        {
       	 BufferedReader reader = new BufferedReader(new InputStreamReader(response1.getEntity().getContent())); 
	         String line = reader.readLine();  
	         while (line!= null) {  
	             builder.append(line);  
	            line = reader.readLine();  
	          } 
	         // the response goes to a temp file that replaces the cached copy once parsed
	         if(file2.exists())
	         {
	        	 file2.delete();
	         }
	         file2.createNewFile();
	     	OutputStreamWriter osw=new OutputStreamWriter(new FileOutputStream(file2),"utf-8");
	     	osw.write(builder.toString());
	     	osw.close();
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
       	  Log.e("API_GetPStudent", "不能联网 ");
		      
			 // The offline fallback goes through the same readdata. With isConnect false, no
			 // rename takes place.
			 if(file.exists())
			 {
			

				InputStream instream = new BufferedInputStream(new FileInputStream(file));
		        BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		        String line;
		        while (( line = buffreader.readLine() ) != null) {
		            readedStr += line;
			    }    
		        buffreader.close();
			    instream.close();  
			    jsonObject=new JSONObject(readedStr);
				 jsonObject1 = jsonObject.getJSONObject("d");
				readdata();

			 }
			 else
			 {
				 Log.e("API_GetPStudent", "不exists ");
				 // No connection and no cache file gives 99.
				 b.putInt("msg", 99);
	             msg.setData(b);
	             mHandler.sendMessage(msg);  
			 }
       	  
        }
        }
        catch(Exception e){
       	 // Timeouts, I/O errors, a non-JSON reply or a missing "d" all report 100 here.
       	 b.putInt("msg", 100);
            msg.setData(b);
            mHandler.sendMessage(msg);  
	         }
    }
	 

void readdata()
{
	 try
	 {
		 // A missing or null StudentList gives empty arrays rather than nulls, so receivers see
		 // length 0. This still counts as success and is cached.
		 if(!jsonObject1.isNull("StudentList"))
	     {
			jsonArray=jsonObject1.getJSONArray("StudentList");
			 School.StudentName=new String[jsonArray.length()];
			 School.StudentID=new String[jsonArray.length()];
			 // The three arrays share index i and are assigned before filling, so an entry lacking
			 // a key leaves later slots null or false and the catch reports 100.
			 School.StudentStatus=new boolean[jsonArray.length()];
		      for(int i=0;i<jsonArray.length();i++)
			      {		
			    	  tpjsonObj = (JSONObject) jsonArray.opt(i);
			    	  School.StudentName[i]=tpjsonObj.getString("Name");
			    	  School.StudentID[i]=tpjsonObj.getString("StudentID");
				      // The flag is true only when IsHavePay is exactly the string "0". Any other
				      // value, such as "1", gives false.
				      if(tpjsonObj.getString("IsHavePay").equals("0"))
				      {
				    	  School.StudentStatus[i]=true;
				      }
				      else
				      {
				    	  School.StudentStatus[i]=false;
				      }

			      }
	     }
	     else
	     {
			 School.StudentName=new String[0];
			 School.StudentID=new String[0];
			 School.StudentStatus=new boolean[0];
	     }
	     
		// Promotion runs last, after every entry has parsed, so a reply that fails here never
		// replaces data.txt.
		if(isConnect)
		{
			if(file.exists())
			{
				file.delete();
			}
			School.renameSDFile(datapath+School.datapage,oname,nname);
		}
	     b.putInt("msg", 1);
	     msg.setData(b);
	     mHandler.sendMessage(msg);  

	 }
	catch (Exception e) {
		e.printStackTrace();
		b.putInt("msg", 100);
		msg.setData(b);
		mHandler.sendMessage(msg);  
	 
		}
	}
}
