/*
 * Background thread that fetches the list of connection entries for the current RID. It caches the
 * raw JSON reply on storage, fills parallel arrays on the shared School object and reports the
 * outcome to the caller's Handler as an int under the key "msg". When School.detect reports a
 * network, run posts to the service, writes the reply to a temporary file and parses it; otherwise
 * it parses the last saved data file. readdata does the parsing, and only when online and
 * successful does it swap the temporary file in as the new data file. Codes sent: 10 success, 99
 * offline with no saved file, 100 any other failure.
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

public class API_GetCClass extends Thread {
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
	XMLReader reader;
	Message msg;
    File tempFile;
    File dataFile;
    /**
     * Name of the temporary file for a fresh download; it becomes nname only after its contents
     * parse.
     */
    String oname = "data.txttp";
    String nname = "data.txt";
	String datapath = "";
	JSONObject tpjsonObj;
	String readedStr = "";
	boolean isConnect = false;

	@SuppressWarnings("deprecation")
	public API_GetCClass(Handler h, Context ct) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		// These two arrays stay null from construction until readdata stores new ones.
		school.ClassCountItem1 = null;
		school.ClassNameItem = null;
		
		// Takes the storage path after the selected one; for array_select 0 this reads datapath
		// index 1, and an index out of range throws here in the constructor.
		datapath = school.datapath.get(school.array_select+1);
	}

	@SuppressWarnings("deprecation")
	public API_GetCClass(Handler h, Context ct, int select) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		school.ClassCountItem1 = null;
		school.ClassNameItem = null;
		// Uses the caller's index as is, with no offset from array_select.
		datapath = school.datapath.get(select);
	}

	public void run() {
		// One Message is obtained per run and shared with readdata; each path below sends it
		// exactly once.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		// Both files sit in the same directory, so renameSDFile can swap them in place.
		dataFile = new File(datapath+School.datapage, nname);
		tempFile = new File(datapath+School.datapage, oname);

		try {

			Log.e("API_GetCClass", "detect");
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
				httpPost = new HttpPost("http://service.example/SchoolService.asmx/FunConnectionQunPersonList");
				httpPost.setHeader("Content-Type","application/json; charset=utf-8");
	
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);
	
				HttpResponse httpResponse;
				// 2.取得連線並獲取狀態碼
	
				httpResponse = httpClient.execute(httpPost);
				// 3.如果獲取狀態碼正確，獲取getContent
	
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
	
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
	
					// readLine strips line breaks, so the reply lines are joined into one string
					// with nothing between them.
					String strgetJSON = reader.readLine();
	
					while (strgetJSON != null) {
						builder.append(strgetJSON);
						strgetJSON = reader.readLine();
					}
	
					if (tempFile.exists()) {
						tempFile.delete();
					}
	
					// The reply is saved before it is parsed, so a reply that fails to parse
					// leaves the old data file untouched and is reported as 100.
					tempFile.createNewFile();
	
					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(tempFile), "utf-8");
					osw.write(builder.toString());
					osw.close();
		
					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
	
					readdata();
	
				} else {
	
					// Any status other than 200 is reported as code 100, the same as an exception.
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			

			} else {
				// 可用網路尚未連接
				Log.e("API_GetCClass", "不能联网 ");

				// Offline fallback: the last successfully parsed reply is read back as UTF-8, the
				// encoding it was written with.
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
					Log.e("API_GetCClass", "不exists ");

					// Code 99 separates "no network and no saved file" from other failures.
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

	void readdata() {
		Bundle b = new Bundle();
		try {
			// A missing or JSON-null list is reported as failure 100, and this call assigns none
			// of the School arrays.
			if(dataObject.isNull("ConnectionModelList")){
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{													
				
				JSONArray tempObject = dataObject.getJSONArray("ConnectionModelList");
		
				// The five arrays are parallel: index i of each comes from list entry i, so a
				// two-entry list gives five arrays of length 2. A missing key in any entry makes
				// getString throw, which sends 100 after the arrays have already been replaced.
				school.ClassNameItem = new String[tempObject.length()];
				school.ClassIDItem  = new String[tempObject.length()];
				school.ClassCountItem1 = new String[tempObject.length()];
				school.ClassCountItem2 = new String[tempObject.length()];
				school.StudentMessageCount = new String[tempObject.length()];
			
			
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);							
				
					school.ClassNameItem[i] = jo.getString("Name");
					school.ClassIDItem[i] =jo.getString("ID");
					school.ClassCountItem1[i] =jo.getString("type");
					school.ClassCountItem2[i] = jo.getString("IsHaveNews");
					school.StudentMessageCount[i] =jo.getString("MessageCount");
				}
		
				// Only a fresh download replaces the saved file; on the offline path the data file
				// is the source and is kept. The old file is deleted first so its name is free for
				// the rename.
				if(isConnect){
					if (dataFile.exists()) {
						dataFile.delete();
					}
					school.renameSDFile(datapath+School.datapage, oname, nname);
				}
										
				b.putInt("msg", 10);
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
