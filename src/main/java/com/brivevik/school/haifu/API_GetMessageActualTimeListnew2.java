/*
 * Loads one page of a message feed from the school web service on an AsyncTask and turns each
 * entry into a User_comment_chat. It passes the entries mm.queryExits does not report to
 * mm.insert, then hands a result Bundle to the caller's Handler. inti picks one of two key tables
 * in Add by School_2.stye and maps Operate and MessageID to a request type and page size.
 * doInBackground builds the request from type, readdata and addComment parse the reply, and
 * onPostExecute sends the Bundle. Every path puts a "msg" code in the Bundle, and the data paths
 * also add "type" and "newID".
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

/*
 *动态列表
 *请求参数说明：
 *Language——当前系统语言；
 *PageSize——请求页面条数，默认5条，可为空；
 *ClassID——班级ID，可为空；
 *MessageID——动态消息ID，用于分页，默认为0；
 *Operate——分页请求类型，DOWN-刷新加载，Up-加载更多；
 * 
 */
public class API_GetMessageActualTimeListnew2 extends AsyncTask<Object, Void, Bundle> {
	/**
	 * Keys read by index: 0 endpoint name, 1 list key, 2 person ID, 3 base of the Big/Small
	 * picture keys, 4 time, 5 Type, 6 to 11 media and text keys, 12 name, 13 message ID, 14
	 * previous message ID; both tables in inti keep this order.
	 */
	String[] Add;
	String API = "API_GetMessageActualTimeList";
	Context context;
	Handler mHandler;
	Message msg;
	School School_2;
	SQLitManager mm;
	/**
	 * The caller's list; addComment appends parsed entries to it and then clears it.
	 */
	ArrayList<User_comment_chat> user_Message;
	String FID, MessageID, Operate;
	/**
	 * type is 1, 2 or 3 after inti; pageSize is 5 only for type 1 and is sent only for type 3.
	 */
	int type, pageSize;

	private HttpPost httpPost;
	private HttpClient httpClient;
	public HttpParams httpParameters;

	public API_GetMessageActualTimeListnew2(Handler h, Context ct, String id, ArrayList<User_comment_chat> messageList,
			String MessageID, String Operate, SQLitManager MM) {
		inti(h, ct, id, messageList, MessageID, Operate, MM);

	}

	/**
	 * Operate must be non-null, and when it is neither "down" nor "up" MessageID must be non-null
	 * too. Example: Operate "" with MessageID "0" gives pageSize 5 and type 1, while Operate ""
	 * with MessageID "42" gives pageSize 10 and type 2.
	 */
	public void inti(Handler h, Context ct, String id, ArrayList<User_comment_chat> messageList, String MessageID,
			String Operate, SQLitManager MM) {
		context = ct;
		mHandler = h;
		School_2 = (School) context.getApplicationContext();
		FID = id;
		user_Message = messageList;

		// stye of 10 or less selects the class-keyed endpoint and field names; larger values
		// select the connection-person ones.
		if (School_2.stye <= 10) {
			Add = new String[] { "FunClassMessageActualTimeList2", "ClassMessageModeList", "PersonID", "PersonPicture",
					"MessageTime", "Type", "Picture", "PictureBig", "Message", "Video", "VideoPicture", "YinPinUrl",
					"UserName", "MessageID", "BeforeMessageID" };
		} else {
			Add = new String[] { "FunMessageActualTimeList2", "MessageModeList", "ConnectionPersonID",
					"ConnectionPersonPicture", "MessageTime", "Type", "Picture", "PictureBig", "Message", "Video",
					"VideoPicture", "YinPinUrl", "UserName", "MessageID", "BeforeMessageID" };
		}
		this.MessageID = MessageID;
		this.Operate = Operate;

		if (Operate.equals("down")) {// 下拉
			pageSize = 10;
			type = 2;
		} else if (Operate.equals("up")) {// 加载更多
			pageSize = 10;
			type = 3;
		} else {
			if (MessageID.equals("") || MessageID.equals("0")) {// 初始化
				pageSize = 5;
				type = 1;
			} else {
				pageSize = 10;
				type = 2;
			}
		}

		mm = MM;
	}

	@Override
	protected Bundle doInBackground(Object... arg0) {
		Bundle b = new Bundle();
		StringBuilder builder = new StringBuilder();
		try {
			Log.e(API, "detect");
			boolean isConnect = School.detect(context);
			if (isConnect) {

				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);

				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);

				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/" + Add[0]);
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject json = new JSONObject();
				json.put("RID", School_2.MRID);
				// The ID key sent matches the table chosen in inti, so request and response use
				// the same variant.
				if (School_2.stye <= 10)// 幼儿版测试
					json.put("ClassID", "" + FID);
				else
					// 学生版测试
					json.put("ConnectionPersonID", "" + FID);
				json.put("Language", context.getString(R.string.language_cn));

				// Types 1 and 2 send empty PageSize and MessageID, and type 1 also sends an empty
				// Operate. Only type 3 sends real paging values, e.g. Operate "up" with MessageID
				// "57" sends PageSize "10", MessageID "57", Operate "up".
				switch (type) {
				case 1:
					json.put("PageSize", "");
					json.put("MessageID", "");
					json.put("Operate", "");
					break;
				case 2:
					json.put("PageSize", "");
					json.put("MessageID", "");
					json.put("Operate", Operate);
					break;
				case 3:
					json.put("PageSize", "" + pageSize);
					json.put("MessageID", "" + MessageID);
					json.put("Operate", Operate);

					break;
				default:
					break;
				}
				HttpEntity se = new StringEntity(json.toString(), "utf8");
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
							.getContent()));
					String inputLine;
					inputLine = reader.readLine();
					while (inputLine != null) {
						builder.append(inputLine);
						inputLine = reader.readLine();
					}
					JSONObject jsonObject = new JSONObject(builder.toString());

					JSONObject jsonObject1 = jsonObject.getJSONObject("d");
					b = readdata(jsonObject1);

				} else {
					b.putInt("msg", (int) 100);

				}
			} else {
				// With no connection, the result depends on mm.getCout() rather than the network.
				Log.e(API, "不能联网 ");
				if (mm.getCout() > 0) {
					b.putInt("type", type);
					// newID falls back to 0 when MessageID is not a number, e.g. "" gives 0;
					// "type" and the 14/15 choice match the online result shape.
					int newType = 0;
					try {
						newType = Integer.parseInt(MessageID);
					} catch (Exception e) {
					}
					b.putInt("newID", newType);
					if (type == 3) {
						b.putInt("msg", (int) 14);
					} else {
						b.putInt("msg", (int) 15);
					}

				} else {
					Log.e(API, "不exists ");
					// 99 is sent when offline and mm.getCout() is not above zero.
					b.putInt("msg", (int) 99);
				}

			}

		} catch (Exception e) {
			b.putInt("msg", (int) 100);

		}

		return b;
	}

	/**
	 * Runs on the main thread; each task obtains its own Message from the Handler to carry the
	 * Bundle.
	 */
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		msg = mHandler.obtainMessage();
		msg.setData(result);
		mHandler.sendMessage(msg);
	}

	/*
	 * 解析返回来的数据
	 */
	Bundle readdata(JSONObject jsonObject1) {
		Bundle b = new Bundle();
		// Stays -1 when the reply has no list under Add[1] or when it is null.
		int newpageid = -1;
		try {

			if (!jsonObject1.isNull(Add[1])) {
				newpageid = addComment(jsonObject1);
			}

			b.putInt("type", type);
			b.putInt("newID", newpageid);
			// Same mapping as the offline path: 14 for type 3, 15 for types 1 and 2.
			if (type == 3) {
				b.putInt("msg", (int) 14);
			} else {
				b.putInt("msg", (int) 15);
			}

		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", (int) 100);
		}
		return b;

	}

	/*
	 * 添加新数据
	 */
	public int addComment(JSONObject jsonObject) throws JSONException {
		JSONObject tempObject;
		JSONArray arry;
		int newID = -1;
		if (!jsonObject.isNull(Add[1])) {
			arry = jsonObject.getJSONArray(Add[1]);

			// Every entry is parsed and appended before any filtering, so a parse failure throws
			// out of this method and readdata reports 100.
			for (int i = 0; i < arry.length(); i++) {
				tempObject = (JSONObject) arry.get(i);
				User_comment_chat MID = setUser_SendMessage(tempObject);
				user_Message.add(MID);
			}
			ArrayList<User_comment_chat> commentNew = new ArrayList<User_comment_chat>();
			Log.e(API, "type=" + type);
			switch (type) {
			case 1:
				// The loop keeps the largest MID as newID and collects entries for which
				// mm.queryExits on MessageID returns 0 or less; e.g. MIDs 7, 9, 8 give newID 9.
				// Any entries the caller already had in the list are scanned too.
				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newID)
						newID = user_Message.get(i).getMID();
					int a = mm.queryExits("MessageID", "" + user_Message.get(i).getMID());
					Log.e(API, "MID.getCount=" + a);
					if (mm.queryExits("MessageID", "" + user_Message.get(i).getMID()) <= 0) {
						commentNew.add(user_Message.get(i));
					}
				}
				// Clearing the caller's list does not affect commentNew, which is a separate list
				// passed to mm.insert.
				user_Message.clear();
				mm.insert(commentNew);
				break;
			case 2:

				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newID)
						newID = user_Message.get(i).getMID();
					int a = mm.queryExits("MessageID", "" + user_Message.get(i).getMID());
					Log.e(API, "MID.getCount=" + a);
					if (mm.queryExits("MessageID", "" + user_Message.get(i).getMID()) <= 0) {
						commentNew.add(user_Message.get(i));
					}
				}
				user_Message.clear();
				mm.insert(commentNew);

				break;
			case 3:

				for (int i = 0; i < user_Message.size(); i++) {
					if (user_Message.get(i).getMID() > newID)
						newID = user_Message.get(i).getMID();
					int a = mm.queryExits("MessageID", "" + user_Message.get(i).getMID());
					Log.e(API, "MID.getCount=" + a);
					if (mm.queryExits("MessageID", "" + user_Message.get(i).getMID()) <= 0)
						commentNew.add(user_Message.get(i));
				}
				user_Message.clear();
				mm.insert(commentNew);

				break;
			}
		}
		return newID;
	}

	/*
	 * 取出 聊天记录 数据
	 */
	public User_comment_chat setUser_SendMessage(JSONObject one) throws JSONException {

		// Name, person ID, both picture keys, time, Type and MessageID are required and throw
		// JSONException when absent; the UserCall and UserNameS keys are optional.
		User_comment_chat MID = new User_comment_chat();

		MID.setName(one.getString(Add[12]));
		if (!one.isNull("UserCallcn")) {
			MID.setUserCallcn(one.getString("UserCallcn"));
		}
		if (!one.isNull("UserCallen")) {
			MID.setUserCallen(one.getString("UserCallen"));
		}
		if (!one.isNull("UserNameS")) {
			MID.setNameS(one.getString("UserNameS"));
		}

		MID.setFID(one.getInt(Add[2]));

		// Picture keys are built by prefix, e.g. Add[3] "PersonPicture" gives "BigPersonPicture"
		// and "SmallPersonPicture".
		MID.setUser_ImageBig(one.getString("Big" + Add[3].toString()));
		MID.setUser_ImageSmall(one.getString("Small" + Add[3].toString()));

		MID.setCommentTime(one.getString(Add[4]));
		// The same time string is stored as both comment time and creation time.
		MID.setCreatimeON(one.getString(Add[4]));
		int type = one.getInt(Add[5]);
		MID.setType(type);
		// Each Type reads only its own content keys. For type 3 the VideoPicture value is passed
		// before the Video value, and any Type outside 1 to 4 sets no content.
		switch (type) {
		case 1:
			MID.setImage(one.getString(Add[6]), one.getString(Add[7]));

			break;
		case 2:
			MID.setCommentText(one.getString(Add[8]));

			break;
		case 3:
			MID.setVideo(one.getString(Add[10]), one.getString(Add[9]));

			break;
		case 4:
			MID.setYinPinUrl(one.getString(Add[11]));

			break;

		}
		MID.setMID(one.getInt(Add[13]));

		// BeforeMessageID is read only when present and not ""; getInt then needs a number or
		// numeric string, otherwise the JSONException reaches readdata and gives 100.
		if (!one.isNull(Add[14]) && !one.getString(Add[14]).equals("")) {
			MID.setBeforeMID(one.getInt(Add[14]));
		}
		// "Type" 评论类型，图片-1，文字-2，视频-3，语音-4，

		return MID;
	}
}
