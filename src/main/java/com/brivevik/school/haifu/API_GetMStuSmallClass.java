/*
 * Fetches the class list for the account held in the shared School state and reports the outcome
 * to a Handler, falling back to an on-disk copy when there is no network. Online, run() posts RID
 * to the service, writes the raw reply to a temp file, parses it and hands the "d" object to
 * readdata(). Offline, it reads the cached file and feeds it through the same readdata() path.
 * readdata() fills parallel class arrays on School and, only after a successful online parse,
 * swaps the temp file in as the new cache. Results reach the caller as an int "msg" in one Message
 * shared by run() and readdata().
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

public class API_GetMStuSmallClass extends Thread {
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
	 * oname is where the raw reply lands first; nname is the cache read when offline and replaced
	 * by renaming oname once the reply parses.
	 */
	String oname="data.txttp",nname="data.txt";
	/**
	 * Cache lines are appended to this, so it has to start empty.
	 */
	String readedStr="";
	String datapath="";
	File cacheFile, tempFile;
	/**
	 * Keeps the detect() result so readdata() can tell whether it is working on a fresh download
	 * that should replace the cache.
	 */
	boolean isConnect=false;

	/**
	 * Reads datapath at array_select + 1. Clears ClassNameItem so names from an earlier load don't
	 * stay visible while this thread runs.
	 */
	public API_GetMStuSmallClass(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		school=(School)this.context.getApplicationContext();
		school.ClassNameItem=null;
		datapath=school.datapath.get(school.array_select+1);
	}
	/**
	 * Uses select as the datapath index with no offset, so select 2 gives the same folder as
	 * array_select 1 does in the other constructor.
	 */
	public API_GetMStuSmallClass(Handler mHandler, Context context, int select) {
		this.context = context;
		this.mHandler = mHandler;
		school=(School)this.context.getApplicationContext();
		school.ClassNameItem=null;
		datapath=school.datapath.get(select);
	}

	@Override
	public void run() {
		// Sent as 15 on success, 99 when offline with no cache, and 100 on any other failure.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		cacheFile = new File(datapath+School.datapage, nname);
		tempFile = new File(datapath+School.datapage, oname);
		try {
			Log.e("API_GetMStuSmallClass", "detect");
			isConnect=School.detect(context);
			if (isConnect) {
			httpParameters = new BasicHttpParams();
			// 60000 ms gives 60 seconds each to connect and to wait for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunClassList");
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("RID", school.MRID);
			jsonParams.put("PayID", "");
			StringEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
			httpPost.setEntity(bodyEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
				// Lines are joined with no separator, which JSON tolerates because line breaks are
				// only whitespace between tokens.
				String result = reader.readLine();
				while (result != null) {
					builder.append(result);
					result = reader.readLine();
				}
				if(tempFile.exists()){
					tempFile.delete();
				}
				// Any old temp file was removed first, so the reply is written into an empty file.
				tempFile.createNewFile();
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");
				osw.write(builder.toString());
				osw.close();

				// Parsing happens after the temp write, so a reply that fails to parse reaches the
				// catch (100) and leaves the existing cache untouched.
				rootObject=new JSONObject(builder.toString());
				dataObject=rootObject.getJSONObject("d");
				readdata();
			}else{
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			}else{
				Log.e("API_GetMStuSmallClass", "不能联网 ");
				// With no network the last good reply on disk is used; without it the caller gets
				// 99.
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
					Log.e("API_GetMStuSmallClass", "不exists ");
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

	/**
	 * Runs on this same worker thread, straight after run() has set dataObject.
	 */
	void readdata(){
		Bundle b = new Bundle();
		try {
			// A missing or null "Class" entry reports 100 and leaves the arrays as they were.
			if (!dataObject.isNull("Class")) {
				JSONArray tempObject = dataObject.getJSONArray("Class");
				// Three arrays share one index per class, so index i in each refers to the same
				// entry. An empty "Class" array gives zero-length arrays and still reports 15.
				school.ClassNameItem=new String[tempObject.length()];
				school.ClassIDItem=new String[tempObject.length()];
				school.ClassCountItem1=new String[tempObject.length()];
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					school.ClassNameItem[i]= jo.getString("ClassName");
					school.ClassIDItem[i]= jo.getString("ClassID");
					school.ClassCountItem1[i]= jo.getString("StudentsCount");
				}
				// the freshly downloaded data replaces the cache only once it parsed
				if(isConnect){
					// The old cache is deleted first so the rename to nname has a free target.
					if(cacheFile.exists()){
						cacheFile.delete();
					}
					school.renameSDFile( datapath+School.datapage, oname, nname);
				}
				b.putInt("msg", 15 );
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
