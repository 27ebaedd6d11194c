/*
 * Sends a feedback message as a URL-encoded form POST through the Apache HttpClient and reports
 * the outcome to a Handler under the key "msg". The constructor stores the data array and a table
 * whose first entry is the service method name and whose other entries are form field names. run()
 * pairs them, adds Suffix, posts, and parses the XML reply with SAX_UploadHandler. The results are
 * 12 with the handler's message text when the parsed result is "0", 100 on any other result, a
 * non-200 status or an exception, and 99 when School.detect returns false.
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

/**
 * 反馈互动信息
 *
 */
public class API_UpFunFeedbackMessage extends Thread {
	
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
	String[] Add;
	
	public API_UpFunFeedbackMessage(Handler h,Context ct,String[] dat) {
		context = ct;
		mHandler = h;
		School = (School) context.getApplicationContext();
		data = dat;
		// Add[0] is appended to the service path. Add[1] to Add[8] name the fields filled from
		// data[0] to data[7], so data needs at least eight entries.
		Add = new String[]{"FunFeedbackMessageWhoToWho","RID","ConnectionPersonID","MessageType",
				"PictureString","Message","VideoString","VideoPicture","YinPinString"};
	}

	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		try {
			Log.e("API_UpChatComment", "detect");
			// A false result goes straight to code 99 without any request being made.
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				// Both the connect and socket timeouts are 3600000 ms, which is one hour.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3600000);
				HttpConnectionParams.setSoTimeout(httpParameters, 3600000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://api.example/SchoolService.asmx/" + Add[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>(); // 1.存调用方法参数
				for (int i=1;i<Add.length;i++){
					// Field names and values are offset by one: field Add[i] takes data[i-1], so
					// "RID" gets data[0] and "YinPinString" gets data[7].
					params.add(new BasicNameValuePair(Add[i], data[i-1]));
				}
				// Suffix is added after the eight pairs, making nine form fields in all.
				params.add(new BasicNameValuePair("Suffix", School.Suffix));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream IStream = entity.getContent();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					SAX_UploadHandler handler = new SAX_UploadHandler();
					parser.parse(IStream, handler);
					System.out.println("getResult=" + handler.getResult());

					// Only the exact string "0" from the parsed reply counts as success; its
					// companion text is passed on under "string".
					if (handler.getResult().equals("0")) {
						b.putInt("msg", 12);
						b.putString("string", handler.getMSG());
						msg.setData(b);
						mHandler.sendMessage(msg);
					}else{
						b.putInt("msg", 100);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}else{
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

			// Any failure ends as 100 with no text, including a parse error or a data array
			// shorter than eight.
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	
}
