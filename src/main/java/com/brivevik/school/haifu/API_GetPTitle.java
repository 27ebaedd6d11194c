/*
 * Fetches the payment list for the current RID and fills the parallel Pay*Item arrays on the
 * School application object, then reports the outcome to the Handler as an int under the key
 * "msg". When School.detect reports a connection, run POSTs a JSON request, writes the raw
 * response to a temp file and parses it. readdata then fills the arrays and, for a fresh download,
 * swaps the temp file in as the cached PTitle.txt. Without a connection, the cached file is parsed
 * instead. readdata relies on run having already set jsonObject1, file and isConnect, and each
 * path ends in a single sendMessage on the one Message obtained at the start of run.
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

public class API_GetPTitle extends Thread {
	School school;
	Handler mHandler;
	Context context;
	SAXParser parser;
	SAXParserFactory factory;
	XMLReader reader;
	Message msg;
	Bundle bundle;

	JSONArray jsonArray;
	JSONArray jsonArray1;
	JSONObject jsonObject;
	JSONObject jsonObject1;
	JSONObject tpjsonObj;
	StringBuilder builder = new StringBuilder();
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;


	File file;
	File tempFile;

	String tempName = "PTitle.txttp";
	String dataName = "PTitle.txt";

	String readedStr = "";
	String datapath = "";
	boolean isConnect = false;

	/**
	 * The data directory comes from school.datapath at index array_select+1, so with array_select
	 * 0 the cache lives under datapath.get(1).
	 */
	public API_GetPTitle(Handler handler, Context c) {
		context = c;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		// PayTitleItem is reassigned only in readdata, so it stays null if run fails before
		// reaching it.
		school.PayTitleItem = null;
		datapath = school.datapath.get(school.array_select+1);
	}
	/**
	 * Same setup, but the caller passes the datapath index directly; passing array_select+1
	 * matches the first constructor.
	 */
	public API_GetPTitle(Handler handler, Context c, int select) {
		context = c;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		school.PayTitleItem = null;
		datapath = school.datapath.get(select);
	}
	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();

		// Both files share one directory: the response goes to the .txttp temp file first and is
		// renamed over PTitle.txt only after readdata has parsed it.
		file = new File(datapath + School.datapage, dataName);  
		tempFile = new File(datapath + School.datapage, tempName);  

		try {
			Log.e("API_GetPTitle", "detect");
			isConnect = School.detect(context);
			if(isConnect){
				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are 60000 ms each, so a stalled server fails after
				// about a minute and lands in the catch with msg 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.school-service.example/SchoolService.asmx/FunPaymentList");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				jsonParams.put("Page", "1");
				// Page 1 with PageSize 10000 asks for the whole list in one response, and readdata
				// does no paging.
				jsonParams.put("PageSize", "10000");         
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8"); 
				httpPost.setEntity(bodyEntity);

				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					// readLine drops line breaks, so the lines are joined directly; the JSON still
					// parses because breaks between tokens are only whitespace.
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}

					// A leftover temp file from an earlier run is deleted so that createNewFile
					// starts from an empty file.
					if (tempFile.exists()) {  
						tempFile.delete();  
					}

					tempFile.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");
					osw.write(builder.toString());
					osw.close();

					// The payload sits under the key "d"; getJSONObject throws if it is absent,
					// and the catch below turns that into msg 100.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				}
			} else {

				Log.e("API_GetPTitle", "不能联网 ");
				// Offline, the last cached PTitle.txt is parsed instead, read as UTF-8 to match
				// how the temp file was written.
				if(file.exists()){

					InputStream in = new BufferedInputStream(new FileInputStream(file));
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String tmp = null;

					while ((tmp = br.readLine()) != null) {
						readedStr = readedStr + tmp;
					}

					br.close();
					in.close();

					jsonObject = new JSONObject(readedStr);
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					Log.e("API_GetPTitle", "不exists ");
					// With no connection and no cache the result is msg 99, and PayTitleItem stays
					// null from the constructor.
					bundle.putInt("msg", 99);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fills six parallel arrays on school with one slot per PaymentList entry, so index i in each
	 * describes the same payment; 3 entries give arrays of length 3. getString throws on a missing
	 * key, and the catch then reports msg 100 with the arrays left partly filled.
	 */
	void readdata(){
		Log.e("API_GetPTitle", "" + jsonObject1);
		try {
			if((jsonObject1.isNull("PaymentList") == false)){
				jsonArray = jsonObject1.getJSONArray("PaymentList");
				school.PayStartItem = new String[jsonArray.length()];
				school.PayEndItem = new String[jsonArray.length()];
				school.PayTitleItem = new String[jsonArray.length()];
				school.PayDetailItem = new String[jsonArray.length()];
				school.PayIDItem = new String[jsonArray.length()];
				school.PayItemNew = new String[jsonArray.length()];
				Log.e("API_GetPTitle", "" + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					tpjsonObj = (JSONObject) jsonArray.opt(i);
					school.PayStartItem[i] = tpjsonObj.getString("StartDate");
					school.PayEndItem[i] = tpjsonObj.getString("EndDate");
					// A date read back as the text "null" is blanked, so callers see an empty
					// string instead.
					if(school.PayStartItem[i].equals("null"))
						school.PayStartItem[i] = "";
					if(school.PayEndItem[i].equals("null"))
						school.PayEndItem[i] = "";
					school.PayTitleItem[i] = tpjsonObj.getString("PayMentName");
					school.PayDetailItem[i] = tpjsonObj.getString("Notes");
					school.PayIDItem[i] = tpjsonObj.getString("ID");
					school.PayItemNew[i] = tpjsonObj.getString("IsHaveNews");
				}
			} else {
				// A missing or null PaymentList yields empty arrays rather than null, so readers
				// can rely on length 0.
				school.PayStartItem = new String[0];
				school.PayEndItem = new String[0];
				school.PayTitleItem = new String[0];
				school.PayDetailItem = new String[0];
				school.PayIDItem = new String[0];
				school.PayItemNew = new String[0];
			}
			// Only fresh downloads replace the cache: the old PTitle.txt is deleted first so the
			// rename has a free target. Offline runs leave the cache as it was, and a parse
			// failure before this point keeps the old cache too.
			if(isConnect){
				if (file.exists()) {  
					file.delete();  
				}
				school.renameSDFile(datapath + School.datapage, tempName, dataName );
			}

			// msg 13 goes out only after all arrays are assigned, so the handler can read them
			// right away.
			bundle.putInt("msg", 13);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (Exception e1) {
			e1.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

}
