/*
 * Resubmits an edited school message as a form POST on a background thread, parses the XML reply
 * with SAX_XMLtoJSONObjectHandler and reports the outcome to a Handler under the Bundle key "msg".
 * The constructor captures the caller's data array, title, link and a copy of School.stye. run()
 * turns stye into a PartentId through TT and maps data[0..5] to named fields, then posts. A Status
 * of 0 leads to readdata(), which sends 1. Any other status, a non-200 reply or any exception
 * sends 100, and no connection sends 99.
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

public class API_UpCreateAgainMessage extends Thread {
	String TAG="API_UpCreateAgainMessage";
	Message msg;
	Bundle b;
	Context context;
	Handler mHandler;
	School School_2;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	User_comment user_Message;
	StringBuilder builder = new StringBuilder();

	String[] data;
	/**
	 * TT is indexed by stye, so stye must be between 0 and 6; for example, stye 5 sends "63". A
	 * value outside that range throws inside run()'s try and is reported as 100.
	 */
	String[] TT = { "1", "2", "4", "5", "6", "63", "64" };
	int stye = 0;
	int Class_Index = -1;
	String _link ="";
	String _ltext ="";
	
	/**
	 * da needs at least six entries: [0] RID, [1] Describe, [2] MessageID, [3] MessageType, [4]
	 * ClassID, [5] ToWhere. The array is kept by reference, not copied.
	 */
	public API_UpCreateAgainMessage(Handler h,Context ct,String[] da,String ltext,String link,int classid){
		context=ct;
		mHandler=h;
		School_2=(School)context.getApplicationContext();
		data=da;
		// stye is read once here, so later changes to School_2.stye do not affect this request.
		stye=School_2.stye;
		Class_Index=classid;
		_link=link;
		_ltext=ltext;
	}
	
	public void run() {
			System.gc();
			msg = mHandler.obtainMessage();
			b = new Bundle();
			try{
				Log.e("API_UpCreateSchooleMessage", "detect");
				if (School.detect(context)) {

					// 配置参数
					httpParameters = new BasicHttpParams();
					// 设置连接超时和 Socket 超时
					HttpConnectionParams.setConnectionTimeout(httpParameters,60 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);
					httpPost = new HttpPost("http://api.example/SchoolService.asmx/FunModifySchooleMessageByExamine");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("PartentId",TT[stye]));
					params.add(new BasicNameValuePair("MessageID",data[2]));
					params.add(new BasicNameValuePair("Describe",data[1]));
					params.add(new BasicNameValuePair("RID",data[0]));
					params.add(new BasicNameValuePair("MessageType",data[3]));
					params.add(new BasicNameValuePair("ClassID",data[4]));
					params.add(new BasicNameValuePair("ToWhere",data[5]));
					// Message is always sent empty. The link title and the URL travel in Stitle
					// and Slink.
					params.add(new BasicNameValuePair("Message",""));
					params.add(new BasicNameValuePair("Stitle",_ltext));
					params.add(new BasicNameValuePair("Slink",_link));
					Log.e("Suffix",":"+School_2.Suffix);
					System.out.println("PartentId="+TT[stye]);
					System.out.println("MessageID="+data[2]);
					System.out.println("Describe="+data[1]);
					System.out.println("RID="+data[0]);
					System.out.println("MessageType="+data[3]);
					System.out.println("ClassID="+data[4]);
					System.out.println("ToWhere="+data[5]);
					System.out.println("Stitle="+_ltext);
					System.out.println("Slink="+_link);					
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpResponse httpResponse = httpClient.execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {

						HttpEntity entity = httpResponse.getEntity();
						InputStream IStream = entity.getContent();
						SAXParserFactory sax = SAXParserFactory.newInstance();
						SAXParser saxparser = sax.newSAXParser();
						SAX_XMLtoJSONObjectHandler handler = new SAX_XMLtoJSONObjectHandler();
						saxparser.parse(IStream, handler);
						// These are the caller's own array elements, so after a 200 reply the
						// caller sees every entry set to null. This happens before the status
						// check, whatever the result.
						for (int i = 0; i < data.length; i++) {
							data[i] = null;
						}
						data = null;
						params.clear();
						System.gc();
						// Only Status 0 continues to readdata(). Any other status sends 100.
						if (handler.getStatus() == 0) {
							readdata(handler.getUser_comment());
						} else {
							b.putInt("msg", 100);
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} else {
						// A non-200 reply clears the caller's array the same way before sending
						// 100.
						for (int i = 0; i < data.length; i++) {
							data[i] = null;
						}
						data = null;
						params.clear();
						b.putInt("msg", 100);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} else {
					Log.e("API_UpCreateSchooleMessage", "不能联网 ");
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}catch (Exception e){
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
		
		/**
		 * Code 1 is sent whether or not a comment object was parsed. A null object is only logged.
		 */
		public void readdata(User_comment User_message) {
			try{
				if (User_message != null) {
					System.gc();
				} else {
					Log.e("error", "---------------handler.getUser_comment()==null----------------");
				}
				b.putInt("msg", 1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}catch (Exception e){
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
}
