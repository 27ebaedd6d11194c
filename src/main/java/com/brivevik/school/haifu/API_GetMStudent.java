/*
 * Loads the students of the class in School.ClassID for the current RID, with the same
 * online-then-cache pattern as the class list loader. Online, run() posts RID and ClassID, saves
 * the raw reply to a temp file and parses its "d" object. Offline, it parses the cached file
 * instead. readdata() fills five parallel student arrays on School, choosing the caller label by
 * app language, and promotes the temp file to cache only after a successful online parse. The
 * caller gets 1 for success, 99 when offline without a cache, or 100.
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

public class API_GetMStudent extends Thread {
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;

	StringBuilder builder=new StringBuilder();
	SAXParserFactory	factory;
	SAXParser parser;
	XMLReader reader;
	JSONObject rootObject, dataObject, tpjsonObj;
	Context context;
	Handler mHandler;
	School school;
	Message msg;
	/**
	 * The reply is first written under oname, then renamed to nname, which is the copy used
	 * offline.
	 */
	String oname="mstudent.txttp",nname="mstudent.txt";
	String datapath="";
	String readedStr="";
	File cacheFile, tempFile;
	boolean isConnect=false;

	public API_GetMStudent(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		school=(School)this.context.getApplicationContext();
		// StudentID is cleared at construction so an earlier class's IDs don't linger while this
		// load runs.
		school.StudentID=null;
		datapath=school.datapath.get(school.array_select+1);
	}
	/**
	 * The select argument indexes datapath directly, whereas the other constructor adds one to
	 * array_select.
	 */
	public API_GetMStudent(Handler mHandler, Context context, int select) {
		this.context = context;
		this.mHandler = mHandler;
		school=(School)this.context.getApplicationContext();
		school.StudentID=null;
		datapath=school.datapath.get(select);
	}

	@Override
	public void run() {
		// A single Message carries the result from whichever path finishes: run() itself or
		// readdata().
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		cacheFile = new File(datapath+School.datapage, nname);
		tempFile = new File(datapath+School.datapage, oname);
		try {
			Log.e("API_GetMStudent", "detect");
			isConnect=School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunPersonByClassID");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// ClassID is read from School at send time, so it must already hold the chosen
				// class.
				jsonParams.put("ClassID", school.ClassID);
				StringEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
					String result = reader.readLine();
					while (result != null) {
						builder.append(result);
						result = reader.readLine();
					}
					if(tempFile.exists()){
						tempFile.delete();
					}
					// The old temp file was deleted first, so this write never appends to a
					// previous reply.
					tempFile.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");
					osw.write(builder.toString());
					osw.close();

					// If parsing throws, the catch reports 100 and the cache file stays as it was.
					rootObject=new JSONObject(builder.toString());
					dataObject=rootObject.getJSONObject("d");
					readdata();
				}else{
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}else{
				Log.e("API_GetMStudent", "不能联网 ");
				// Offline with a cache present, the file's lines are concatenated into readedStr
				// and parsed like a live reply.
				if(cacheFile.exists()){
					InputStream inputStream = new BufferedInputStream(new FileInputStream(cacheFile));
					BufferedReader br = new BufferedReader(new InputStreamReader (inputStream, "UTF-8"));
					while (true){
						String tmp = br.readLine();
						if (tmp==null) {
							break;
						}else{
							readedStr=readedStr+tmp;
						}
					}
					br.close();
					inputStream.close();
					rootObject=new JSONObject(readedStr);
					dataObject=rootObject.getJSONObject("d");
					readdata();
				}else{
					Log.e("API_GetMStudent", "不exists ");
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	void readdata(){
		Bundle b = new Bundle();
		try {
			// The key is read exactly as spelled here. If it is null or absent, readdata() reports
			// 100.
			if (!dataObject.isNull("PersionModelList")) {
				JSONArray tempObject = dataObject.getJSONArray("PersionModelList");
				// Five arrays share one index per student, all sized to the reply's list length.
				school.StudentName=new String[tempObject.length()];
				school.StudentID=new String[tempObject.length()];
				school.StudentNew=new String[tempObject.length()];
				school.StudentMessageCount=new String[tempObject.length()];
				school.smallPhotos=new String[tempObject.length()];
				String  Callname;
				// If the language_cn resource equals "cn", labels come from UserCallcn, otherwise
				// from UserCallen.
				if(context.getString(R.string.language_cn).equals("cn")){
				Callname="UserCallcn";
				}else{
				Callname="UserCallen";
				}
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					// Reset for each entry so a fallback to "Caller" for one student doesn't carry
					// over to the next.
					String callField = Callname;
					if(jo.isNull(callField)){
						callField="Caller";
					}
					// For example, StudentName "Amy" with UserCallen "Mother" gives "Amy
					// (Mother)". If that entry also lacks "Caller", getString throws and the whole
					// load reports 100.
					school.StudentName[i]= jo.getString("StudentName")+" ("+jo.getString(callField)+")";
					school.StudentID[i]= jo.getString("ID");
					school.StudentNew[i]= jo.getString("IsHaveNews");
					school.StudentMessageCount[i]= jo.getString("MessageCount");
					school.smallPhotos[i]= jo.getString("Photo");
				}
				// the freshly downloaded data replaces the cache only once it parsed
				if(isConnect){
					if(cacheFile.exists()){
						cacheFile.delete();
					}
					school.renameSDFile( datapath+School.datapage, oname, nname);
				}
				// 1 marks a successful load. This branch is reached both online and offline.
				b.putInt("msg", 1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
