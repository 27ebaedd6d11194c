/*
 * Runs on its own thread to fetch a set of feature switches from the school web service, copy them
 * onto the shared School application object, and report the result to the caller's Handler. run()
 * checks connectivity with School.detect and posts a JSON body holding School_2.MRID. It joins the
 * response into builder and passes the "d" object to readdata(). readdata() assigns eleven string
 * fields on School_2 and sends code 111, or sends 101 when Status is not "0" or a key is missing.
 * A non-200 status or any exception in run() also sends 101, and when detect reports no connection
 * run() ends without sending anything.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class API_GetMenuUpdate extends Thread {
	School School_2;
	Context context;
	Handler mHandler;
	Message msg;
	String id;
	String pwd;
	Bundle b;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	/**
	 * Field-level buffer that collects the whole response body for this thread's single run;
	 * readLine drops line breaks, so the lines are joined directly.
	 */
	StringBuilder builder = new StringBuilder();

	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;

	boolean isConnect = false;
	JSONObject jsonObject, jsonObject1, tpjsonObj;

	public API_GetMenuUpdate(Handler h, Context ct) {
		this.context = ct;
		this.mHandler = h;
		// The application context must be a School instance, or this cast throws in the
		// constructor.
		School_2 = (School) context.getApplicationContext();
	}

	@Override
	public void run() {
		// One Message and Bundle per run; whichever branch finishes fills "msg" and sends it.
		msg = mHandler.obtainMessage();
		b = new Bundle();
		try {
			isConnect = School.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				// 60000 ms, so 60 seconds each for connecting and for waiting on socket reads.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);

				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FUNCommonAccessProject");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject json = new JSONObject();
				// The request body is just {"RID": MRID}.
				json.put("RID", School_2.MRID);
				HttpEntity se = new StringEntity(json.toString(), "utf8");
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					String inputLine;
					inputLine = reader.readLine();
					while (inputLine != null) {
						builder.append(inputLine);
						inputLine = reader.readLine();
					}
					Log.e("jsonObject", "" + builder.toString());

					// The reply must be a JSON object with an object under "d"; otherwise a
					// JSONException lands in the catch below and code 101 is sent.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", (int) 101);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			b.putInt("msg", (int) 101);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/*
	 * 解析返回来的数据
	 */
	void readdata() {
		try {
			// getString throws for a missing key. The fields are assigned one at a time, so a key
			// missing partway leaves the earlier School_2 fields already updated before 101 is
			// sent.
			if (jsonObject1.getString("Status").toString().equals("0")) {
				// 赋值感觉属性
				School_2.TongZhiFlag = jsonObject1.getString("TongZhiFlag").toString();// 通知开关
				School_2.DongTaiFlag = jsonObject1.getString("DongTaiFlag").toString();// 动态开关
				School_2.ClassTZFlag = jsonObject1.getString("KeTiFlag").toString();// 课堂通知
				School_2.ClassDTFlag = jsonObject1.getString("CaiDanFlag").toString();// 课堂动态
				School_2.JJTongZhiFlag = jsonObject1.getString("ZuoYeFlag").toString();// 作业通知
				School_2.NurseFlag = jsonObject1.getString("YiShengFlag").toString();// 护士
																					// 医生
				School_2.MenuFlag = jsonObject1.getString("CaiPuFlag").toString();// 菜谱
				School_2.FukuanFlag = jsonObject1.getString("FukuanFlag").toString();// 付款
				School_2.RiliFlag = jsonObject1.getString("RiliFlag").toString();// 日历
				School_2.GonggaoFlag = jsonObject1.getString("GonggaoFlag").toString();// 教学进度
				School_2.FankuiFlag = jsonObject1.getString("FankuiFlag").toString();// 签离
				// 111 is sent only after all eleven assignments succeed.
				b.putInt("msg", (int) 111);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				b.putInt("msg", (int) 101);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", (int) 101);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
