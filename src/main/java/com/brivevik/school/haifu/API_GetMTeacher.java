/*
 * Fetches a teacher list for the current school record on a background thread and stores it in the
 * shared School application object. When the network check passes, it POSTs a JSON body with the
 * record ID, saves the raw reply to a temporary file, and parses its "d" object. After parsing, it
 * swaps that temporary file in as the cached copy. Offline, it parses the cached file instead.
 * Each path reports back through the caller's Handler with a "msg" int: 14 after parsing, 99 when
 * offline with no cache, and 100 on a bad status or any failure.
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
import org.apache.http.HttpStatus;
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

public class API_GetMTeacher extends Thread {
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	Message msg;
	Bundle bundle;
	// 解析json数据时用到的对象
	JSONObject jsonObject, dataObject;
	JSONArray jsonArray, jsonArray1;
	JSONObject tpjsonObj ;
	// 解析XML用到的对象
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;

	StringBuilder builder=new StringBuilder();
	Context context;
	Handler mHandler;
	School school;
	
	/**
	 * The temporary file receives each fresh download, and only readdata promotes it to the cached
	 * file that the offline path reads.
	 */
	String oname="data.txttp";
	String nname="data.txt";
	File file,tempFile;
	String readedStr="";
	String datapath="";   //数据保存位置
/**
 * Set in run and read again in readdata, where it decides whether the downloaded temporary file
 * replaces the cache.
 */
boolean isConnect=false;	
	/**
	 * Clearing TeacherNameItem leaves it null until new data is parsed. The cache folder is the
	 * entry at array_select+1 of school.datapath, with its ALBUM_PATH prefix swapped for the app's
	 * files directory.
	 */
	public API_GetMTeacher(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		// 获得应用程序的Content,主要是为了读取应用程序中的全局变量
		school = (School) context.getApplicationContext();
		school.TeacherNameItem=null;
		datapath=school.datapath.get(school.array_select+1).replace(school.ALBUM_PATH, context.getFilesDir()+"/");
 		
	}

	/**
	 * Same as the other constructor, except the caller passes the school.datapath index directly.
	 */
	public API_GetMTeacher(Handler mHandler, Context context,int datapats) {
		this.context = context;
		this.mHandler = mHandler;
		// 获得应用程序的Content,主要是为了读取应用程序中的全局变量
		school = (School) context.getApplicationContext();
		school.TeacherNameItem=null;
		datapath=school.datapath.get(datapats).replace(school.ALBUM_PATH, context.getFilesDir()+"/");
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		file=new File(datapath+school.datapage,nname);
		tempFile=new File(datapath+school.datapage,oname);
		// Creates the cache folder so that createNewFile on the temporary file can succeed later.
		tempFile.getParentFile().mkdirs();
		try {
			Log.e("API_GetMTeacher", "detect");
		    isConnect=school.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 60 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://api.example/SchoolService.asmx/FunTeacherList");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				HttpEntity entity = new StringEntity(jsonParams.toString(),
						"utf8");

				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					String s;
					for (s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					// Removes any earlier download before the fresh reply is written.
					if (tempFile.exists()) 
						tempFile.delete();
					tempFile.createNewFile();
					OutputStreamWriter out1 = new OutputStreamWriter(
							new FileOutputStream(tempFile), "utf-8");
					// The raw reply is saved before parsing, so malformed JSON still lands in the
					// temporary file but is never promoted to the cache.
					out1.write(builder.toString());
					out1.close();
					jsonObject = new JSONObject(builder.toString());
					// 取得wcf返回的“d”对象
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				}else 
				{
					bundle.putInt("msg",100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetMTeacher", "不能联网 ");
				if(file.exists())
				{
					InputStream instream = new BufferedInputStream(
							new FileInputStream(file));

					// 构造Reader
					BufferedReader TimeReader = new BufferedReader(
							new InputStreamReader(instream, "UTF-8"));

					// 逐行读取
					while (true) {
						String tmp = TimeReader.readLine();
						if (tmp == null)
							break;
						// Lines are joined without separators, the same way the network path
						// builds its text.
						readedStr += tmp;
					}
					TimeReader.close();
					instream.close();
					
					jsonObject = new JSONObject(readedStr);
					// 取得wcf返回的“d”对象
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				}
				else
				{
					Log.e("API_GetMTeacher", "不exists ");
					bundle.putInt("msg",99);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} // 联网
		} 
		catch (Exception e) {
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
		
	// 读取数据
	void readdata() {
		try {
			// If TeacherModelList is missing or null, the arrays are left untouched, so
			// TeacherNameItem stays null, yet 14 is still sent.
			if(!dataObject.isNull("TeacherModelList"))
			{
			jsonArray = dataObject.getJSONArray("TeacherModelList");
			// The five arrays are parallel. For example, the element at index 2 puts its Name in
			// TeacherNameItem[2] and its ID in TIDItem[2].
			school.TeacherNameItem = new String[jsonArray.length()];
			school.TeacherIDItem = new String[jsonArray.length()];
			school.TeacherPwdItem = new String[jsonArray.length()];
			school.TeacherClassItem = new String[jsonArray.length()];
			school.TIDItem= new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				tpjsonObj = (JSONObject) jsonArray.opt(i);
				// getString throws when a key is absent, which jumps to the catch with 100 and
				// leaves the arrays partly filled.
				school.TIDItem[i] = tpjsonObj.getString("ID");
				school.TeacherNameItem[i] = tpjsonObj.getString("Name");
				school.TeacherIDItem[i] = tpjsonObj.getString("UID");
				school.TeacherPwdItem[i] = tpjsonObj.getString("PWD");
				school.TeacherClassItem[i] = tpjsonObj.getString("ClassCount");
			}
			}
			// The cache is replaced only after an online fetch, so an offline run leaves the
			// cached file as it was.
			if(isConnect)
			{
			if (file.exists()) {
				file.delete();
			}
			school.renameSDFile(datapath+school.datapage, oname, nname);
			}
			bundle.putInt("msg",14);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} // try
		catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
