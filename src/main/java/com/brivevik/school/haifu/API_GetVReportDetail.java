/*
 * Fetches one student's score report for a card ID on a background thread and publishes it into
 * the shared School application object. run() checks connectivity with School.detect. When online
 * it POSTs RID, CardID and StudentID as JSON, stores the raw reply in a temporary file and parses
 * it. When offline it parses the last saved reply file instead. Both paths hand the top-level "d"
 * object to readdata(), which fills the School fields and, when online, promotes the temporary
 * file to the saved one. Exactly one message reaches the handler per run: msg 111 on success, 99
 * when offline with no saved file, and 100 on any other failure.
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

public class API_GetVReportDetail extends Thread {

	School school;
	JSONObject jsonObject;
	JSONArray jsonArray;
	SAXParser parser; // SAX解析器
	XMLReader reader; // 聲明一個讀取器
	Bundle bundle;
	Message msg;
	SAXParserFactory factory; // 工廠類
	StringBuilder builder = new StringBuilder();
	Context context;
	Handler mHandler;
	JSONArray skillArray;
	String readedStr = "";
	JSONObject dataObject;
	JSONObject tpSkillObj;

	String Cid;
	String oname = "data.txttp";
	String nname = "data.txt";
	String datapath = "";
	File file;
	File tempFile;
	JSONObject tpjsonObj;
	boolean isConnect = false;

	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;

	/**
	 * VRating_SkillName is cleared first, so a reader of School sees null until readdata fills it;
	 * it stays null when the reply has no subjects. The file names carry the card ID, so each card
	 * keeps its own saved reply; for example, CID "7" gives ReportDetail7.txt and
	 * ReportDetail7.txttp. The data directory is taken from school.datapath at index array_select
	 * + 1.
	 */
	public API_GetVReportDetail(Handler h, Context ct, String CID) {
		context = ct;
		mHandler = h;
		Cid = CID;
		school = (School) context.getApplicationContext();
		school.VRating_SkillName = null;
		datapath = school.datapath.get(school.array_select + 1);
		oname = "ReportDetail" + CID + ".txttp";
		nname = "ReportDetail" + CID + ".txt";
	}

	public void run() {
		// The message and bundle are created once and shared with readdata(). Each path below
		// sends this one message, so only one outcome reaches the handler.
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		file = new File(datapath + School.datapage, nname);
		tempFile = new File(datapath + School.datapage, oname);
		try {
			Log.e("API_GetVReportDetail", "detect");
			isConnect = School.detect(context);

			//使用網路
			if (isConnect) {
				//宣告httpParameters
				httpParameters = new BasicHttpParams();
				// 设置连接超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				// 设置Socket超时
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				// With the 60000 ms connect and socket timeouts above, a stalled server throws
				// after about a minute and ends in the catch with msg 100. Redirects are followed
				// by the client itself.
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunStudentScoreByCardIDAndStudentID");

				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", school.MRID);
				jsonParams.put("CardID", Cid);
				jsonParams.put("StudentID", school.StID);

				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
						"utf8");

				httpPost.setEntity(bodyEntity);

				// 正在打開網路
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 解析JSON
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// readLine drops the line breaks, so the reply is joined into one string in
					// builder before it is saved and parsed.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}

					// The reply goes to the temporary file rather than the saved one, so the last
					// good copy survives until readdata() has parsed this reply; the rename
					// happens only at the end of readdata().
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
				Log.e("API_GetVReportDetail", "不能联网 ");
				// Offline fallback: parse the reply saved by an earlier online run for the same
				// card ID.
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
					Log.e("API_GetVReportDetail", "不exists ");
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
	 * Copies the student header fields and the subject/skill table from dataObject into School.
	 * For subject i and skill j, VRating_SkillName[i][j] holds the skill name, and
	 * VRating_Skill[i][j] and VRating_SkillA[i][j] both get the same "Score" string. Each
	 * subject's row is sized to its own SkillList, so rows can differ in length. Any missing key
	 * or wrong type throws into the catch, which sends msg 100 and skips the file rename.
	 */
	void readdata() {
		try {
			// 學生大頭貼
			school.StDID = "";
			// StPhoto and StNo are blanked first. If a getString below throws before reaching
			// them, they are left empty rather than holding the previous student's values.
			school.StPhoto = "";
			school.StNo = "";

			school.StClass = dataObject.getString("ClassName").toString();
			school.StName = dataObject.getString("StudentName").toString();
			school.StPhoto = dataObject.getString("Photo").toString();
			school.StNo = dataObject.getString("No").toString();

			// isNull is true both for an absent key and for a JSON null. In those cases, and for
			// an empty list, the VRating arrays are left untouched, so VRating_SkillName keeps the
			// null set in the constructor while the reply still counts as success.
			if (!dataObject.isNull("SubJectList")) {
				jsonArray = dataObject.getJSONArray("SubJectList");
				if (jsonArray != null && jsonArray.length() > 0) {
					school.VRating_SubjectName = new String[jsonArray.length()];
					school.VRating_SubjectID = new String[jsonArray.length()];

					school.VRating_SkillName = new String[jsonArray.length()][];
					school.VRating_Skill = new String[jsonArray.length()][];
					school.VRating_SkillA = new String[jsonArray.length()][];

					for (int i = 0; i < jsonArray.length(); i++) {
						tpjsonObj = (JSONObject) jsonArray.opt(i);
						school.VRating_SubjectName[i] = tpjsonObj.getString("SubJectName");
						school.VRating_SubjectID[i] = tpjsonObj.getString("SubJectID");

						skillArray = tpjsonObj.getJSONArray("SkillList");
						school.VRating_SkillName[i] = new String[skillArray.length()];
						school.VRating_Skill[i] = new String[skillArray.length()];
						school.VRating_SkillA[i] = new String[skillArray.length()];
						
						for (int j = 0; j < skillArray.length(); j++) {
							tpSkillObj = (JSONObject) skillArray.opt(j);
							school.VRating_SkillName[i][j] = tpSkillObj.getString("SkillName");
							school.VRating_Skill[i][j] = tpSkillObj.getString("Score");
							school.VRating_SkillA[i][j] = tpSkillObj.getString("Score");
							
						}
					}
				}
			}

			// Only an online run promotes the temporary file, because offline the file just read
			// is already the saved one. Here the rename runs even when SubJectList was absent or
			// empty.
			if (isConnect) {
				if (file.exists())
					file.delete();

				school.renameSDFile(datapath + School.datapage, oname, nname);
			}
			bundle.putInt("msg", 111);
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
