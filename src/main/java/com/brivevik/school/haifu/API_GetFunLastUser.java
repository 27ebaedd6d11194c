/*
 * Fetches the list of connected persons for the current user, from the web service or from a
 * cached copy on storage, and publishes it into parallel arrays on the application object. run()
 * picks the source. When School.detect reports a connection, it POSTs the request, saves the raw
 * reply to a temporary file and parses it; otherwise it parses the cache file. Both routes hand
 * the parsed "d" object to readdata(), which fills the arrays, promotes the temporary file after
 * an online fetch and signals the Handler. The caller learns the outcome only through the integer
 * under "msg" in the message's Bundle.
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

public class API_GetFunLastUser extends Thread {

	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	Context context;
	Handler mHandler;
	StringBuilder builder = new StringBuilder();
	JSONObject tpjsonObj, jsonObject, jsonObject1;
	School School_2;
	Message msg;
	String readedStr = "";
	File file, file2;
	String Language;
	/**
	 * Temporary name for a freshly downloaded reply; it becomes the cache only after readdata
	 * parses it.
	 */
	String oname = "funlast.txttp";
	/**
	 * Cache file read when offline, and replaced by the temporary file after each successful
	 * online parse.
	 */
	String nname = "funlast.txt";
	String datapath = "";
	/**
	 * Set by run() and read in readdata() to decide whether there is a temporary file to promote.
	 */
	boolean isConnect = false;

	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;

	public API_GetFunLastUser(Handler handler, Context cn, int sta,
			String Language) {
		context = cn;
		mHandler = handler;
		School_2 = (School) context.getApplicationContext();
		// Cleared so that readers of RStudentID see null until readdata() fills it for this
		// request.
		School_2.RStudentID = null;
		datapath = School_2.datapath.get(sta);
		this.Language = Language;
	}

	public API_GetFunLastUser(Handler handler, Context cn, String Language) {
		context = cn;
		mHandler = handler;
		School_2 = (School) context.getApplicationContext();
		School_2.RStudentID = null;
		// Selects the data path one past the current selection; for example, array_select 0 uses
		// datapath entry 1.
		datapath = School_2.datapath.get(School_2.array_select + 1);
		this.Language = Language;

	}

	@Override
	public void run() {

		// A single Message is obtained here and sent once, on whichever path finishes, whether in
		// run() or in readdata().
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetFunLastUser", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are 60000 ms, one minute each.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				// Defining the HttpClientParams
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost(
						"http://school-service.example/SchoolService.asmx/FunLastConnectionPersonByUser");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");
				JSONObject data = new JSONObject();
				data.put("RID", School_2.MRID);
				data.put("Language", Language);
				HttpEntity entity = new StringEntity(data.toString(), "utf8");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String line = "";
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					// Lines are joined without their breaks; the JSON parser is unaffected as long
					// as no break falls inside a string value.
					line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					// The raw reply goes to the temporary file first, so a reply that fails to
					// parse never overwrites the existing cache.
					if (file2.exists()) {
						file2.delete();
					}
					file2.createNewFile();
					OutputStreamWriter writer = new OutputStreamWriter(
							new FileOutputStream(file2), "utf-8");
					writer.write(builder.toString());
					writer.close();
					jsonObject = new JSONObject(builder.toString());
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
					return;
				} else {
					// A non-200 reply reports 1000, the same code used by every other outcome
					// except the missing-cache case below.
					b.putInt("msg", 1000);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}

			}

			else {
				Log.e("API_GetFunLastUser", "不能联网 ");
				// 不能连上网
				if (file.exists()) {
					InputStream in = new BufferedInputStream(
							new FileInputStream(file));

					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String tmp;
					while ((tmp = br.readLine()) != null)
						readedStr += tmp;
					br.close();
					in.close();

					jsonObject = new JSONObject(readedStr);
					jsonObject1 = jsonObject.getJSONObject("d");
					readdata();
					return;

				} else {
					Log.e("API_GetFunLastUser", "不exists ");
					// Being offline with no cache file is the only outcome that reports 99.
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
	 * Requires jsonObject1 to be set by run(). It sizes all six arrays to the list length, so
	 * index i describes the same person in each.
	 */
	void readdata() {
		Bundle b = new Bundle();
		try {
			if (!jsonObject1.isNull("PersionModelList")) {
				System.out.println("PersionModelList:" + jsonObject1);
				JSONArray tempObject = jsonObject1
						.getJSONArray("PersionModelList");
				School_2.RStudentName = new String[tempObject.length()];
				School_2.RStudentID = new String[tempObject.length()];
				School_2.RStudentNew = new String[tempObject.length()];
				School_2.RStudentMessageCount = new String[tempObject.length()];
				School_2.RsmallPhotos = new String[tempObject.length()];
				School_2.RStudentLastMessage = new String[tempObject.length()];

				// Display name: student name followed by the caller in parentheses
				String Callname;
				// Picks the caller field by the app's language resource, falling back per entry to
				// "Caller" when that field is null; for example, StudentName "Amy" with Caller
				// "Mother" gives "Amy (Mother)".
				if (context.getString(R.string.language_cn).equals("cn"))
					Callname = "UserCallcn";
				else
					Callname = "UserCallen";

				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					String callField = Callname;
					if (jo.isNull(callField))
						callField = "Caller";
					// getString throws when a key is absent, which jumps to the catch with the
					// arrays only partly filled.
					School_2.RStudentName[i] = jo.getString("StudentName")
							+ " (" + jo.getString(callField) + ")";
					School_2.RStudentID[i] = jo.getString("ID");
					School_2.RStudentNew[i] = jo.getString("IsHaveNews");
					School_2.RStudentMessageCount[i] = jo
							.getString("MessageCount");
					School_2.RsmallPhotos[i] = jo.getString("Photo");

					// Order of preference: the cn text under a cn resource, the en text under an
					// en resource, then the generic LastMessage unless it reads as the text
					// "null", and otherwise an empty string.
					if (!jo.isNull("LastMessagecn")
							&& context.getString(R.string.language_cn).equals(
									"cn"))
						School_2.RStudentLastMessage[i] = jo
								.getString("LastMessagecn");
					else if (!jo.isNull("LastMessageen")
							&& context.getString(R.string.language_cn).equals(
									"en"))
						School_2.RStudentLastMessage[i] = jo
								.getString("LastMessageen");
					else if (jo.getString("LastMessage") != null
							&& !jo.getString("LastMessage").equals("null"))
						School_2.RStudentLastMessage[i] = jo
								.getString("LastMessage");
					else
						School_2.RStudentLastMessage[i] = "";
				}
				// Only an online fetch leaves a temporary file; the old cache is deleted and
				// renameSDFile is asked to give the temporary file the cache name.
				if (isConnect) {
					if (file.exists())
						file.delete();
					School_2.renameSDFile(datapath + School.datapage, oname,
							nname);
				}
				b.putInt("msg", 1000);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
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
