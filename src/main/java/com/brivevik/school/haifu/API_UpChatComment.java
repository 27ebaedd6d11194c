/*
 * Posts a form-encoded chat message on a background thread and reports the result to a Handler
 * through the Bundle key "msg". The constructor picks the service method and its field names from
 * School.stye. run() pairs those field names with the caller's values in order, adds Suffix, posts
 * the form and parses the XML reply with SAX_UploadHandler. A result of "0" sends 12 plus the
 * parser's message text, offline sends 99, and every other failure sends 100.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_comment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class API_UpChatComment extends Thread {
	Message msg;
	Context context;
	Handler mHandler;
	School School_2;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	JSONObject jsonObject1, jsonObject, tpjsonObj;
	JSONArray arrayJson;
	User_comment mcomment;
	StringBuilder builder = new StringBuilder();

	String[] data;
	String[] Add;
	
	/**
	 * dat must follow the order of Add[1..8]: RID, target ID, MessageType, PictureString, Message,
	 * VideoString, VideoPicture, YinPinString. If it has fewer than eight entries, run() throws
	 * inside its try and reports 100.
	 */
	public API_UpChatComment(Handler h,Context ct,String[] dat){
		context=ct;
		mHandler=h;
		School_2=(School)context.getApplicationContext();
		data=dat;
		// A stye of 10 or less posts to the class-message method with ClassID. A higher stye posts
		// to the person-to-person method with ConnectionPersonID. Add[0] is the method name, and
		// it is appended to the service path.
		if(School_2.stye<=10){
			Add= new String[] { "FunMessageToClass","RID","ClassID", "MessageType",  "PictureString", "Message","VideoString","VideoPicture","YinPinString" };
		}else{
			Add= new String[] { "FunMessageWhoToWho","RID","ConnectionPersonID", "MessageType",  "PictureString", "Message","VideoString","VideoPicture","YinPinString" };
		}
	}

	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_UpChatComment", "detect");
			if (School.detect(context)) {
				// 配置参数
				httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60 * 60 * 1000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.example/SchoolService.asmx/" + Add[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The index is offset by one because Add[0] is the method name. For example, i=1
				// pairs "RID" with data[0], and i=8 pairs "YinPinString" with data[7].
				for(int i=1;i<Add.length;i++){
					params.add(new BasicNameValuePair(Add[i], data[i-1]));
				}
				// Suffix comes from the application object and is sent after the mapped fields.
				params.add(new BasicNameValuePair("Suffix", School_2.Suffix));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream IStream = entity.getContent();
					SAXParserFactory sax = SAXParserFactory.newInstance();
					SAXParser saxparser = sax.newSAXParser();
					SAX_UploadHandler handler = new SAX_UploadHandler();
					saxparser.parse(IStream, handler);
					System.out.println("getResult=" + handler.getResult());
					// The result is compared as text with "0". If getResult() returns null, equals
					// throws and the catch reports 100.
					if (handler.getResult().equals("0")) {
						b.putInt("msg", 12);
						// On success the parser's MSG text goes to the handler under "string"
						// along with code 12.
						b.putString("string", handler.getMSG());
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						b.putInt("msg", 100);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} else {
					b.putInt("msg", 100);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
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
}
