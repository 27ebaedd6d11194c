/*
 * Fetches the class list for the current user on a background thread and reports the outcome to a
 * Handler as an int under the "msg" key. When School.detect reports a connection, run posts the
 * stored MRID to the class-list service, writes the raw reply to data.txttp and hands the parsed
 * "d" object to readdata. Otherwise it parses the previously saved data.txt instead. readdata
 * fills the parallel ClassNameItem and ClassIDItem arrays on the shared School object and promotes
 * the temp file to data.txt, but only for fresh network data. Success sends 8, a missing cache
 * sends 99, and any failure sends 100.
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

public class API_GetRClass extends Thread {
	School school;
	Handler mHandler;
	Context context;
	public HttpParams httpParameters;
	private HttpClient httpClient;
	private HttpPost httpPost;
	StringBuilder builder =new StringBuilder();
	JSONObject jsonObject;
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	File file,tempFile;
	Bundle bundle;
	Message msg;
	JSONArray jsonArray,jsonArray1;
	JSONObject tpjsonObj,dataObject;
	/**
	 * oname is the staging file for a fresh reply and nname is the cached copy read when offline;
	 * readedStr collects that cached text.
	 */
	String oname="data.txttp",nname="data.txt",readedStr="";
	String datapath="";
	/**
	 * Set once in run and read again by readdata to decide whether the staging file should replace
	 * the cache.
	 */
	boolean isConnect=false;
	
	public API_GetRClass(Handler handler,Context ct){
		context=ct;
		mHandler=handler;
		school=(School)context.getApplicationContext();
		// Cleared up front so a caller sees null rather than an earlier list if the reply has no
		// Class array or parsing fails before the list is rebuilt.
		school.ClassNameItem=null;
		// The index is offset by one, so array_select 0 selects datapath entry 1; both cache files
		// live under this path plus School.datapage.
		datapath=school.datapath.get((school.array_select+1));
	}
	public void run(){
		  // One Message and Bundle serve the whole run; every path below ends by sending it.
		  msg=mHandler.obtainMessage();
		  bundle=new Bundle();
		  
		  file=new File(datapath+School.datapage,nname);
			tempFile=new File(datapath+School.datapage,oname);
		  
		  
			try { 
				Log.e("API_GetRClass","detect");
				isConnect=School.detect(context);
				if(isConnect){
					httpParameters = new BasicHttpParams();
					// 60 * 1000 gives 60000 milliseconds for both connecting and waiting on the
					// socket.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
			                60 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);
					httpPost = new HttpPost(
							"http://api.school-service.example/SchoolService.asmx/FunClassList");
					httpPost.setHeader("Content-Type",
							"application/json; charset=utf-8");
					JSONObject jsonParams = new JSONObject();
					// The request body is a JSON object of the form {"RID": MRID, "PayID": ""}.
					jsonParams.put("RID", school.MRID);
					jsonParams.put("PayID", "");
					HttpEntity entity = new StringEntity(jsonParams.toString(), "utf8");
					httpPost.setEntity(entity);
					HttpResponse httpResponse= httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							BufferedReader in = new BufferedReader(new InputStreamReader(
		                  httpResponse.getEntity().getContent()));
							 String line = in.readLine();
							 // readLine strips line breaks, so lines are joined with nothing
							 // between them; the JSON parser does not need the breaks.
							 while (line != null) {
								builder.append(line);
								line = in.readLine();
							}
							//写入临时文件，解析成功后改名为 data.txt
							if(tempFile.exists()) tempFile.delete();						
							// The reply is saved before parsing, so a bad reply never overwrites
							// data.txt; readdata renames the staged file only after the arrays are
							// filled.
							tempFile.createNewFile(); 
							OutputStreamWriter output= new OutputStreamWriter(new FileOutputStream(tempFile), "utf-8"); 
							output.write(builder.toString());
							output.close();
							// The service wraps its payload in a "d" object; a reply without it
							// throws and ends in message 100.
							jsonObject = new JSONObject(builder.toString());
							dataObject = jsonObject.getJSONObject("d");
							readdata();
						}else {
							//服务器发生错误，直接结束
							bundle.putInt("msg", 100);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
				}else{
					Log.e("API_GetRClass","不能联网 ");
					// Offline, the last promoted data.txt is parsed the same way as a network
					// reply.
					if(file.exists()){
						BufferedInputStream bis=new BufferedInputStream(new FileInputStream(file));
						String line;
						BufferedReader br=new BufferedReader(new InputStreamReader(bis,"UTF-8"));
						while((line=br.readLine())!=null){
							readedStr+=line;
						}
						br.close();
						bis.close();
						jsonObject = new JSONObject(readedStr);
						dataObject = jsonObject.getJSONObject("d");
						
						//分离解析数据 返回此接口对应的消息;
						readdata();
					}else{
						//文件没经加载完 直接结束
						Log.e("API_GetRClass","不exists ");
						bundle.putInt("msg", 99);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any network, file or JSON error reports 100, including a reply that is missing
				// "d".
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		  
	 }
	
	void readdata(){
		try {
			
			// A null or absent Class leaves ClassNameItem null and still reports success with 8.
			if(!dataObject.isNull("Class")){
				jsonArray = dataObject.getJSONArray("Class");
				school.ClassNameItem=new String[jsonArray.length()];
				school.ClassIDItem=new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// The cast fails if an entry is not a JSON object, and a missing ClassName or
					// ClassID throws; either case ends in 100 with the arrays only partly filled.
					tpjsonObj=(JSONObject) jsonArray.opt(i);
					school.ClassNameItem[i]= tpjsonObj.getString("ClassName");
					school.ClassIDItem[i]=tpjsonObj.getString("ClassID");
				}
			}
			
			// Only fresh data is promoted: the old cache is deleted and data.txttp is renamed to
			// data.txt, while offline runs leave the cache as it was.
			if(isConnect){
				if(file.exists()) file.delete();
				
				school.renameSDFile(datapath+School.datapage,oname,nname);
			}
		
			bundle.putInt("msg", 8);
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
