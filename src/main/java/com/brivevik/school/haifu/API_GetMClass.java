/*
 * Fetches the current user's class list on a background thread, stores it in the shared School
 * application object as parallel arrays, and reports the outcome to the caller's Handler as an int
 * under the key msg. When School.detect reports a connection, run posts the user's RID as JSON,
 * writes the raw reply to a temporary file and passes the parsed d object to readdata. Without a
 * connection it parses the last cached file instead. readdata fills the arrays and, only for
 * online data that parsed fully, replaces the cache with the temporary file, so a bad reply never
 * overwrites a good cache. It sends 3 when the list was read, including an empty one, 99 when
 * offline without a cache, and 100 on any failure.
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

public class API_GetMClass extends Thread {
	School school;
	Context context;
	Handler mHandler;
	/**
	 * Obtained once in run and reused by readdata, so readdata must only be called from run after
	 * that point.
	 */
	Message msg;
	/**
	 * Collects the reply body; line breaks are dropped as lines are joined.
	 */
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
	 * Online replies are written to this temporary name first and renamed to nname only after
	 * readdata has parsed them.
	 */
	String oname = "mclass.txttp";
	/**
	 * Cache read when there is no connection; it is replaced only by a successful online fetch.
	 */
	String nname = "mclass.txt";
	String datapath = "";
	String readedStr = "";
	JSONObject jsonObject;
	JSONObject dataObject;
	JSONObject tpjsonObj;
	/**
	 * Set in run and checked again in readdata to decide whether the temporary file is promoted;
	 * offline runs leave the cache untouched.
	 */
	boolean isConnect = false;

	public API_GetMClass(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		// Only these two arrays are cleared here; the other class arrays keep their previous
		// values until readdata reallocates them.
		school.ClassCountItem1 = null;
		school.ClassNameItem = null;
		// Index array_select + 1 picks the data directory; the other constructor takes the index
		// directly.
		datapath = school.datapath.get(school.array_select + 1);
	}

	public API_GetMClass(Handler handler, Context context, int select) {
		this.context = context;
		mHandler = handler;
		school = (School) context.getApplicationContext();
		school.ClassCountItem1 = null;
		school.ClassNameItem = null;
		datapath = school.datapath.get(select);
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		// Both files sit in the same directory, so the rename in readdata stays within it.
		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetMClass", "detect");
			isConnect = School.detect(context);
			if (isConnect) {
				httpParameters = new BasicHttpParams();
				// Connect and socket read timeouts are both 60000 ms, one minute each.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);

				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
				// ForVersion "S" selects the endpoint variant ending in 2; both variants take the
				// same {"RID": ...} body.
				if (school.ForVersion.equals("S")) {
					httpPost = new HttpPost("http://api.schoolapp.example/SchoolService.asmx/FunConnectionPersonList2");
				} else {
					httpPost = new HttpPost("http://api.schoolapp.example/SchoolService.asmx/FunConnectionPersonList");
				}
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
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
					// The temporary file is recreated for each reply, so it holds only this
					// response.
					if (file2.exists()) file2.delete();
					file2.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8");
					osw.write(builder.toString());
					osw.close();
					// If the reply is not JSON or lacks d, the exception goes to the catch below
					// and reports 100, and the temporary file is not promoted.
					jsonObject = new JSONObject(builder.toString());
					dataObject = jsonObject.getJSONObject("d");
					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetMClass", "不能联网 ");
				// Offline with a cache: the file is read as UTF-8, its line breaks are dropped,
				// and it is parsed the same way as an online reply.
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
					Log.e("API_GetMClass", "不exists ");
					// 99 means there is neither a connection nor cached data.
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Network, file or JSON errors raised before readdata end here as 100; readdata
			// catches its own errors.
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns ConnectionModelList into six parallel School arrays indexed by list position, so index
	 * i in every array describes the same class. Needs dataObject and msg to have been set by run.
	 */
	void readdata() {
		
		Log.e("readdata", "readdata==" + dataObject.toString());
		Bundle b = new Bundle();
		try {
			if (!dataObject.isNull("ConnectionModelList")) {
				
				JSONArray tempObject = dataObject.getJSONArray("ConnectionModelList");
				// Every array is sized to the list, so an empty list yields zero-length arrays and
				// still reports 3.
				school.ClassNameItem = new String[tempObject.length()];
				school.ClassIDItem = new String[tempObject.length()];
				school.ClassCountItem1 = new String[tempObject.length()];
				school.ClassCountItem2 = new String[tempObject.length()];
				school.StudentMessageCount = new String[tempObject.length()];
				school.ClassPhotoSmall = new String[tempObject.length()];
				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);
					// A list whose only entry has ID "null" or "0" means no classes. For example,
					// [{ID:"0"}] sets every array to null, still sends 3 and skips promoting the
					// cache. The text "null" is how org.json's getString renders a JSON null.
					if (tempObject.length() == 1
							&& (jo.getString("ID") == null || jo.getString("ID").equals("null") || jo.getString("ID").equals("0"))) {
						school.ClassNameItem = null;
						school.ClassIDItem = null;
						school.ClassCountItem1 = null;
						school.ClassCountItem2 = null;
						school.StudentMessageCount = null;
						school.ClassPhotoSmall = null;
						b.putInt("msg", 3);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return;
					}
					
					// Namecn counts as present only when it is neither "null" nor empty. In that
					// case language_cn picks Namecn for cn and Nameen otherwise; when it is
					// absent, Name is used for both languages. A missing key throws and ends in
					// 100.
					if (jo.getString("Namecn") != null && !jo.getString("Namecn").equals("null") && !jo.getString("Namecn").equals("")) {
						if(context.getString(R.string.language_cn).equals("cn")){
							school.ClassNameItem[i] = jo.getString("Namecn");
						}else {
							school.ClassNameItem[i] = jo.getString("Nameen");
						}
					} else {
						school.ClassNameItem[i] = jo.getString("Name");
					}
					school.ClassIDItem[i] = jo.getString("ID");
					school.ClassCountItem1[i] = jo.getString("type");
					school.ClassCountItem2[i] = jo.getString("IsHaveNews");
					school.StudentMessageCount[i] = jo.getString("MessageCount");
					// A missing or JSON-null SmallPhoto becomes an empty string, so the array has
					// no null slots.
					if (!jo.isNull("SmallPhoto"))
						school.ClassPhotoSmall[i] = jo.getString("SmallPhoto");
					else
						school.ClassPhotoSmall[i] = "";
				}
				// Runs only after every entry parsed, so a reply that threw above never reaches
				// this point. The old cache is deleted before the temporary file is renamed onto
				// its name.
				if (isConnect) {
					if(file.exists()) file.delete();
					school.renameSDFile(datapath + School.datapage, oname, nname);
				}
				b.putInt("msg", 3);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				// A d object without ConnectionModelList reports 100.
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
