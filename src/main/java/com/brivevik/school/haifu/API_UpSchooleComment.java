/*
 * Posts a comment as a JSON body to the FunSchooleComment web method through the Apache HttpClient
 * and reports to a Handler under "msg". run() builds the JSON from data and School.Suffix, reads
 * the whole reply and takes its "d" object. It then calls readdata(), which sends 12 when
 * "SchooleMessage" is present and 100 otherwise, both with the reply's "msg" text. A false
 * School.detect sends 99, and a non-200 status or any exception sends 100. addComment and
 * setUser_SendMessage turn a "CommentList" array into User_comment_litter entries on a
 * User_comment.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_comment_litter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话题发表评论
 *
 */
public class API_UpSchooleComment extends Thread {
	
	private HttpPost httpPost;
	private HttpClient httpClient;
	JSONObject jsonObject,jsonObject1;
	JSONObject tpjsonObj;
	JSONArray arrayJson;
	StringBuilder builder = new StringBuilder();
	Context context;
	Message msg;
	Handler mHandler;
	School School;
	public HttpParams httpParameters;
	User_comment mcomment;

	String[] data;
	
	/**
	 * data needs at least four entries, used as RID, FID, Comment and Type in that order.
	 */
	public API_UpSchooleComment(Handler h,Context ct,String[] dat,User_comment m) {
		context = ct;
		mHandler = h;
		School = (School) context.getApplicationContext();
		data = dat;
		mcomment = m;
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_Login", "detect");
			// The code's own log treats a false result as no network; it then sends 99 without
			// making a request.
			if (School.detect(context)) {
				
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.example/SchoolService.asmx/FunSchooleComment");
				httpPost.setHeader("Content-Type",
						"application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", data[0]);
				jsonParams.put("FID", data[1]);
				jsonParams.put("Comment", data[2]);
				jsonParams.put("Type", data[3]);
				jsonParams.put("Suffix", School.Suffix);
				System.out.println("jsonParams=" + jsonParams);
				// The body is encoded as UTF-8, matching the charset given in the Content-Type
				// header.
				HttpEntity bodyEntity = new StringEntity(
						jsonParams.toString(), "utf8");
				httpPost.setEntity(bodyEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				System.out.println("getStatusCode="
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					String s = reader.readLine();

					// Lines are appended to the builder field without separators, then parsed as
					// one JSON object.
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}
					jsonObject = new JSONObject(builder.toString());
					// getJSONObject throws if "d" is missing or is not an object, and the catch
					// below reports that as 100.
					jsonObject1 = jsonObject.getJSONObject("d");

					readdata();
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_Login", "不能联网 ");
				b.putInt("msg", 99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {

			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	void readdata() {
		// This is a new Bundle, separate from the one in run(), and only it is attached to msg on
		// these paths.
		Bundle b = new Bundle();
		try {
			// isNull is true both when the key is absent and when it holds JSON null, so either
			// case takes the 100 branch.
			if (!jsonObject1.isNull("SchooleMessage")) {
				 b.putInt("msg",  12);
				 b.putString("string", jsonObject1.getString("msg"));
				 msg.setData(b);
				 mHandler.sendMessage(msg);
			}
			else {
				b.putInt("msg", 100);
				 // If "msg" is missing, getString throws, and the catch replaces the code with 100
				 // and sends no text.
				 b.putString("string", jsonObject1.getString("msg"));
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			 b.putInt("msg",  100);
			 msg.setData(b);
			 mHandler.sendMessage(msg);
		}
	}
	
	public void addComment(JSONObject object, User_comment user_Message)
			throws JSONException {
		// A missing or null "CommentList" adds nothing to user_Message.
		if (!object.isNull("CommentList")) {
			JSONArray arry;
			arry = object.getJSONArray("CommentList");
			for (int i = 0; i < arry.length(); i++) {
				// Each element is cast to JSONObject, so an element that is not an object throws
				// ClassCastException.
				JSONObject one = (JSONObject) arry.get(i);
				user_Message.addNotUser_tweetsArray(setUser_SendMessage(one));
			}
		}
	}

	public User_comment_litter setUser_SendMessage(JSONObject object)
			throws JSONException {
		User_comment_litter msg = new User_comment_litter();
		User_Information_litter user = new User_Information_litter();
		user.setName(object.getString("HouseholderName"));
		msg.setNotUser(user);
		msg.setCreatimeON(object.getString("CreatimeON"));
		msg.setCommentTime(object.getString("CommentTime"));
		// Type is read as a string and parsed, so a non-numeric value throws NumberFormatException
		// rather than a JSONException.
		int type = Integer.parseInt(object.getString("Type"));
		msg.setType(type);
		// Type 1 fills the comment text from "Commentq" and type 2 fills YinPinUrl. Any other type
		// sets neither, though the type is still stored.
		switch (type) {
		case 1:
			msg.setCommentText(object.getString("Commentq"));
			break;
		case 2:
			msg.setYinPinUrl(object.getString("YinPinUrl"));
			break;
		}
		return msg;
	}
	
}
