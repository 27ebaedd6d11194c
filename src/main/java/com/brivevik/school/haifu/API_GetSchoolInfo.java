/*
 * Fetches the school's profile from the FunSchooleInfo web service on a background thread and
 * copies its fields onto the shared School application object. When School.detect reports no
 * network, it uses a cached copy of the last reply instead. run builds the JSON request, writes
 * the raw reply to a temporary file and hands the parsed "d" object to readdata. readdata fills
 * the fields and promotes the temporary file to the cache name only after an online success. Each
 * path ends by sending the one Message obtained at the start of run, whose "msg" int is 20 on
 * success, 99 when offline with no cache, and 100 on any other failure.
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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Thread instances can be started only once, and builder and msg hold per-request state, so each
 * request needs a new instance.
 */
public class API_GetSchoolInfo extends Thread {
	
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	StringBuilder builder = new StringBuilder();
	Handler mHandler;
	School school;
	Context context;
	Message msg;
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONObject tpjsonObj;
	/**
	 * nname is the cache read when offline. It is deleted and replaced via renameSDFile only after
	 * readdata accepts an online reply, so a failed download leaves the previous cache in place.
	 */
	String oname="schoolinfo.txttp";
	String nname="schoolinfo.txt";	
	String datapath="";
	File file;
	File tmpFile;
	String readedStr="";
	/**
	 * Set in run and read by readdata to decide whether the temporary file should replace the
	 * cache; offline reads never change the files.
	 */
	boolean isConnect=false;
	public API_GetSchoolInfo(Handler h,Context ct){
		this.context=ct;
		this.mHandler=h;
		school=((School)context.getApplicationContext());
		// Cache files live in the first entry of school.datapath joined to School.datapage by
		// plain string concatenation, with no separator added.
		datapath=school.datapath.get(0)+School.datapage;
	}
	
	
	public void run() {
		// Obtained once here and reused by readdata, so exactly one sendMessage must happen per
		// run. readdata catches its own exceptions, so run's catch never sends this message a
		// second time.
		msg=mHandler.obtainMessage();
		Bundle b=new Bundle();
		
		file=new File(datapath,nname);
		tmpFile=new File(datapath,oname);
		try{
		//检测网络
		isConnect=School.detect(context);
		if(isConnect){
			
		// Cleared before the request, so a failed fetch leaves these two blank while the other
		// school fields keep their previous values until readdata overwrites them.
		school.SchooleName="";
		school.SchooleDescribe="";
			
		HttpEntity bodyEntity;
		httpParameters = new BasicHttpParams();
		// Both the connect and read timeouts are 1000*60 = 60000 ms, so a stalled server can hold
		// this thread for up to a minute per phase.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 1000*60);
		HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 60);
		HttpClientParams.setRedirecting(httpParameters, true);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://school.example/SchoolService.asmx/FunSchooleInfo");
		httpPost.setHeader("Content-Type", "application/json; charset=utf-8"); 
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("RID", school.MRID);
		jsonParams.put("SchooleID",school.SchoolID);
		bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
		httpPost.setEntity(bodyEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String s=reader.readLine();
				while(s!=null){
				builder.append(s);
				s=reader.readLine();
				}
				// The raw body is saved before it is parsed, so the temporary file may hold a
				// reply that readdata later rejects; it becomes the cache only once readdata
				// succeeds online.
				if(tmpFile.exists())tmpFile.delete();
				tmpFile.createNewFile();
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tmpFile),"utf-8");
				osw.write(builder.toString());
				osw.close();
				jsonObject=new JSONObject(builder.toString());
				// The payload is read from a "d" object; a missing "d" or invalid JSON throws into
				// the catch below and reports 100.
				dataObject=jsonObject.getJSONObject("d");

				readdata();
				
			}else{
				// A non-200 status reports 100 without touching the cache file.
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			Log.e("API_GetFInfo","不能联网 ");
			// Offline fallback: the cached nname file is read as UTF-8, its lines joined without
			// separators, and parsed exactly as a fresh reply would be.
			if(file.exists()){     
					InputStream in = new BufferedInputStream(new FileInputStream(file));
		            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		            String tmp=br.readLine();
		            while(tmp!=null){
		            	readedStr+=tmp;
		            	tmp=br.readLine();
		            }
		            br.close();
		            in.close();
		            jsonObject=new JSONObject(readedStr);
					dataObject=jsonObject.getJSONObject("d");
					readdata();
				}else{
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}

		}
		}catch(Exception e){
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Accepts the reply only when "d".Status equals the string "0"; a missing Status throws and
	 * reports 100. Each listed field that is absent or JSON null becomes "". For example,
	 * {"Status":"0","SchooleFax":null} sets SchooleFax to "" and, with no SchooleName key,
	 * SchooleName to "" as well, then sends 20.
	 */
	void readdata(){
		Bundle b=new Bundle();
		try {
		    
			if(dataObject.getString("Status").equals("0")){
		        if(!dataObject.isNull("SchooleName")){
		        	school.SchooleName=dataObject.getString("SchooleName");
		        }else{
		        	school.SchooleName="";
		        }
		        if(!dataObject.isNull("SchooleAddress")){
		        	school.SchooleAddress=dataObject.getString("SchooleAddress");
		        }else{
		        	school.SchooleAddress="";
		        }
		        if(!dataObject.isNull("SchooleContacts")){
		        	school.SchooleContacts=dataObject.getString("SchooleContacts");
		        }else{
		        	school.SchooleContacts="";
		        }
		        if(!dataObject.isNull("SchooleMobile")){
		        	school.SchooleMobile=dataObject.getString("SchooleMobile");
		        }else{
		        	school.SchooleMobile="";
		        }
		        if(!dataObject.isNull("SchooleFax")){
		        	school.SchooleFax=dataObject.getString("SchooleFax");
		        }else{
		        	school.SchooleFax="";
		        }
		        if(!dataObject.isNull("SchooleEmail")){
		        	school.SchooleEmail=dataObject.getString("SchooleEmail");
		        }else{
		        	school.SchooleEmail="";
		        }
		        if(!dataObject.isNull("SchooleWebSite")){
		        	school.SchooleWebSite=dataObject.getString("SchooleWebSite");
		        }else{
		        	school.SchooleWebSite="";
		        }
		        if(!dataObject.isNull("SchoolePhotoBig")){
		        	school.SchoolePhotoBig=dataObject.getString("SchoolePhotoBig");
		        }else{
		        	school.SchoolePhotoBig="";
		        }
		        if(!dataObject.isNull("SchooleDescribe")){
		        	school.SchooleDescribe=dataObject.getString("SchooleDescribe");
		        }else{
		        	school.SchooleDescribe="";
		        }
				// Only an online success replaces the cache: the old file is deleted first, then
				// the temporary and cache names are passed to renameSDFile.
				if(isConnect){
					 if(file.exists()) file.delete();
					 school.renameSDFile(datapath, oname, nname);
				 }
			b.putInt("msg", 20);
			msg.setData(b);
			mHandler.sendMessage(msg);
			   
			}else{
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	



}
