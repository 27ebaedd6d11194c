/*
 * Fetches, on its own thread, the come, leave and health state of each student in one class,
 * identified by classID together with the School object's MRID. run posts the request, reads the
 * reply into jsonResponse and calls readdata, which replaces school.studendArray with one
 * StudentItem per entry of the GetStudentThreeStatus array. Results go back through the single
 * Handler message taken in run: 30 on success, 100 on any failure.
 */
package com.brivevik.school.haifu.kindersnips;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.School;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class API_GetKSStudentThreeStatus extends Thread { 
	Context context;
	Message msg;
	Handler mHandler;
	School school;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	StringBuilder builder = new StringBuilder();
	JSONObject jsonResponse,jsonObject1;
	JSONObject tpjsonObj;
	String readedStr = "";
	boolean isConnect = false;
	String classID;
	/**
	 * The School application object is looked up here, so ct must belong to an app whose
	 * application class is School, or the cast fails.
	 */
	public API_GetKSStudentThreeStatus(Handler h, Context ct,String classid) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		classID = classid;
	}

	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_GetKSStudentThreeStatus", "detect");
			isConnect = school.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);

				httpPost = new HttpPost("http://school-api.example/Card/GetStudentThreeStatus.ashx");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject paramesobj = new JSONObject();
				// RID comes from shared application state rather than the constructor, so its
				// value is read at the moment the thread runs.
				paramesobj.put("RID", school.MRID);
				paramesobj.put("ClassID", classID);
				
				JSONObject parame = new JSONObject();
				parame.put("GetStudentThreeStatus", paramesobj);
				Log.e("readdata", ""+parame.toString());
				HttpEntity entity = new StringEntity(parame.toString(), "utf8");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Non-200 replies skip parsing and report 100, as do a connectivity failure and
				// any exception in this block.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					String line = rd.readLine();
					while (line != null) {
						builder.append(line);
						line = rd.readLine();
					}
					jsonResponse = new JSONObject(builder.toString());
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetFClass", "不能联网 ");
				Log.e("API_GetFClass", "不exists ");
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	
	
	/**
	 * Expects GetStudentThreeStatus to be an array at the top level of the reply; a null or
	 * missing key gives 100, and a non-array value throws into the catch, which also sends 100.
	 */
	void readdata() {
		Bundle b = new Bundle();		
		try {			
			if (!jsonResponse.isNull("GetStudentThreeStatus")) {				
				JSONArray tempObject = jsonResponse.getJSONArray("GetStudentThreeStatus");
				Log.e("readdata", "readdata=="+tempObject.length());
				System.out.println("JSONArray=>" + tempObject.toString());
				// A fresh list replaces the shared one, so a list reference held elsewhere keeps
				// its old contents; it is assigned before the loop, so a failing item leaves a
				// partly filled list in place.
				school.studendArray = new ArrayList<StudentItem>();
				for(int i=0;i<tempObject.length();i++){
					JSONObject jo = (JSONObject) tempObject.get(i);
					StudentItem sItem = new StudentItem();
					sItem.StudentID = jo.getInt("StudentID");
					sItem.StudentName = jo.getString("StudentName");
					sItem.StudentImg = jo.getString("StudentImg");
					sItem.Remark = jo.getString("Remark");
					// Unlike the monthly report, ComeTime and LeaveTime arrive here as booleans
					// and every field is required; any absent one aborts with 100.
					sItem.ComeTime = jo.getBoolean("ComeTime");
					sItem.LeaveTime = jo.getBoolean("LeaveTime");
					sItem.HealthStatus = jo.getInt("HealthStatus");
					school.studendArray.add(sItem);
				}
				// Code 30 signals success; callers read the students from school.studendArray.
				b.putInt("msg", 30);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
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
