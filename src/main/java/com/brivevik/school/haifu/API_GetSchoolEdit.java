/*
 * Submits edited school details on a background thread and, when the service accepts them, stores
 * the returned values on the shared School object and caches the reply. run maps the nine strings
 * passed to the constructor into a JSON request, posts it, writes the reply to schoolinfo.txttp
 * and passes its "d" object to readdata. readdata checks Status and copies each returned field
 * into School, mapping null to an empty string. Only after that does it replace schoolinfo.txt
 * with the temp file. The Handler receives 1 on success, 99 with no connection, and 100 for a
 * rejected edit, an HTTP error or any exception.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class API_GetSchoolEdit  extends Thread{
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
	Message msg;
	JSONObject tpjsonObj,dataObject;
	/**
	 * Expected in the order name, address, contacts, mobile, fax, email, website, description,
	 * photo; fewer than nine entries throws in run and reports 100.
	 */
	String[] data;
	
	File file,tempFile;
	/**
	 * Staging and cached file names, both kept under datapath.
	 */
	String oname="schoolinfo.txttp",nname="schoolinfo.txt";
	String datapath="";
	
	public API_GetSchoolEdit(Handler handler,Context ct,String[] d){
		context=ct;
		mHandler=handler;
		school=(School)context.getApplicationContext();
		
		// Uses datapath entry 0 regardless of array_select, unlike the class list, which uses
		// array_select + 1.
		datapath=school.datapath.get(0)+School.datapage;
		data=d;
		
	}
	public void run(){
		  msg=mHandler.obtainMessage();
		  Bundle bundle=new Bundle();
			try { 
				if(School.detect(context)){
					  // The File objects are created only on the connected path, which is also the
					  // only path that reaches readdata.
					  file=new File(datapath,nname);
					  tempFile=new File(datapath,oname);
					  
					  
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
			                60 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
					HttpClientParams.setRedirecting(httpParameters, true);
					httpClient = new DefaultHttpClient(httpParameters);
					httpPost = new HttpPost(
							"http://api.school-service.example/SchoolService.asmx/FunSchooleEdit");
					httpPost.setHeader("Content-Type",
							"application/json; charset=utf-8");
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("RID", school.MRID);
					jsonParams.put("SchooleID", school.SchoolID);
					// The key spellings must be kept as written; for example, data[0] is sent as
					// SchooleName.
					jsonParams.put("SchooleName", data[0]); 
					jsonParams.put("SchooleAddress", data[1]); 
					jsonParams.put("SchooleContacts", data[2]); 
					jsonParams.put("SchooleMobile", data[3]); 
					jsonParams.put("SchooleFax", data[4]); 
					jsonParams.put("SchooleEmail", data[5]);
					jsonParams.put("SchooleWebSite", data[6]); 
					jsonParams.put("SchooleDescribe", data[7]); 
					jsonParams.put("SchoolePhoto", data[8]);
					
					
					HttpEntity entity = new StringEntity(jsonParams.toString(), "utf8");
					httpPost.setEntity(entity);
					HttpResponse httpResponse= httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							BufferedReader in = new BufferedReader(new InputStreamReader(
		                  httpResponse.getEntity().getContent()));
							 String line = in.readLine();
							 // Lines are joined without separators before parsing.
							 while (line != null) {
								builder.append(line);
								line = in.readLine();
							}
							
						//写入临时文件，解析成功后改名为 schoolinfo.txt
							if(tempFile.exists()) tempFile.delete();						
							// The reply is staged first, so schoolinfo.txt is only replaced after
							// readdata accepts it.
							tempFile.createNewFile(); 
							
						OutputStreamWriter output= new OutputStreamWriter(new FileOutputStream(tempFile), "utf-8"); 
						output.write(builder.toString());
						output.close();
							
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
					Log.e("API_GetFInfoStu","不能联网 ");
					bundle.putInt("msg", 99);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		  
	 }
	
	void readdata(){
		// readdata uses its own Bundle but sends the same Message that run obtained.
		Bundle bundle=new Bundle();
		try {
			// Only the string "0" counts as accepted. Any other Status sends 100 and leaves the
			// staged file in place without touching School or schoolinfo.txt.
			if(dataObject.getString("Status").equals("0")){
					// Each field falls back to "" when it is null or absent, so none of these
					// School fields is null after a successful edit.
					if(!dataObject.isNull("SchooleName")){
					school.SchooleName=dataObject.getString("SchooleName");
				}else{
					school.SchooleName="";
				}
				if(!dataObject.isNull("SchooleAddress")){
					school.SchooleAddress=dataObject.getString("SchooleAddress");
				}else{
					school.SchooleAddress="";
				}
				if(!dataObject.isNull("SchooleContacts")){
					school.SchooleContacts=dataObject.getString("SchooleContacts");
				}else{
					school.SchooleContacts="";
				}
				if(!dataObject.isNull("SchooleMobile")){
					school.SchooleMobile=dataObject.getString("SchooleMobile");
				}else{
					school.SchooleMobile="";
				}
				if(!dataObject.isNull("SchooleFax")){
					school.SchooleFax=dataObject.getString("SchooleFax");
				}else{
					school.SchooleFax="";
				}
				if(!dataObject.isNull("SchooleEmail")){
					school.SchooleEmail=dataObject.getString("SchooleEmail");
				}else{
					school.SchooleEmail="";
				}
				
				// The photo comes back under SchoolePhotoBig, not under the SchoolePhoto key that
				// was sent.
				if(!dataObject.isNull("SchoolePhotoBig")){
					school.SchoolePhotoBig=dataObject.getString("SchoolePhotoBig");
				}else{
					school.SchoolePhotoBig="";
				}
				Log.e("School.SchoolePhotoBig", ":"+school.SchoolePhotoBig);
				if(!dataObject.isNull("SchooleWebSite")){
					school.SchooleWebSite=dataObject.getString("SchooleWebSite");
				}else{
					school.SchooleWebSite="";
				}
				if(!dataObject.isNull("SchooleDescribe")){
					school.SchooleDescribe=dataObject.getString("SchooleDescribe");
				}else{
					school.SchooleDescribe="";
				}
				
					// Promotion happens only after every field is copied; an exception before this
					// point leaves schoolinfo.txt unchanged and reports 100.
					if(file.exists()) file.delete();
					
					school.renameSDFile(datapath,oname,nname);
				
				// 1 tells the Handler that School now holds the saved details.
				bundle.putInt("msg", 1);
	            msg.setData(bundle);
	            mHandler.sendMessage(msg);
			}else{
				bundle.putInt("msg", 100);
	            msg.setData(bundle);
	            mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putInt("msg", 100);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
		}
				
	  }
}
