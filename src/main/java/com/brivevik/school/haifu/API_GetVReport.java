/*
 * Fetches the card headers for school.ClassID from the FunSchoolCardByClass web service, or from a
 * cached reply when offline. It stores their names and IDs as parallel arrays on the shared School
 * object. run posts one request for page 1 with page size 1000, writes the raw reply to a
 * temporary file, and passes the "d" object to readdata. readdata fills VRating_HeaderName and
 * VRating_HeaderID and promotes the temporary file only after an online success. b and msg are
 * fields shared by run and readdata; the result is msg 1 on success, 99 offline without a cache,
 * or 100 on failure.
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

public class API_GetVReport extends Thread {
	
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	StringBuilder builder = new StringBuilder();
	Bundle b;
	Handler mHandler;
	School school;
	Context context;
	Message msg;
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONObject tpjsonObj;
	JSONArray jsonArray;
	JSONArray jsonArray1;
	String readedStr="";
	String oname="data.txttp";
	String nname="data.txt";
	String datapath="";
	File file;
	File tmpFile;
	boolean isConnect=false;
	public API_GetVReport(Handler h,Context ct){
		this.context=ct;
		this.mHandler=h;
		school=((School)context.getApplicationContext());
		// Reset at construction, before the thread starts, so readers see null until a non-empty
		// card list arrives; VRating_HeaderID is not reset here.
		school.VRating_HeaderName=null;
		// Uses the entry after school.array_select, so array_select+1 must be a valid index of
		// school.datapath or construction throws.
		datapath=school.datapath.get(school.array_select+1);
		
	}
	
	
	public void run() {
		msg=mHandler.obtainMessage();
		// A field so that readdata puts its result into the same Bundle that run's error paths
		// use.
		b=new Bundle();
		file=new File(datapath+School.datapage,nname);
		tmpFile=new File(datapath+School.datapage,oname);
		try{
		//检测网络
		Log.e("API_GetVReport","detect");
		isConnect=School.detect(context);
		if(isConnect){
            
		HttpEntity bodyEntity;
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 1000*60);
		HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 60);
		HttpClientParams.setRedirecting(httpParameters, true);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://school.example/SchoolService.asmx/FunSchoolCardByClass");
		httpPost.setHeader("Content-Type", "application/json; charset=utf-8"); 
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("RID", school.MRID);
		jsonParams.put("ClassID", school.ClassID);
		// Only page 1, with up to 1000 cards, is requested; this class never asks for further
		// pages.
		jsonParams.put("Page", "1");
		jsonParams.put("PageSize", "1000");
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
				// The reply is saved before parsing and becomes the cache only if readdata
				// completes while online.
				if(tmpFile.exists())tmpFile.delete();
				tmpFile.createNewFile();
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tmpFile),"utf-8");
				osw.write(builder.toString());
				osw.close();
				jsonObject=new JSONObject(builder.toString());
				dataObject=jsonObject.getJSONObject("d");

				readdata();
				
			}else{
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			Log.e("API_GetVReport","不能联网 ");
			// Offline fallback parses data.txt from the same directory exactly like a fresh reply,
			// with lines joined without separators.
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
					Log.e("API_GetVReport","不exists ");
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
	 * Fills both arrays at the same index from each element's CardName and CardID, so they have
	 * equal length; for example, two cards give two-element arrays. An empty or absent
	 * SchoolCardModelList leaves both arrays as they were and still reports 1. A card lacking
	 * either key throws and reports 100 with the new arrays partly filled.
	 */
	void readdata(){
		try {
		    
			 if(!dataObject.isNull("SchoolCardModelList")){
				 jsonArray=dataObject.getJSONArray("SchoolCardModelList");
			    if(jsonArray!=null)
				   {
				    if(jsonArray.length()>0){
				    school.VRating_HeaderName=new String[jsonArray.length()];
				    school.VRating_HeaderID=new String[jsonArray.length()];
				    for (int i = 0; i < jsonArray.length(); i++) {
						tpjsonObj=(JSONObject)jsonArray.opt(i);
						school.VRating_HeaderName[i]=tpjsonObj.getString("CardName");
						school.VRating_HeaderID[i]=tpjsonObj.getString("CardID");
					  }
				   }
				 }
				 // The cache is replaced only when online and only when the reply contained a
				 // SchoolCardModelList.
				 if(isConnect){
					 if(file.exists()) file.delete();
					 school.renameSDFile(datapath+School.datapage, oname, nname);
				 }
			}

			b.putInt("msg", 1);
			msg.setData(b);
			mHandler.sendMessage(msg);
			
		}catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	


}
