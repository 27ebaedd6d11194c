/*
 * Fetches, on its own thread, a class's attendance summary for one month. run checks connectivity
 * through the School application object, posts a JSON request, buffers the reply into builder and
 * parses it into jsonResponse, then hands off to readdata. readdata rebuilds the shared
 * school.studendArray from the reply's Items and builds a day-count label. The Handler message
 * taken at the start of run is the one readdata fills, so readdata must only run after run has set
 * it; msg 42 means success, 100 any failure.
 */
package com.brivevik.school.haifu.kindersnips;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.R;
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

/**
 * A Thread subclass: calling start() rather than run() keeps the network call off the caller's
 * thread, and a Thread can be started only once, so builder gathers a single response.
 */
public class API_GetKSStudentStatusInfoByMonth extends Thread { // 获取学生考勤汇报表
	Context context;
	Message msg;
	Handler mHandler;
	School school;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	StringBuilder builder = new StringBuilder();
	JSONObject jsonResponse, monthInfo;
	JSONObject tpjsonObj;
	String readedStr = "";
	boolean isConnect = false;
	String mClassID;
	String year, month;

	public API_GetKSStudentStatusInfoByMonth(Handler h, Context ct,
			String ClassID, String myear, String mmonth) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		mClassID = ClassID;
		year = myear;
		month = mmonth;
	}

	public void run() {
		// Taken once here and reused by readdata, so every outcome below reports through this same
		// Message.
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("GetStudentStatusInfoByMonth", "detect");
			isConnect = school.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Both timeouts are in milliseconds: 60 seconds to connect and 60 seconds of
				// silence while reading.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);

				httpPost = new HttpPost("http://school-api.example/Card/GetStudentStatusInfoByMonth.ashx");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject paramesobj = new JSONObject();
				paramesobj.put("ClassID", mClassID);
				paramesobj.put("Year", year);
				paramesobj.put("Month", month);

				JSONObject parame = new JSONObject();
				// The parameters are wrapped under the method name, giving a body like
				// {"GetStudentStatusInfoByMonth":{"ClassID":..,"Year":..,"Month":..}}.
				parame.put("GetStudentStatusInfoByMonth", paramesobj);

				HttpEntity entity = new StringEntity(parame.toString(), "utf8");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 status reaches parsing; any other status is reported as msg 100, as
				// are a failed connectivity check and any exception thrown here.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					// Lines are joined with no separator, which JSON tolerates because line breaks
					// between tokens are only whitespace.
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
				Log.e("GetStudentStatusInfoByMonth", "不能联网 ");
				Log.e("GetStudentStatusInfoByMonth", "不exists ");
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
	 * Called only from run, after jsonResponse is set; it catches its own exceptions, so a
	 * malformed reply still ends in msg 100 instead of escaping to run.
	 */
	void readdata() {
		Bundle b = new Bundle();
		Log.e("readdata", "readdata==" + jsonResponse.toString());
		try {
			if (!jsonResponse.isNull("GetStudentStatusInfoByMonth")) {
				monthInfo = jsonResponse
						.getJSONObject("GetStudentStatusInfoByMonth");
				// The list is cleared in place rather than replaced, so any other holder of this
				// same list object sees it emptied and refilled.
				if (school.studendArray == null) {
					school.studendArray = new ArrayList<StudentItem>();
				} else {
					school.studendArray.clear();
				}
				if (!monthInfo.isNull("Items")) {
					JSONArray tempObject = monthInfo.getJSONArray("Items");
					Log.e("readdata", "readdata==" + tempObject.length());
					// A missing key or a wrong type in any item throws, which leaves the items
					// read so far in the list and sends msg 100.
					for (int i = 0; i < tempObject.length(); i++) {
						JSONObject jo = (JSONObject) tempObject.get(i);
						StudentItem sItem = new StudentItem();
						sItem.StudentID = jo.getInt("StudentID");
						sItem.StudentName = jo.getString("StudentName");
						sItem.StudentImg = jo.getString("StudentImg");
						// A count is taken as present only when it is non-null and non-empty; then
						// ComeTime is true and ComeDay holds it as text, e.g. 12 gives "12";
						// otherwise the flag is false and the day text is "0".
						if (!jo.isNull("ComeCount")
								&& !jo.getString("ComeCount").equals("")) {
							sItem.ComeTime = true;
							sItem.ComeDay = "" + jo.getInt("ComeCount");
						} else {
							sItem.ComeTime = false;
							sItem.ComeDay = "0";
						}
						if (!jo.isNull("LeaveCount")
								&& !jo.getString("LeaveCount").equals("")) {
							sItem.LeaveTime = true;
							sItem.LeaveDay = "" + jo.getInt("LeaveCount");
						} else {
							sItem.LeaveTime = false;
							sItem.LeaveDay = "0";
						}
						// The three health counts have no fallback, so every item must carry all
						// of them as integers.
						sItem.HealthStatus1Count = ""
								+ jo.getInt("HealthStatus1Count");
						sItem.HealthStatus2Count = ""
								+ jo.getInt("HealthStatus2Count");
						sItem.HealthStatus3Count = ""
								+ jo.getInt("HealthStatus3Count");
						school.studendArray.add(sItem);
					}
				}
            	String dateTiem;
				// The language_cn resource decides the label layout: when it reads "cn" the label
				// comes first with a colon, otherwise the number comes first, so Days 21 yields
				// label:21 or 21label.
				if (context.getString(R.string.language_cn).equals("cn")) {
					dateTiem = context.getString(R.string.ksdaysnumb) + ":"
							+ monthInfo.getString("Days");
				} else {
					dateTiem = monthInfo.getString("Days")
							+ context.getString(R.string.ksdaysnumb);
				}
				// Success code 42 carries the formatted day text under daytext; the student list
				// itself goes back through school.studendArray.
				b.putInt("msg", 42);
				b.putString("daytext", dateTiem);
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
