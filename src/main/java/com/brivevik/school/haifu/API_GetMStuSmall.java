/*
 * Downloads the parent accounts for the class in school.ClassID on a background thread and groups
 * them per student into User_Parents objects held in school.StudentParents. The result is reported
 * to the caller's Handler under the key msg. The online path posts RID and ClassID, saves the
 * reply to a temporary file and parses it; the offline path parses the cached file. readdata
 * promotes the temporary file to the cache only after a full online parse. Each reply row is one
 * parent, and getInList finds an existing student entry so that several rows merge into one
 * object. It sends 1 on success, 99 when offline without a cache, and 100 on any failure.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_Parents;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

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

public class API_GetMStuSmall extends Thread {
	School school;
	Context context;
	Handler mHandler;
	/**
	 * Obtained in run and reused by readdata, which must therefore only be called from run.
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
	 * Same temporary and cache names as API_GetMRStudent; the online reply lands under the
	 * temporary name and is renamed once parsed.
	 */
	String oname = "data.txttp";
	String nname = "data.txt";
	String readedStr = "";
	String datapath = "";
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONObject tpjsonObj;
	boolean isConnect = false;
	/**
	 * Caller value that routes a row into parentMUID and parentMPwd; any other Caller fills
	 * parentFUID and parentFPwd.
	 */
	String mother = "妈妈";

	public API_GetMStuSmall(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		// The old list is emptied and then dropped, so StudentParents stays null until readdata
		// builds a new one, and any other holder of the old list sees it empty.
		if (school.StudentParents != null) school.StudentParents.clear();
		school.StudentParents = null;
		// array_select + 1 picks the data directory here; the other constructor uses select
		// directly.
		datapath = school.datapath.get(school.array_select + 1);
	}
	
	public API_GetMStuSmall(Handler handler, Context context, int select) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		if (school.StudentParents != null) school.StudentParents.clear();
		school.StudentParents = null;
		datapath = school.datapath.get(select);
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetMStuSmall", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// 60000 ms both for connecting and for reading.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);

				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.schoolapp.example/SchoolService.asmx/FunPartentByClassID");

				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// ClassID must be set on School before the thread starts, since it is sent with
				// RID.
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
					// Malformed JSON or a missing d throws into the catch below, which reports 100
					// without promoting the file.
					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetMStuSmall", "不能联网 ");
				// Offline: the cache is read as UTF-8 with line breaks dropped and parsed the same
				// way as an online reply.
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
					Log.e("API_GetMStuSmall", "不exists ");
					// 99 is sent only when there is neither a connection nor a cache file.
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
	 * Builds one User_Parents for each distinct pair of trimmed StudentName and StudentID, putting
	 * each row's UID and PWD into the M or the F fields according to its Caller.
	 */
	void readdata() {
		JSONArray tempObject;
		Bundle b = new Bundle();
		try {
			if (!dataObject.isNull("PersionModelList")) {
				System.out.println("PersionModelList==>" + dataObject.getString("PersionModelList"));
				tempObject = dataObject.getJSONArray("PersionModelList");
				// A new list is created on every parse; getInList relies on it being non-null.
				school.StudentParents = new ArrayList<User_Parents>();
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					// The lookup uses the trimmed name, matching what is stored below, so names
					// that differ only in surrounding spaces merge.
					int index = getInList(jo.getString("StudentName").trim(),jo.getString("StudentID"));
					User_Parents tpuser;
					// The first row for a student creates the object and takes StudentName,
					// StudentID and PinYin from it; later rows reuse that object and their PinYin
					// is ignored.
					if(index<0){
						tpuser = new User_Parents();
						tpuser.StudentName = jo.getString("StudentName").trim();
						tpuser.StudentID = jo.getString("StudentID");
						tpuser.PinYin = jo.getString("PinYin");
					}else {
						tpuser = school.StudentParents.get(index);
					}
					// Example: rows (Li, 7, Caller equal to mother, UID a) and (Li, 7, another
					// Caller, UID b) give one entry with parentMUID a and parentFUID b. A second
					// row of the same kind overwrites the first.
					if (mother.equals(jo.getString("Caller"))) {
						tpuser.parentMUID = jo.getString("UID");
						tpuser.parentMPwd = jo.getString("PWD");
					} else {
						tpuser.parentFUID = jo.getString("UID");
						tpuser.parentFPwd = jo.getString("PWD");
					}
					// Added only when new, and only after its account fields are set, so existing
					// entries are not duplicated.
					if(index<0) school.StudentParents.add(tpuser);
				}
				if (isConnect) {
					if(file.exists()) file.delete();
					school.renameSDFile(datapath + School.datapage, oname, nname);
				}
				b.putInt("msg", 1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				// A d without PersionModelList reports 100, and StudentParents stays null.
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any JSON error, including a row missing a key, reports 100; the list may then hold
			// the rows parsed before the error.
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Linear search of school.StudentParents for a matching name and ID, returning the index or
	 * -1. It needs StudentParents to be non-null, so it works only after readdata has created the
	 * list.
	 */
	public int getInList(String name,String id) {
		for (int i = 0; i < school.StudentParents.size(); i++) {
			if (school.StudentParents.get(i).StudentName.equals(name) && school.StudentParents.get(i).StudentID.equals(id)) return i;
		}
		return -1;
	}


}
