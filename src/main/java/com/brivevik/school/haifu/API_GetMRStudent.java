/*
 * Fetches, on a background thread, the latest-contact list for the class in school.ClassID and
 * stores it on School as six parallel arrays keyed by list position. The outcome goes to the
 * caller's Handler under the key msg. The online path posts RID and ClassID and stores the reply
 * in a temporary file; readdata promotes that file to the cache only after it parsed, while the
 * offline path parses the cached file. Success, a missing list, a bad status and any exception all
 * report 1000; only being offline without a cache differs, with 99. The cache uses the same two
 * file names and directory rule as API_GetMStuSmall.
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

public class API_GetMRStudent extends Thread {
	School school;
	Context context;
	Handler mHandler;
	/**
	 * Obtained in run and reused by readdata, which therefore must only be called from run.
	 */
	Message msg;
	StringBuilder builder = new StringBuilder();
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	// 缓存数据用
	File file;
	File file2;
	/**
	 * The online reply goes here first and is renamed to nname only once readdata has parsed it.
	 */
	String oname = "data.txttp";
	String nname = "data.txt";
	String datapath = "";
	String readedStr = "";
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONObject tpjsonObj;
	/**
	 * Read in readdata to decide whether the temporary file replaces the cache.
	 */
	boolean isConnect = false;

	public API_GetMRStudent(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		// Only RStudentID is cleared here; the other R arrays keep their old values until readdata
		// reallocates them.
		school.RStudentID = null;
		System.out.println("School.array_select=" + school.array_select);
		// Index array_select + 1 picks the data directory, unlike the other constructor, which
		// uses select as given.
		datapath = school.datapath.get(school.array_select + 1);
		
	}
	
	public API_GetMRStudent(Handler handler, Context context, int select) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		school.RStudentID = null;
		System.out.println("School.array_select=" + school.array_select);
		datapath = school.datapath.get(select);
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetMRStudent", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// 60000 ms both for connecting and for reading.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);

				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.schoolapp.example/SchoolService.asmx/FunLastConnectionPersonByClassID");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// The body is {"RID": ..., "ClassID": ...}, so ClassID must be set on School
				// before the thread starts.
				jsonParams.put("ClassID", school.ClassID);
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}
					// Recreated for each reply, so the file holds only this response.
					if (file2.exists()) file2.delete();
					file2.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8");
					osw.write(builder.toString());
					osw.close();
					// Malformed JSON or a missing d throws into the catch below, which reports
					// 1000 and leaves the cache untouched.
					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				} else {
					// A non-200 status reports 1000, the same code used on success.
					b.putInt("msg", 1000);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetMRStudent", "不能联网 ");
				// Offline: the cache is read as UTF-8 with line breaks dropped, then parsed the
				// same way as an online reply.
				if (file.exists()) {
					InputStream in = null;
					java.io.BufferedReader br = null;
					in = new BufferedInputStream(new FileInputStream(file));
					br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String tmp;
					while ((tmp = br.readLine()) != null) {
						readedStr += tmp;
					}
					br.close();
					in.close();
					jsonObject = new JSONObject(readedStr);
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				} else {
					Log.e("API_GetMRStudent", "不exists ");
					// 99 is sent only when there is neither a connection nor a cache file.
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			b.putInt("msg", 1000);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fills RStudentName, RStudentID, RStudentNew, RStudentMessageCount, RsmallPhotos and
	 * RStudentLastMessage so that index i in each refers to the same person.
	 */
	void readdata() {
		JSONArray tempObject;
		Bundle b = new Bundle();
		try {
			if (!dataObject.isNull("PersionModelList")) {
				tempObject = dataObject.getJSONArray("PersionModelList");
				// Arrays are sized to the list, so an empty list gives zero-length arrays and
				// still reports 1000.
				school.RStudentName = new String[tempObject.length()];
				school.RStudentID = new String[tempObject.length()];
				school.RStudentNew = new String[tempObject.length()];
				school.RStudentMessageCount = new String[tempObject.length()];
				school.RsmallPhotos = new String[tempObject.length()];
				school.RStudentLastMessage = new String[tempObject.length()];
				
				String Callname = "";
				// The resource language_cn sets the language once for the whole list: cn uses the
				// cn fields and anything else the en fields.
				if(context.getString(R.string.language_cn).equals("cn")){
					Callname = "UserCallcn";
				}else {
					Callname = "UserCallen";
				}
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					String callField = Callname;
					// If the chosen call field is missing or JSON null, Caller is used instead.
					// For example, StudentName Li with UserCallen Mom gives "Li (Mom)".
					if(jo.isNull(callField)){
						callField = "Caller";
					}
					school.RStudentName[i] = jo.getString("StudentName") + " (" + jo.getString(callField)+ ")";
					school.RStudentID[i] = jo.getString("ID");
					school.RStudentNew[i] = jo.getString("IsHaveNews");
					school.RStudentMessageCount[i] = jo.getString("MessageCount");
					school.RsmallPhotos[i] = jo.getString("Photo");
					// The last-message language follows Callname, not callField, so the Caller
					// fallback does not switch it. A missing LastMessagecn or LastMessageen throws
					// and reports 1000.
					if(Callname.equals("UserCallcn")){
						school.RStudentLastMessage[i] = jo.getString("LastMessagecn");
					}else {
						school.RStudentLastMessage[i] = jo.getString("LastMessageen");
					}
				}
				// The old cache is deleted and replaced by the temporary file only for online data
				// that parsed fully.
				if (isConnect) {
					if(file.exists()) file.delete();
					school.renameSDFile(datapath + School.datapage, oname, nname);
				}
				b.putInt("msg", 1000);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				// A missing list also reports 1000, so the handler sees it the same as success,
				// with RStudentID still null from the constructor.
				b.putInt("msg", 1000);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 1000);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

}
