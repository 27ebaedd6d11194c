/*
 * Fetches one page of feedback chat messages for a connection person in an AsyncTask, caches the
 * new ones through SQLitManager, and hands a result Bundle to the Handler. doInBackground() posts
 * the JSON request and passes the response's "d" object to readdata(), which uses addComment() and
 * setUser_SendMessage() to parse entries and returns the Bundle. onPostExecute() then wraps that
 * Bundle in a Handler message on the UI thread. The constructor delegates to inti(), which must
 * set type, pageSize and the other fields before execution begins.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_comment_chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class API_GetFunFeedbackMessageActualTimeListnew2 extends
		AsyncTask<Object, Void, Bundle> {

	Context context;
	Handler mHandler;
	School School;
	String API = "API_GetMessageActualTimeList";

	String FID;

	public HttpParams httpParameters;
	private HttpClient httpClient;
	private HttpPost httpPost;

	ArrayList<User_comment_chat> user_Message;
	/**
	 * Page size sent only for type 3; it is 5 for an initial load and 10 otherwise.
	 */
	int pageSize;
	Message msg;
	/**
	 * Key names read by index in addComment and setUser_SendMessage: 1 is the list key and 2 to 14
	 * are per-message fields.
	 */
	String[] Add;
	SQLitManager mm;
	String MessageID;
	String Operate;
	// 1 = initial load, 2 = newer messages, 3 = older messages
	int type;

	/**
	 * Runs off the UI thread. Every path returns a Bundle whose "msg" is 14 or 15 on success, 99
	 * when offline with an empty cache, or 100 on a non-200 status or any exception.
	 */
	@Override
	protected Bundle doInBackground(Object... arg0) {
		Bundle b = new Bundle();
		// A local builder, so each execution starts from an empty body.
		StringBuilder builder = new StringBuilder();
		try {
			Log.e(API, "detect");
			boolean isConnect = School.detect(context);
			if (isConnect) {
				{
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							60 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);
					httpPost = new HttpPost("http://api.feedback-school.example/SchoolService.asmx/FunFeedbackMessageActualTimeList");
					httpPost.setHeader("Content-Type",
							"application/json; charset=utf-8");

					JSONObject jsonParams = new JSONObject();
					jsonParams.put("RID", School.MRID);
					jsonParams.put("ConnectionPersonID", "" + FID);
					// Language is always the language_cn string resource rather than a
					// caller-supplied value.
					jsonParams.put("Language", context.getString(R.string.language_cn));

					// Only type 3 sends PageSize and MessageID; types 1 and 2 send empty strings,
					// and type 1 also sends an empty Operate. Example: Operate "up" with MessageID
					// "42" sends "10", "42" and "up".
					switch (type) {
					case 1:
						jsonParams.put("PageSize", "");
						jsonParams.put("MessageID", "");
						jsonParams.put("Operate", "");
						break;
					case 2:
						jsonParams.put("PageSize", "");
						jsonParams.put("MessageID", "");
						jsonParams.put("Operate", Operate);
						break;
					case 3:
						jsonParams.put("PageSize", "" + pageSize);
						jsonParams.put("MessageID", "" + MessageID);
						jsonParams.put("Operate", Operate);
						break;
					}

					System.out.println("jsonParams=" + jsonParams);
					HttpEntity bodyEntity = new StringEntity(
							jsonParams.toString(), "utf8");

					httpPost.setEntity(bodyEntity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Any status other than 200 returns msg 100 without reading the body.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity()
										.getContent()));

						String strLine = reader.readLine();
						while (strLine != null) {
							builder.append(strLine);
							strLine = reader.readLine();
						}
						JSONObject jsonObject = new JSONObject(
								builder.toString());
						// readdata() replaces the Bundle, so its keys are what reaches
						// onPostExecute.
						b = readdata(jsonObject.getJSONObject("d"));
					} else {
						b.putInt("msg", 100);
						return b;
					}
				}
			} else {
				Log.e(API, "不能联网 ");
				// offline: fall back to the locally cached messages
				if (mm.getCout() > 0) {
					b.putInt("type", type);
					int id = 0;
					try {
						id = Integer.parseInt(MessageID);
					} catch (Exception e) {
					}
					b.putInt("newID", id);
					if (type == 3) {
						b.putInt("msg", 14);
					} else {
						b.putInt("msg", 15);
					}
					return b;
				} else {
					Log.e(API, "不exists ");
					// No network and no cached rows is reported as msg 99.
					b.putInt("msg", 99);
					return b;
				}
			}
		} catch (Exception e) {
			b.putInt("msg", 100);
			return b;
		}
		// Reached after a successful parse, returning the Bundle built by readdata().
		return b;

	}

	public API_GetFunFeedbackMessageActualTimeListnew2(Handler _mHandler,
			Context _context, String _FID,
			ArrayList<User_comment_chat> _user_Message, String _MessageID,
			String _Operate, SQLitManager sql) {
		inti(_mHandler, _context, _FID, _user_Message, _MessageID, _Operate,
				sql);
	}

	/**
	 * Operate "down" gives type 2 and "up" gives type 3, both with page size 10. Otherwise
	 * MessageID "" or "0" gives type 1 with page size 5, and any other value gives type 2 with
	 * page size 10. Operate and MessageID must be non-null, and the application context must be a
	 * School instance.
	 */
	public void inti(Handler _mHandler, Context _context, String _FID,
			ArrayList<User_comment_chat> _user_Message, String _MessageID,
			String _Operate, SQLitManager sql) {
		this.context = _context;
		this.mHandler = _mHandler;
		School = (School) context.getApplicationContext();
		FID = _FID;
		this.user_Message = _user_Message;
		Add = new String[] { "FunFeedbackMessageActualTimeList",
				"MessageModeList", "ConnectionPersonID",
				"ConnectionPersonPicture", "MessageTime", "Type", "Picture",
				"PictureBig", "Message", "Video", "VideoPicture", "YinPinUrl",
				"UserName", "MessageID", "BeforeMessageID" };
		MessageID = _MessageID;
		Operate = _Operate;

		if (Operate.equals("down")) {
			pageSize = 10;
			type = 2;
		} else if (Operate.equals("up")) {
			pageSize = 10;
			type = 3;
		} else {
			if (MessageID.equals("") || MessageID.equals("0")) {
				pageSize = 5;
				type = 1;
			}else{
				pageSize = 10;
				type = 2;
			}
		}
		mm = sql;

	}

	/**
	 * Runs on the UI thread after doInBackground and sends one Handler message carrying the result
	 * Bundle as its data.
	 */
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		msg = mHandler.obtainMessage();
		msg.setData(result);
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns type, newID and msg, where newID is the largest parsed MID (or -1 when the list is
	 * missing or empty) and msg is 14 for type 3 and 15 otherwise. A parse error yields a Bundle
	 * holding only msg 100.
	 */
	Bundle readdata(JSONObject jsonObject1) {
		Bundle b = new Bundle();
		int newpageid = -1;
		try {
			if (!jsonObject1.isNull(Add[1])) {
				newpageid = addComment(jsonObject1);
			}
			b.putInt("type", type);
			b.putInt("newID", newpageid);
			if (type == 3) {
				b.putInt("msg", 14);
			} else {
				b.putInt("msg", 15);
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			return b;
		}

	}

	/**
	 * Parses every list entry into user_Message. For types 1 to 3 it then keeps the messages whose
	 * queryExits count is 0 or less, inserts them and clears the list. It returns the largest MID
	 * over the whole list, including entries the caller added earlier. Example: MIDs 3 and 5 with
	 * 5 stored insert 3 and return 5.
	 */
	public int addComment(JSONObject object) throws JSONException {
		int newpageid = -1;
		if (!object.isNull(Add[1])) {
			JSONArray arry = object.getJSONArray(Add[1]);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject tmp = (JSONObject) arry.get(i);
				User_comment_chat item = setUser_SendMessage(tmp);
				user_Message.add(item);
			}

			// only messages not yet stored locally are inserted
			ArrayList<User_comment_chat> tmpuser;
			tmpuser = new ArrayList<User_comment_chat>();
			Log.e(API, "type=" + type);
			switch (type) {
			case 1:
				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newpageid) {
						newpageid = user_Message.get(i).getMID();
					}
					int MID=mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID());
					Log.e(API,
							"MID.getCount="+MID
									);
					if (mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID()) <= 0) {
						tmpuser.add(user_Message.get(i));
					}
				}
				user_Message.clear();
				mm.insert(tmpuser);
				break;
			case 2:
				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newpageid) {
						newpageid = user_Message.get(i).getMID();
					}
					int MID=mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID());
					Log.e(API,
							"MID.getCount="+MID
									);
					if (mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID()) <= 0) {
						tmpuser.add(user_Message.get(i));
					}
				}
				user_Message.clear();
				mm.insert(tmpuser);
				break;
			case 3:
				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newpageid) {
						newpageid = user_Message.get(i).getMID();
					}
					int MID=mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID());
					Log.e(API,
							"MID.getCount="+MID
									);
					if (mm.queryExits("MessageID",
							"" + user_Message.get(i).getMID()) <= 0) {
						tmpuser.add(user_Message.get(i));
					}
				}
				user_Message.clear();
				mm.insert(tmpuser);
				break;
			default:
				break;
			}

		}
		return newpageid;
	}

	/**
	 * Builds one message from a JSON entry. UserName, ConnectionPersonID, both
	 * ConnectionPersonPicture keys, MessageTime, Type and MessageID are required and throw
	 * JSONException when missing, while UserCallcn, UserCallen and UserNameS are optional.
	 */
	public User_comment_chat setUser_SendMessage(JSONObject object)
			throws JSONException {
		User_comment_chat item = new User_comment_chat();
		item.setName(object.getString(Add[12]));
		if(!object.isNull("UserCallcn")){
			item.setUserCallcn(object.getString("UserCallcn"));
		}
		if(!object.isNull("UserCallen")){
			item.setUserCallen(object.getString("UserCallen"));
		}
		if(!object.isNull("UserNameS")){
			item.setNameS(object.getString("UserNameS"));
		}
		item.setFID(object.getInt(Add[2]));
		item.setUser_ImageBig(object.getString("Big" + Add[3]));
		item.setUser_ImageSmall(object.getString("Small" + Add[3]));

		item.setCommentTime(object.getString(Add[4]));
		item.setCreatimeON(object.getString(Add[4]));
		int Type = object.getInt(Add[5]);
		item.setType(Type);
		// Type selects the payload: 1 reads Picture and PictureBig, 2 reads Message, 3 reads
		// VideoPicture then Video, and 4 reads YinPinUrl; any other value sets none.
		switch (Type) {
		case 1:
			item.setImage(object.getString(Add[6]),
					object.getString(Add[7]));
			break;
		case 2:
			item.setCommentText(object.getString(Add[8]));
			break;
		case 3:
			item.setVideo(object.getString(Add[10]),
					object.getString(Add[9]));
			break;
		case 4:
			item.setYinPinUrl(object.getString(Add[11]));
			break;
		default:
			break;
		}
		item.setMID(object.getInt(Add[13]));
		// An absent or null BeforeMessageID is skipped by isNull and an empty one by the equals
		// test; a non-numeric value makes getInt throw.
		if (!object.isNull(Add[14]) && !object.getString(Add[14]).equals("")) {
			item.setBeforeMID(object.getInt(Add[14]));
		}
		return item;
	}
}
