/*
 * Sends a new school post to the web service on a background thread and reports the outcome to a
 * Handler. run() checks connectivity and picks the service method from the application's current
 * stye. It posts the fields of the data array as a UTF-8 form and parses the XML reply with
 * SAX_XMLtoJSONObjectHandler. On status 0, readdata() writes the returned User_comment into the
 * local note store. The Handler receives key msg as 1 for success, 99 for no network and 100 for
 * any other failure.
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

//创建信息
public class API_UpCreateSchoolMessage extends Thread{
	private HttpClient httpClient;

	private HttpPost httpPost;
	public HttpParams httpParameters;
	Handler mHandler;
	StringBuilder builder = new StringBuilder();
	Context context;
	User_comment user_Message;
	School school;
	String[] data;
	/**
	 * Service method names indexed by stye - 1, so stye must be 1 to 7; stye 3 selects
	 * FunCreateSchooleProjectNew2, and any other value throws an index error that run() reports as
	 * msg 100.
	 */
	String[] TT = {"FunCreateSchooleMessageNew2","FunCreateSchooleDynamicNew2","FunCreateSchooleProjectNew2",
			"FunCreateSchooleMenuNew2","FunCreateSchooleHomeWorkNew2","FunCreateSchooleWeeklyMenuNew2","FunCreateSchooleDoctorsNew2"};
	Message msg ;
	Bundle bundle;
	int stye = 0 ;
	int  Class_Index = -1 ;//点击空间二级页的顶部分类列表的索引值
	String _link = "";
	String _ltext = "";
	/**
	 * da must hold at least 17 entries: 0 RID, 1 text, 2 video, 3 video picture, 5 message type, 6
	 * class, 7 destination and 8 to 16 the nine pictures; index 4 is not sent. classid is an index
	 * into the application's ClassIDItem list.
	 */
	public API_UpCreateSchoolMessage(Handler h , Context ct , String[] da ,String ltext , String link , int classid){
		context = ct  ;
		mHandler = h ;
		school = (School) context.getApplicationContext();
		data =da  ;
		stye = school.stye ;
		Class_Index =  classid ;
		_link = link ;
		_ltext = ltext ;
	}
	public void run() {	
		System.gc();
		// One Message and Bundle serve the whole run; the branch that ends it, including
		// readdata(), fills key msg and sends it.
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		try{			
			Log.e("API_UpCreateSchooleMessage","detect");
			if(School.detect(context)){
				httpParameters = new BasicHttpParams();
				int timeoutConnection = 60000; //连接时间 
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
				int timeoutSocket = 60000;  //交换数据时间
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters); 
				httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/"+
						TT[stye - 1]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
						        params.add(new BasicNameValuePair("RID", data[0]));
						        params.add(new BasicNameValuePair("MessageType", data[5]));//点线面体 0 体
						        params.add(new BasicNameValuePair("ClassID", data[6]));
						        params.add(new BasicNameValuePair("ToWhere", data[7]));
						        params.add(new BasicNameValuePair("Message", data[1]));
						        params.add(new BasicNameValuePair("VideoString", data[2]));
						        params.add(new BasicNameValuePair("VideoPicture", data[3]));
						        params.add(new BasicNameValuePair("Suffix", school.Suffix));//(文件扩展名)
						        params.add(new BasicNameValuePair("Stitle",_ltext)); 
						        params.add(new BasicNameValuePair("Slink", _link)); 
						        // PictureString1 to PictureString9 come from data[8] to data[16];
						        // a shorter array throws and ends as msg 100.
						        for(int i = 0 ; i < 9 ; i ++){
						         params.add(new BasicNameValuePair("PictureString"+ (i+ 1), data[i+8]));
						        }
						Log.e("Suffix",":"+school.Suffix);
						System.out.println("");
				httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);//发请求 服务器返回信息
				if(httpResponse.getStatusLine().getStatusCode() == 200){//判断是否返回成功
					HttpEntity entity = httpResponse.getEntity();//接受返回信息
					InputStream IStream = entity.getContent();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					SAX_XMLtoJSONObjectHandler handler =  new SAX_XMLtoJSONObjectHandler();
					parser.parse(IStream, handler);
					for(int i = 0 ; i <data.length ; i ++){
						data[i] = null ;
					}
					data = null ;
					params.clear();
					System.gc();
					if(handler.getStatus()==0){
						readdata(handler.getUser_comment());
					}else{
						bundle.putInt("msg",100);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}				
				}else{
					for(int i = 0 ; i <data.length ; i ++){
						data[i] = null ;
					}
					data = null ;
					
					params.clear();
					bundle.putInt("msg",100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}else{
				Log.e("API_UpCreateSchooleMessage","不能联网 ");
				bundle.putInt("msg",99);
				msg.setData(bundle);
				mHandler.sendMessage(msg);						
			}

		}catch(Exception e){
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	public void readdata(User_comment User_message){
		try{

			if(User_message!=null){			
				
				String classid = "0";
				// ClassIDItem is read one slot past Class_Index, so index 0 gives ClassIDItem[1];
				// with no selection (-1) or no list the note goes under class "0".
				if(Class_Index > -1 && school.ClassIDItem !=null){
					classid = school.ClassIDItem[Class_Index+1];
				}
				
				// The store name joins MID, stye and class, for example stye 2 and class "15" give
				// MID_note2_15.
				school.SQLitNoteManager = SQLitNoteManager.getInter(context.getApplicationContext(), school.MID+"_note"+school.stye+"_"+classid );
				school.SQLitNoteManager.setRID(school.MRID);
				school.SQLitNoteManager.addData(User_message,classid);
				school.SQLitNoteManager.close();
				System.gc();
				
				
				// A post for a specific class is also added to the class 0 store of the same stye,
				// still tagged with its real class ID.
				if(!classid.equals("0")){

					SQLitNoteManager   manager= SQLitNoteManager.getInter(context.getApplicationContext(), school.MID+"_note"+school.stye+"_0");
					manager.setRID(school.MRID);
					manager.addData(User_message,classid);
					manager.close();					
				}
				System.gc();
				
			}else{	
				Log.e("error","---------------handler.getUser_comment()==null----------------") ;
			}
			// Success is reported even when the reply had no User_comment; only the log marks that
			// case.
			bundle.putInt("msg",1);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}catch(Exception e){
			bundle.putInt("msg",100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}  
}
