/*
 * Downloads the student list for the School's current ClassID on a background thread and stores
 * names and IDs in two parallel arrays on the School object. With a connection, run() POSTs RID,
 * ClassID and PayID and saves the body to data.txttp before parsing; offline it parses the saved
 * data.txt instead. Either way readdata() reads "StudentList" from the "d" object, fills
 * School.StudentName and School.StudentID index by index, promotes data.txttp to data.txt after an
 * online fetch, and sends code 1 to the Handler. A missing list or any exception sends 100, and an
 * offline run with no data.txt sends 99.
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

public class API_GetFStudent extends Thread {
	StringBuilder builder = new StringBuilder();
	/**
	 * The same file names and directory scheme as in API_GetFInfo, so both classes read and write
	 * data.txt and data.txttp under the same datapath + School.datapage.
	 */
	String oname = "data.txttp";
	String nname = "data.txt";
	School school;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	JSONObject tpjsonObj;
	JSONObject jsonObject;
	JSONObject jsonObject1;
	Context context;
	Handler mHandler;
	Message msg;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	File file;
	File file2;
	String datapath = "";
	String readedStr = "";
	boolean isConnect = false;

	public API_GetFStudent(Handler _mHandler, Context _context) {
		context = _context;
		mHandler = _mHandler;
		school = (School) context.getApplicationContext();
		// StudentName stays null until readdata() allocates the arrays for a present StudentList.
		school.StudentName = null;
		// Uses the entry one past array_select, for example entry 2 when array_select is 1.
		datapath = school.datapath.get(school.array_select + 1);
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();

		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);

		try {
			Log.e("API_GetFStudent", "detect");

			// Stored so readdata() promotes data.txttp only when this run actually downloaded it.
			isConnect = School.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						60000);
				HttpConnectionParams.setSoTimeout(httpParameters,
						60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://api.school.example/SchoolService.asmx/FunStudentListByClassID");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				jsonParams.put("ClassID", school.ClassID);
				jsonParams.put("PayID", "");
				Log.e("readdata", "readdata==ClassID+" + school.ClassID);
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
						"utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// A non-200 status sends 100 and leaves both cache files as they were.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					String sr = reader.readLine();
					while (sr != null) {
						builder.append(sr);
						sr = reader.readLine();
					}

					// cache the response in a temporary file; it replaces data.txt once parsed
					if (file2.exists())
						file2.delete();
					file2.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(file2), "utf-8");
					osw.write(builder.toString());
					osw.close();

					// The body is written to data.txttp before this parse, so a malformed response
					// leaves that file behind while data.txt keeps the last good list.
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetFStudent", "不能联网 ");
				// Offline, the last promoted list in data.txt is parsed in place of a network
				// response.
				if (file.exists()) {
					InputStream instream = new BufferedInputStream(
							new FileInputStream(file));
					BufferedReader in = new BufferedReader(
							new InputStreamReader(instream, "UTF-8"));
					String tmp = in.readLine();
					while (tmp != null) {
						readedStr = readedStr + tmp;
						tmp = in.readLine();
					}
					in.close();
					instream.close();
					jsonObject = new JSONObject(readedStr);
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
				} else {
					Log.e("API_GetFStudent", "不exists ");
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
			// isNull is true both for a missing key and for a JSON null, and either case sends 100
			// with the School arrays left null.
			if (!jsonObject1.isNull("StudentList")) {
				JSONArray tempObject = jsonObject1.getJSONArray("StudentList");

				Log.e("readdata", "readdata==" + tempObject.length());
				System.out.println("JSONArray=>" + tempObject.toString());
				// Both arrays take the list's length, so a three-entry list gives StudentName and
				// StudentID length 3, with index i describing the same student in each; an empty
				// list gives zero-length arrays and still sends 1.
				school.StudentName = new String[tempObject.length()];
				school.StudentID = new String[tempObject.length()];
				for (int i = 0; i < tempObject.length(); i++) {
					// A non-object entry or a missing Name or StudentID throws mid-loop, leaving
					// later slots null and sending 100 from the catch.
					JSONObject jo = (JSONObject) tempObject.get(i);
					school.StudentName[i] = jo.getString("Name");
					school.StudentID[i] = jo.getString("StudentID");

				}
				// Promotion happens only after every entry was copied, so a list that fails
				// part-way never replaces data.txt.
				if (isConnect) {
					if (file.exists())
						file.delete();
					school.renameSDFile(datapath + School.datapage, oname,
							nname);
				}
				b.putInt("msg", 1);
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
