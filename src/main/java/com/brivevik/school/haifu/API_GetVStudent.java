/*
 * Downloads the student list of the class in school.ClassID on a background thread and stores
 * names and IDs in the shared School object. run() uses School.detect to choose between two
 * sources. Online, it POSTs RID, ClassID and an empty PayID as JSON and writes the raw reply to a
 * temporary file. Offline, it parses the saved reply file. The top-level "d" object then goes to
 * readdata(), which fills School.StudentName and School.StudentID and, when online, promotes the
 * temporary file. One message reaches the handler per run: 2 on success, 99 offline without a
 * saved file, 100 on errors or a non-200 status.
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

public class API_GetVStudent extends Thread {

	School school;
	JSONObject jsonObject;
	JSONArray jsonArray, jsonArray1;
	SAXParser parser; // SAX解析器
	XMLReader reader; // 聲明一個讀取器
	Bundle bundle;
	Message msg;
	SAXParserFactory factory; // 工廠類
	StringBuilder builder = new StringBuilder();

	String oname = "data.txttp";
	String nname = "data.txt";
	String datapath = "";

	JSONObject dataObject;
	Context context;
	Handler mHandler;

	File file;
	File tempFile;
	JSONObject tpjsonObj;
	String readedStr = "";

	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	boolean isConnect = false;

	/**
	 * Only the data directory is resolved here. MRID and ClassID for the request are read from
	 * School when run() executes, not at construction.
	 */
	public API_GetVStudent(Handler h, Context ct) {
		context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		datapath = school.datapath.get(school.array_select + 1);
	}

	public void run() {
		// The single message and bundle are shared with readdata(), and each path sends this
		// message exactly once.
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		file = new File(datapath + School.datapage, nname);
		tempFile = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetVStudent", "detect");
			isConnect = School.detect(context);

			// 使用網路
			if (isConnect) {
				// 宣告httpParameters
				httpParameters = new BasicHttpParams();
				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				// 设置Socket超时
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				// With the 60000 ms connect and socket timeouts above, a stalled server throws
				// after about a minute and ends in the catch with msg 100.
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunStudentListByClassID");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();

				jsonParams.put("RID", school.MRID);
				jsonParams.put("ClassID", school.ClassID);
				jsonParams.put("PayID", "");

				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
						"utf8");

				httpPost.setEntity(bodyEntity);

				// 正在打開網路
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 解析JSON
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}

					// The reply lands in the temporary file first, so the saved file is only
					// replaced after readdata() has parsed the new reply.
					if (tempFile.exists())
						tempFile.delete();

					tempFile.createNewFile();

					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(tempFile), "utf-8");
					osw.write(builder.toString());
					osw.close();

					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
					readdata();

				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetVStudent", "不能联网 ");
				// Offline fallback: parse the reply saved by the last successful online run.
				if (file.exists()) {

					InputStream in = new BufferedInputStream(
							new FileInputStream(file));
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String temp = "";

					while ((temp = br.readLine()) != null) {
						readedStr += temp;
					}
					
					br.close();
					in.close();
					
					jsonObject = new JSONObject(readedStr);
					dataObject = jsonObject.getJSONObject("d");
					readdata();

				} else {
					Log.e("API_GetVStudent", "不exists ");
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
	 * StudentName[i] gets the entry's Name and StudentID[i] its StudentID, so the two arrays pair
	 * up by index. There is no length check, so an empty StudentList replaces both arrays with
	 * zero-length ones. When the list is null or absent, the previous arrays are kept unchanged.
	 */
	void readdata() {
		try {

			if (!dataObject.isNull("StudentList")) {
				jsonArray = dataObject.getJSONArray("StudentList");
				school.StudentName = new String[jsonArray.length()];
				school.StudentID = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					tpjsonObj = (JSONObject) jsonArray.opt(i);
					school.StudentName[i] = tpjsonObj.getString("Name");
					school.StudentID[i] = tpjsonObj.getString("StudentID");
				}
				// The rename is inside the isNull check. With a null or absent StudentList, the
				// online reply stays only in the temporary file, the earlier saved file remains,
				// and msg 2 is still sent.
				if (isConnect) {
					if (file.exists())
						file.delete();

					school.renameSDFile(datapath + School.datapage, oname,
							nname);
				}
			}

			bundle.putInt("msg", 2);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}
}
