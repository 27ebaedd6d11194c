/*
 * Loads one page of entries from the FunSchooleEulogyList service on a background thread and
 * appends them, as User_phiz_litter objects, to a list the caller supplies. Online, run POSTs RID,
 * FID, Page and a PageSize of 100, parses the "d" object and caches a non-empty page in a
 * temporary file; offline, it parses that page's cached copy. readdata hands the parsed page to
 * addPhizArray, which builds one object per entry, and renames the temporary file over the cache
 * once parsing succeeds. The handler gets "msg" 9 with paging numbers on success, 99 when offline
 * with no cached page, and 100 on failure.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_phiz_litter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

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
import org.json.JSONException;
import org.json.JSONObject;

public class API_GetPhizList extends Thread {

	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;

	JSONObject jsonObject;
	JSONObject jsonObject1;

	JSONObject tpjsonObj;

	StringBuilder builder = new StringBuilder();

	Message msg;

	School school;
	Context context;

	Handler mHandler;

	File file, file2;
	/**
	 * pageSize stays 100; page is overwritten by the constructor.
	 */
	int pageSize = 100, page = 1;
	String oname = "data.txttp", nname = "data.txt";
	String FID, readedStr = "";
	String datapath = "";
	boolean isConnect = false;

	/**
	 * The caller owns this list and this worker thread appends to it; entries already in the list
	 * are kept, not cleared.
	 */
	ArrayList<User_phiz_litter> list;

	public API_GetPhizList(Handler h, Context ct, String id, ArrayList<User_phiz_litter> phiz, int page) {

		this.context = ct;
		mHandler = h;
		school = (School) context.getApplicationContext();
		FID = id;
		list = phiz;
		this.page = page;
		// Unlike API_GetPerson, this uses the datapath entry at array_select itself, not
		// array_select + 1.
		datapath = school.datapath.get(school.array_select);
		// Each page has its own cache pair, e.g. page 3 uses phizList3.txt and phizList3.txttp, so
		// pages never overwrite each other's cache.
		oname = "phizList" + page + ".txttp";
		nname = "phizList" + page + ".txt";
	}

	public void run() {

		msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();

		file = new File(datapath + School.datapage, nname);
		file2 = new File(datapath + School.datapage, oname);
		try {

			Log.e("API_GetPhizList", "detect");
			isConnect = this.school.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				this.httpClient = new DefaultHttpClient(httpParameters);
				this.httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/FunSchooleEulogyList");
				this.httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				// FID, Page and PageSize are sent as strings by concatenating them with "".
				jsonParams.put("FID", "" + FID);
				jsonParams.put("Page", "" + page);
				jsonParams.put("PageSize", "" + pageSize);
				StringEntity stringentity = new StringEntity(jsonParams.toString(), "utf8");
				this.httpPost.setEntity(stringentity);

				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}

					// Parsing comes before the temporary write, so an unparsable reply throws into
					// the catch and writes no file.
					this.jsonObject = new JSONObject(builder.toString());
					this.jsonObject1 = this.jsonObject.getJSONObject("d");

					// only cache pages that actually contain entries
					if (!this.jsonObject1.isNull("EulogyModeList")) {
						if (file2.exists()) {
							file2.delete();
						}

						file2.createNewFile();
						OutputStreamWriter outw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8");
						outw.write(builder.toString());
						outw.close();
					}

					// For an empty page no temporary file exists, and readdata skips all file
					// work, so the older cache for this page stays.
					readdata();
				} else {
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					this.mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_GetPhizList", "不能联网 ");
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
					Log.e("API_GetPhizList", "不exists ");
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
			// An empty page skips this block but still reaches the paging fields below and reports
			// 9, with nothing appended.
			if (!this.jsonObject1.isNull("EulogyModeList")) {
				addPhizArray(this.jsonObject1);

				// Online, the page's previous cache is deleted before the rename so the .txttp
				// file can take its name.
				if (isConnect) {
					if (file.exists()) {
						file.delete();
					}

					if (file2.exists()) {
						this.school.renameSDFile(datapath + School.datapage, oname, nname);
					}
				}
			}
			bundle.putInt("msg", 9);
			// The paging values arrive as strings and go through parseInt; a missing or
			// non-numeric one throws, and the catch sends 100 even though entries may already be
			// in list. PageAll is also read from "Page".
			bundle.putInt("PageCount", Integer.parseInt(jsonObject1.getString("PageCount")));
			bundle.putInt("Page", Integer.parseInt(jsonObject1.getString("Page")));
			bundle.putInt("PageAll", Integer.parseInt(jsonObject1.getString("Page")));
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();

			bundle.putInt("msg", 100);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);
		}

	}

	public void addPhizArray(JSONObject obj) throws JSONException {

		if (!obj.isNull("EulogyModeList")) {
			JSONArray array = obj.getJSONArray("EulogyModeList");
			for (int i = 0; i < array.length(); i++) {

				JSONObject obj1 = (JSONObject) array.get(i);

				User_phiz_litter phiz = new User_phiz_litter();
				// If FeelLook is present but not an integer, phiz gets 0; if it is absent, setPhiz
				// is never called.
				if (!obj1.isNull("FeelLook")) {
					int numb = 0;
					try {
						numb = Integer.parseInt(obj1.getString("FeelLook"));
					} catch (Exception e) {
					}
					phiz.setPhiz(numb);
				}

				User_Information_litter user = new User_Information_litter();
				// BigPhoto, SmallPhoto and Name are required: getString throws on a missing key,
				// which ends the loop with earlier entries already added to list.
				user.setUser_ImageBig(obj1.getString("BigPhoto"));
				user.setUser_ImageSmall(obj1.getString("SmallPhoto"));
				user.setName(obj1.getString("Name"));

				// The optional name and call fields are set only when present and not null.
				if (!obj1.isNull("UserNameS")) {
					user.setNameS(obj1.getString("UserNameS"));
				}

				if (!obj1.isNull("UserCallcn")) {
					user.setUserCallcn(obj1.getString("UserCallcn"));
				}

				if (!obj1.isNull("UserCallen")) {
					user.setUserCallen(obj1.getString("UserCallen"));
				}

				phiz.setUser(user);

				list.add(phiz);

			}
		}
	}
}
