/*
 * Fetches the class list and stores it in the shared School object as two parallel arrays,
 * ClassNameItem and ClassIDItem. Success is reported to the Handler as Bundle int "msg" 12, no
 * network without a usable cache as 99, and other failures as 100. The isboolean flag turns file
 * caching on. When it is on, the raw reply is written to a temp file and renamed over FClass.txt
 * after a successful parse, and an offline run reads FClass.txt instead. The two constructors
 * differ in which datapath entry they use and whether caching is forced on.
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

//给主界面传值
public class API_GetFClass extends Thread {
	//创建一个context成员，用来引用主Activity  
		Context context;
		//创建一个Handler成员，用来传递message
		Handler mHandler;
		// 全局Application对象
		School school;
		File finalFile;
		File tempFile;
		//用来解析XML用
		SAXParserFactory factory;
		SAXParser parser;
		XMLReader reader;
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
		String oname="FClass.txttp";//这些都是写文件的
		String nname="FClass.txt";
		String readedStr="";
		String datapath="";
		boolean isConnect=false;
		/**
		 * When false, finalFile and tempFile are never created and stay null, which is why each
		 * file step checks this flag first.
		 */
		boolean isboolean=false;
		//构造函数
		public API_GetFClass(Handler mh, Context ct) {
			 context = ct;
			 mHandler = mh;
			 school = (School)context.getApplicationContext();
			 // ClassNameItem stays null unless readdata() reaches a present Class array, so a
			 // failed run leaves it null.
			 school.ClassNameItem=null;
			 datapath=school.datapath.get(school.array_select+1);
			 isboolean=true;
		}
		public API_GetFClass(Handler mh, Context ct,boolean is) {
			 context = ct;
			 mHandler = mh;
			 school = (School)context.getApplicationContext();
			 school.ClassNameItem=null;
			 isboolean=is;
			 datapath=school.datapath.get(school.array_select);
		}
		public void run(){
			msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			if(isboolean){
			finalFile = new File(datapath+School.datapage, nname);
	        tempFile = new File(datapath+School.datapage, oname);
			}
	        try{
	        	Log.e("API_GetFClass", "detect");
	        	isConnect=School.detect(context);
				if(isConnect){
					httpParameters= new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					HttpConnectionParams. setConnectionTimeout(httpParameters, 60000); 
					// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
					HttpConnectionParams.setSoTimeout(httpParameters, 60000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);  
					httpPost = new HttpPost("http://school-service.example/SchoolService.asmx/FunClassList");       
					   httpPost.setHeader("Content-Type","application/json; charset=utf-8");
					   JSONObject json = new JSONObject();
					   json.put("RID", school.MRID);
					   // PayID is always sent as an empty string.
					   json.put("PayID", "");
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
			                     
			                    //将数据入文件
			                    if(isboolean){
								if(tempFile.exists()){
								tempFile.delete();}
								tempFile.createNewFile();
								OutputStreamWriter osw;
								//以UTF-8编码写入文件
								osw=new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");   
								osw.write(builder.toString());  
								osw.close(); }
			                    //解封json
			                    jsonRoot  = new JSONObject(builder.toString());
			                	  jsonData=jsonRoot.getJSONObject("d");
								readdata();
							
								
					}
					else{
						   		b.putInt("msg", 100);
								msg.setData(b);
								mHandler.sendMessage(msg);
							
					} 
				}else{
					Log.e("API_GetFClass", "不能联网 ");
					// Offline with caching off, or with no cache file, the result is 99.
					if(isboolean&&(finalFile.exists())){  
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
						Log.e("API_GetFClass", "不exists ");
						b.putInt("msg", 99);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					
				}
	        }catch (Exception e) {
	        	b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
				} 
		
		}
		//把获取到数据更新到本地
		void readdata(){
			 Bundle b = new Bundle();
			 try{	
					if(!jsonData.isNull("Class")){
					JSONArray tempObject = jsonData.getJSONArray("Class");
					// Both arrays get the array's length, and index i pairs ClassName with
					// ClassID. For example, 3 entries give two arrays of length 3. If an entry
					// lacks a key, the arrays are left partly filled.
					school.ClassNameItem = new String[tempObject.length()];
					school.ClassIDItem = new String[tempObject.length()];
					for(int i=0;i<tempObject.length();i++){
						JSONObject jo=(JSONObject) tempObject.get(i);
						school.ClassNameItem[i]=jo.getString("ClassName");
						school.ClassIDItem[i]=jo.getString("ClassID");
					}
			    	// The rename happens only for a caching run that was online. An offline run
			    	// has just read FClass.txt, so it is kept as is.
			    	if(isboolean){
					   if(isConnect){
							 //删除原文件	   
							 if(finalFile.exists()){
								finalFile.delete();}
							 //renameFile
							 school.renameSDFile(datapath+School.datapage, oname,nname);
					 }}
					 b.putInt("msg", 12);
					 msg.setData(b);
					 mHandler.sendMessage(msg);
					 }else{
						 b.putInt("msg", 100);
					     msg.setData(b);
				         mHandler.sendMessage(msg); 	
				     }
			 }catch(Exception e){
			 e.printStackTrace();
			 b.putInt("msg", 100);
			  msg.setData(b);
			  mHandler.sendMessage(msg); 	
			 }
		}
	

}
