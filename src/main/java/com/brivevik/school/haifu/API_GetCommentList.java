/*
 * Loads one page of comments for a given FID and adds the parsed entries to a list that the caller
 * supplies. When online it POSTs the request and writes the raw reply to a per-page temp file.
 * readdata() then parses it, and only after the list is filled does it swap the temp file in as
 * the page's cache file. When offline it parses that cache file instead. Results go to the Handler
 * in the Bundle int "msg": 8 with PageCount, Page and CommenCount, 99 when offline with no cache,
 * and 100 on any failure.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_comment_litter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

//给主界面传值
public class API_GetCommentList extends Thread {
	//创建一个context成员，用来引用主Activity  
		Context context;
		//创建一个Handler成员，用来传递message
		Handler mHandler;
		// 全局Application对象
		School school;
		/**
		 * finalFile is the cache kept from the last successful online load. tempFile holds a fresh
		 * reply until readdata() promotes it.
		 */
		File finalFile;
		File tempFile;
		//用来解析JSON
		JSONObject tpjsonObj;
		//http连接用
		private HttpClient httpClient;
		private HttpPost httpPost;
		//StringBuilder
		StringBuilder builder = new StringBuilder();
		public HttpParams httpParameters;
		 //JSON
		JSONObject jsonRoot;
		JSONObject jsonData;
		Message msg;
		String FID;
		int page=1;//当前页
		int pageSize=10;//每页显示记录数
		/**
		 * These defaults are replaced in the constructor with per-page names. For example, page 3
		 * uses commentList3.txttp and commentList3.txt, so each page has its own cache.
		 */
		String oname="data.txttp";//这些都是写文件的
		String nname="data.txt";
		String readedStr="";
		String datapath="";
		boolean isConnect=false;
		/**
		 * The caller's list. Parsed comments are appended in server order and nothing here clears
		 * it.
		 */
		ArrayList<User_comment_litter> user_Message;
		//构造函数
		public API_GetCommentList(Handler mh, Context ct,String FID,ArrayList<User_comment_litter> user_Message,int page) {
			 context = ct;
			 mHandler = mh;
			 school = (School)context.getApplicationContext();
			 this.FID=FID;
			 this.user_Message=user_Message;
		     this.page=page;	
		     // The cache folder is the school.datapath entry at index school.array_select. Files
		     // sit under that path plus School.datapage.
		     datapath=school.datapath.get(school.array_select);        
		     oname="commentList"+page+".txttp";
		     nname="commentList"+page+".txt";
		     Log.e("API_GetCClass", "School.datapath.get("+school.array_select+")="+school.datapath.get(school.array_select));
		}
		public void run(){
			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			finalFile = new File(datapath+School.datapage, nname);
	        tempFile = new File(datapath+School.datapage, oname);
	        
		try{
			// The result is kept in a field because readdata() promotes the temp file only after
			// an online fetch.
			isConnect=School.detect(context);
			Log.e("API_GetCClass", "isConnect="+isConnect);
			if(isConnect){
				httpParameters= new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams. setConnectionTimeout(httpParameters, 60000); 
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);  
				httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunSchooleCommentList2");       
				   httpPost.setHeader("Content-Type","application/json; charset=utf-8");
				   JSONObject json = new JSONObject();
				   json.put("RID", school.MRID);
				   json.put("FID", ""+FID);
				   json.put("Page", ""+page);
				   // This is string concatenation, so with pageSize 10 the server receives
				   // "100010", not a sum.
				   json.put("PageSize", "1000"+pageSize);
				   HttpEntity entity= new StringEntity(json.toString(),"utf8"); 
						httpPost.setEntity(entity);
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == 200) {  
							BufferedReader reader = new BufferedReader(  
									new InputStreamReader(response.getEntity()  
											.getContent()));  

							String s = reader.readLine();
		                    while (s!= null) {  
		                           builder.append(s);  
		                           s = reader.readLine();  
		                    } 
		                     
		                    jsonRoot  = new JSONObject(builder.toString());
		                	  jsonData=jsonRoot.getJSONObject("d");
		                // The temp file is written only when CommentModeList is present and
		                // non-null. It is deleted and recreated first, so no stale bytes survive
		                // from an earlier run.
		                if(!jsonData.isNull("CommentModeList")){
							if(tempFile.exists()){
							tempFile.delete();}
							tempFile.createNewFile();
							OutputStreamWriter osw;
							//以UTF-8编码写入文件
							osw=new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");   
							osw.write(builder.toString());  
							osw.close(); }	
		               
		               // readdata() runs even when the list is absent; it then adds nothing but
		               // still reports the page counts.
		               readdata();
						}else{
							    b.putInt("msg", 100);
							    msg.setData(b);
							    mHandler.sendMessage(msg);
						}
			}else{
				Log.e("API_GetCClass", "不能联网 ");
				// Offline fallback: parse this page's cached file. If there is no cache, the
				// caller gets 99.
				if(finalFile.exists()){  
				    //以byte 流的形式来读取缓存文件 
				    InputStream in = new BufferedInputStream (new FileInputStream(finalFile));
				    //装饰者模式
				    BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
				    String tmp="";
				    while((tmp=br.readLine())!=null){
					    //拼接到readStr里
					    readedStr+=tmp;
				    }
				    //释放资源
				    br.close();
				    //释放资源
				    in.close();
				    
					//解析JSON
					jsonRoot  = new JSONObject(readedStr);
					jsonData=jsonRoot.getJSONObject("d");
					 readdata();
				}else{
					Log.e("API_GetCClass", "不exists ");
					b.putInt("msg", 99);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
				
				  }
			}catch(Exception e){
				    b.putInt("msg", 100);
				    msg.setData(b);
					mHandler.sendMessage(msg);	
				
			}
			
		}
		void readdata(){
			// This is a new Bundle, separate from run()'s b, but it is attached to the same shared
			// Message.
			Bundle b = new Bundle();
			try{
				if(!jsonData.isNull("CommentModeList")){
				   //向ArrayList添加数据	
				   addComment(jsonData);
				   
				   //更新本地文件
				   if(isConnect){ 
					    //删除原文件	   
						 if(finalFile.exists()){
							finalFile.delete();}
						 //判断文件是否存在
						 if(tempFile.exists()){
							//renameFile
							school.renameSDFile(datapath+School.datapage, oname,nname);
						 }
					 }
					 
				}
				// PageCount and Page arrive as strings and are parsed, while CommenCount is read
				// as an int. If any of them is missing, the result is 100 even though the comments
				// were already appended to the list.
				b.putInt("PageCount", Integer.parseInt(jsonData.getString("PageCount")));
				b.putInt("Page",  Integer.parseInt(jsonData.getString("Page")));
				b.putInt("CommenCount", jsonData.getInt("CommenCount"));
				b.putInt("msg", 8);
				msg.setData(b);
				mHandler.sendMessage(msg);	
			}catch(Exception e){
				e.printStackTrace();
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);				
			}
		}
		//解析评论最外层数据
		public void addComment(JSONObject jsonObject) throws JSONException {
			// If CommentModeList is empty, the loop adds nothing. If one element fails to parse,
			// the exception ends the loop, but entries appended before it stay in the list.
			JSONArray arry =  jsonObject.getJSONArray("CommentModeList");
				for(int i=0;i<arry.length();i++){
					JSONObject getonemessage=(JSONObject)arry.get(i);
					user_Message.add(setUser_SendMessage(getonemessage));
				}
			}
		//解析每一条消息的类型
		public User_comment_litter setUser_SendMessage(JSONObject object) throws JSONException{
			//new 一个子Model
			User_comment_litter msg = new  User_comment_litter();
			User_Information_litter user = new  User_Information_litter();
			String Name=object.getString("HouseholderName");
			// Keeps the text after the last '/', so "a/b/Lee" becomes "Lee". With no '/',
			// lastIndexOf returns -1 and substring(0) keeps the whole name.
			int lastchar = Name.lastIndexOf('/');
			Name=Name.substring(lastchar+1);
			user.setName(Name);
			// UserNames, UserCallcn, UserCallen and CreatimeON are optional. SmallPhoto, BigPhoto,
			// CommentTime and Type are required, and a missing one throws, aborting the whole
			// page.
			if(!object.isNull("UserNames")){
			user.setNameS(object.getString("UserNames"));}
			if(!object.isNull("UserCallcn")){
				user.setUserCallcn(object.getString("UserCallcn"));
			}
			if(!object.isNull("UserCallen")){
				user.setUserCallen(object.getString("UserCallen"));
			}
			user.setUser_ImageSmall(object.getString("SmallPhoto"));	
			user.setUser_ImageBig(object.getString("BigPhoto"));	
			msg.setNotUser(user);
			if(!object.isNull("CreatimeON"))
			msg.setCreatimeON(object.getString("CreatimeON"));
			msg.setCommentTime(object.getString("CommentTime"));
			// Type is parsed from a string. Type 1 carries text in "Commentq", Type 2 carries an
			// audio URL in "YinPinUrl", and any other value keeps only the common fields.
			int Type = Integer.parseInt(object.getString("Type"));
			msg.setType(Type);
			switch (Type) {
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
