/*
 * Background thread that fetches the calendar entries for one period string and publishes them as
 * parallel arrays on the shared School object, reporting to the caller's Handler under the key
 * "msg". Online, run saves the reply to a temporary file named after the period, readdata parses
 * it and then promotes it to that period's data file. Offline, the saved data file is parsed
 * instead. Each period string therefore has its own cache file in the chosen storage directory.
 * Codes sent: 11 success, 99 offline with no saved file, 100 any other failure.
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

public class API_GetCTitle extends Thread {
	School school;
	Context context;
	Handler mHandler;
	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	StringBuilder builder = new StringBuilder();
	SAXParserFactory factory;
	SAXParser parser;
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONArray jsonArray;
	JSONArray jsonArray1;
	JSONObject tpjsonObj;
	XMLReader reader;
	String dstr;
	Message msg;
	/**
	 * Shared by run and readdata, so the result code goes into the Bundle and Message created at
	 * the start of run.
	 */
	Bundle b;
    File tempFile;
    File dataFile;
    String oname = "data.txttp";
    String nname = "data.txt";
	String datapath = "";
	String readedStr = "";
	boolean isConnect = false;

	@SuppressWarnings("deprecation")
	public API_GetCTitle(Handler h, Context ct, String datestr) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		dstr = datestr;	
		// Uses the selected storage path directly, while the second constructor adds an offset to
		// it.
		datapath = school.datapath.get(school.array_select);
		
		// Cache names come from the period string: a datestr of S gives S.txttp for the download
		// and S.txt for the saved copy, so different periods never overwrite each other.
		oname = dstr + ".txttp";
		nname = dstr + ".txt";
	}

	@SuppressWarnings("deprecation")
	public API_GetCTitle(Handler h, Context ct, String datestr, int it) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		dstr = datestr;
		// The storage index is array_select plus it; with array_select 2 and it 1 this reads index
		// 3.
		datapath = school.datapath.get(school.array_select+it);
		
		oname = dstr + ".txttp";
		nname = dstr + ".txt";
	}	

	public void run() {
		msg = mHandler.obtainMessage();
		b = new Bundle();
		
		
		dataFile = new File(datapath+School.datapage, nname);
		tempFile = new File(datapath+School.datapage, oname);
		
		try {
			Log.e("API_GetCTitle", "detect");
			isConnect = School.detect(context);
		
			if (isConnect) {
				// 1.創立連線
	
				httpParameters = new BasicHttpParams();
	
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true); // enable
																		// redirecting
				httpClient = new DefaultHttpClient(httpParameters);// 創立HttpClient物件
				// 创建HttpPost对象
				httpPost = new HttpPost("http://service.example/SchoolService.asmx/FunSchoolCalendarList");
				httpPost.setHeader("Content-Type","application/json; charset=utf-8");
	
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// The period string is sent under YYMM, the same value that names the cache files.
				jsonParams.put("YYMM",dstr);
	
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);
	
				HttpResponse httpResponse;
	
				httpResponse = httpClient.execute(httpPost);
	
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
	
					// No charset is given here, so the reply is decoded with the platform default,
					// while the offline path reads the saved copy as UTF-8.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
	
					String strgetJSON = reader.readLine();
	
					while (strgetJSON != null) {
						builder.append(strgetJSON);
						strgetJSON = reader.readLine();
					}
	
					if (tempFile.exists()) {
						tempFile.delete();
					}
	
					// Because the reply is saved before parsing, a malformed reply never replaces
					// the existing data file; readdata promotes the temporary file only after
					// parsing succeeds.
					tempFile.createNewFile();
	
					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(tempFile), "utf-8");
					osw.write(builder.toString());
					osw.close();
	
					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
	
					readdata();
	
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				// 可用網路尚未連接
				Log.e("API_GetCTitle", "不能联网 ");

				// Without a network, the last promoted reply for this period goes through the same
				// readdata path.
				if (dataFile.exists()) {
					InputStream in = null;
					in = new BufferedInputStream(new FileInputStream(dataFile));
					BufferedReader br = new BufferedReader(new InputStreamReader(
							in, "UTF-8"));

					String tmp = null;

					while ((tmp = br.readLine()) != null) {
						readedStr += tmp;
					}

					br.close();
					in.close();					
					
					jsonObject = new JSONObject(readedStr);
					dataObject =jsonObject.getJSONObject("d");
					readdata();

				} else {
					Log.e("API_GetCTitle", "不exists ");

					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}

		} catch (Exception ex) {
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

	void readdata() {
		
		try {
			
			// A null or missing calendarList is not an error here: the five arrays become empty
			// and the result is still success 11.
			if(!dataObject.isNull("calendarList")){
				
				jsonArray = dataObject.getJSONArray("calendarList");
			
				// Parallel arrays: entry i of each holds the fields of list element i. An element
				// that is not a JSON object fails the cast and, like a missing key, ends in code
				// 100 with the arrays partly filled.
				school.CTitleItem  = new String[jsonArray.length()];
				school.CDetailItem = new String[jsonArray.length()];
				school.CDateItem   = new String[jsonArray.length()];
				school.CIDItem = new String[jsonArray.length()];
				school.CItemNew = new String[jsonArray.length()];
							
				for (int i = 0; i < jsonArray.length(); i++) {
					tpjsonObj = (JSONObject) jsonArray.opt(i);					
		
					school.CTitleItem[i]  = tpjsonObj.getString("Event");
					school.CDetailItem[i] = tpjsonObj.getString("Detail");
					school.CDateItem[i]   = tpjsonObj.getString("StartDate");
					school.CIDItem[i] = tpjsonObj.getString("CalendarID");
					school.CItemNew[i] = tpjsonObj.getString("IsHaveNews");
				}		
			} else {
				school.CTitleItem  = new String[0];
				school.CDetailItem = new String[0];
				school.CDateItem   = new String[0];
				school.CIDItem = new String[0];
				school.CItemNew = new String[0];
			}
			
			
			
			
			// Promotion happens even when the list was empty, so an empty reply also replaces the
			// saved copy.
			if (isConnect) {
				if (dataFile.exists()) {
					dataFile.delete();
				}
				
				school.renameSDFile(datapath+School.datapage, oname, nname);
			}
			
			b.putInt("msg", 11);
			msg.setData(b);
			mHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

}
