/*
 * Fetches the person list for the selected class on a background thread and stores it in the
 * shared School object as three parallel arrays. When School.detect reports a connection, run
 * POSTs RID and ClassID as JSON, writes the raw reply to a temporary file and parses its "d"
 * object; offline, it parses the last cached copy instead. readdata then fills the arrays and,
 * only after an online parse succeeds, promotes the temporary file to the cache. The handler gets
 * a Message whose "msg" int is 1 on success, 99 when offline with no cache, and 100 on any
 * failure.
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

public class API_GetPerson extends Thread {

	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;

	JSONObject jsonObject;
	JSONObject jsonObject1;

	JSONObject tpjsonObj;

	StringBuilder builder = new StringBuilder();
	SAXParserFactory factory;

	Message msg;

	SAXParser parser;

	School school;
	Context context;

	XMLReader reader;
	Handler mHandler;

	File file, file2;

	String readedStr = "", oname = "person.txttp", nname = "person.txt";
	String datapath = "";
	boolean isConnect = false;

	public API_GetPerson(Handler h, Context ct) {
		this.context = ct;
		mHandler = h;
		school = (School) this.context.getApplicationContext();
		// Until readdata reaches the list parsing, StudentID stays null, so every failure before
		// that point leaves it null.
		school.StudentID = null;
		// Index array_select + 1 is used here, whereas API_GetPhizList uses array_select; the
		// entry is the directory prefix for both cache files below.
		datapath = school.datapath.get(school.array_select + 1);
	}

	public void run() {

		msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();

		// person.txt is the cache read when offline; person.txttp takes each fresh download and is
		// renamed over person.txt only after readdata parses it, so an unparsable reply never
		// replaces a working cache.
		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetPerson", "detect");
			isConnect = this.school.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are each 60000 ms, so a stalled server can hold this
				// thread about a minute per phase before the catch sends 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				this.httpClient = new DefaultHttpClient(httpParameters);
				this.httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/FunPersonsByClassID");
				this.httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				jsonParams.put("ClassID", school.chatID);

				StringEntity stringentity = new StringEntity(jsonParams.toString(), "utf8");
				this.httpPost.setEntity(stringentity);

				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					// readLine drops line breaks, so the body is stored and parsed with its lines
					// joined.
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}

					// cache the response in a temp file; readdata() renames it to the real cache file
					if (file2.exists()) {
						file2.delete();
					}

					file2.createNewFile();
					OutputStreamWriter outw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8");
					outw.write(builder.toString());
					outw.close();

					// A reply with no "d" object throws here, sending 100 and leaving person.txttp
					// unpromoted.
					this.jsonObject = new JSONObject(builder.toString());
					this.jsonObject1 = this.jsonObject.getJSONObject("d");
					readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					this.mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetPerson", "不能联网 ");
				// Offline, the cached file is parsed exactly like a live reply; isConnect stays
				// false, so readdata leaves the files alone.
				if (file.exists()) {

					InputStream in = new BufferedInputStream(new FileInputStream(file));
					BufferedReader bin = new BufferedReader(new InputStreamReader(in, "UTF-8"));

					String tmp = null;
					while (true) {
						tmp = bin.readLine();
						if (tmp == null) {
							break;
						}
						readedStr += tmp;
					}

					bin.close();
					in.close();

					this.jsonObject = new JSONObject(readedStr);
					this.jsonObject1 = this.jsonObject.getJSONObject("d");

					readdata();

				} else {
					Log.e("API_GetPerson", "不exists ");
					bundle.putInt("msg", 99);
					msg.setData(bundle);
					this.mHandler.sendMessage(msg);

				}
			}

		} catch (Exception e) {

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);
		}

	}

	void readdata() {
		Bundle bundle = new Bundle();
		try {
			if (!this.jsonObject1.isNull("PersionModelList")) {
				String Callname = "";
				JSONArray tempObject = this.jsonObject1.getJSONArray("PersionModelList");
				// The three arrays share one length and index, so slot i of each describes the
				// same entry; an exception partway through leaves the later slots null.
				school.StudentName = new String[tempObject.length()];
				school.StudentID = new String[tempObject.length()];
				school.smallPhotos = new String[tempObject.length()];

				// Any value of the language_cn resource other than "cn" selects UserCallen.
				if (context.getString(R.string.language_cn).equals("cn")) {
					Callname = "UserCallcn";
				} else {
					Callname = "UserCallen";
				}

				for (int i = 0; i < tempObject.length(); i++) {
					JSONObject jo = (JSONObject) tempObject.get(i);

					String callKey = Callname;
					// Each entry whose localized field is null or absent falls back to "Caller";
					// if Caller is missing too, getString throws and the catch sends 100.
					if (jo.isNull(callKey)) {
						callKey = "Caller";
					}

					// Example: StudentName "Tom" with call value "father" gives "Tom (father)".
					school.StudentName[i] = jo.getString("StudentName") + " (" + jo.getString(callKey) + ")";
					school.StudentID[i] = jo.getString("ID");
					school.smallPhotos[i] = jo.getString("Photo");
				}

				// The old cache is deleted first so the rename from person.txttp can take its
				// name.
				if (isConnect) {
					if (file.exists()) {
						file.delete();
					}
					this.school.renameSDFile(datapath + School.datapage, oname, nname);
				}
				bundle.putInt("msg", 1);
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);

			} else {
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				this.mHandler.sendMessage(msg);

			}
		} catch (Exception e) {
			e.printStackTrace();

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);
		}

	}
}
