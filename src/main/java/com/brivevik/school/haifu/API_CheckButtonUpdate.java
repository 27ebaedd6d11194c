/*
 * Loads image and button layout settings into the School application object, either from the
 * GetPhotoSetting web method when online or from a cached copy on storage when offline. run
 * fetches or reads the JSON, sets the "d" object into jsonObject1 and calls readdata. readdata
 * fills MButton, listurl, school_listurl, MiddlePhotos and FabuDetail. When online, readdata
 * writes the raw reply to a temporary file and, only after every photo array parses, deletes the
 * old cache and renames the temporary file to the cache name. The connect flag set in run decides
 * whether readdata touches files. The handler gets 60 on success and on server-side failure, 99
 * offline with no cache, and 100 when readdata throws.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.ItemUrl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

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

public class API_CheckButtonUpdate extends Thread{
	Context context;
	School School_2;
	private HttpClient httpClient;
    public HttpParams httpParameters;
	private HttpPost httpPost;
	StringBuilder builder = new StringBuilder();
	JSONObject jsonObject ,jsonObject1;
	Handler mHandler;
	Message msg;
	Bundle b;
	/**
	 * file is the cache read when offline; file2 is the temporary file written when online and
	 * later renamed to file.
	 */
	File file,file2;
	/**
	 * readedStr collects the cached file's text and starts empty.
	 */
	String oname="GetPhotoSetting.txttp",nname="GetPhotoSetting.txt",readedStr = "";
	/**
	 * connect is set in run before readdata runs, and it gates both cache writing and cache
	 * renaming.
	 */
	boolean connect=false;
	public API_CheckButtonUpdate(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
		School_2 = (School) context.getApplicationContext();
		 // datapath must hold at least one entry, and both files live in that first entry plus
		 // School.datapage.
		 file=new File(School_2.datapath.get(0)+School.datapage,nname);
		 file2=new File(School_2.datapath.get(0)+School.datapage,oname);
	}
	public void run(){
		msg = mHandler.obtainMessage();
		b = new Bundle();
		try {
	        Log.e("API_CheckUpdate", "detect");
	        connect=School.detect(context);
	        if (connect) {
				// These timeouts are 30 seconds, half of what the other request threads use.
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 
				30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 
				30000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpPost = new HttpPost("http://school-api.example/SchoolService.asmx/GetPhotoSetting");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID",School_2.MRID);
				jsonParams.put("SchooleId",School_2.SchoolID);
				
				HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
	            if(httpResponse.getStatusLine().getStatusCode() == 200){
	                BufferedReader reader = new BufferedReader(new 
	                		InputStreamReader(
	                				httpResponse.getEntity().getContent()));
                    String line = reader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    Log.e("Exception", builder.toString());
                    jsonObject=new JSONObject(builder.toString());
                    jsonObject1=jsonObject.getJSONObject("d");
                    readdata();
                    return;
	            }else{
	            	// A non-200 reply clears only listurl and MButton, so school_listurl,
	            	// MiddlePhotos and FabuDetail keep any earlier values. The caller still gets
	            	// 60.
	            	School_2.listurl=null;
					School_2.MButton=null;
	            	b.putInt("msg",60);
	    			msg.setData(b);
	    			mHandler.sendMessage(msg);
	            }
			}else{
				// Offline, the cached reply is joined without line breaks and parsed exactly like
				// a network body. Because connect is false, readdata leaves the files alone.
				if (file.exists()) {
		            InputStream in = new BufferedInputStream(new FileInputStream(file));
		            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		            String tmp = null;
		            while ((tmp = br.readLine()) != null)
		            {
		              this.readedStr += tmp;
		            }
		            br.close();
		            in.close();
	                jsonObject=new JSONObject(readedStr);
	                jsonObject1=jsonObject.getJSONObject("d");
	                readdata();
	                return;
				}
				// Reached only when there is no network and no cache file.
				b.putInt("msg",99);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Exceptions in run, including storage errors, end as 60 with two fields cleared, not
			// as 100.
			School_2.listurl=null;
			School_2.MButton=null;
			b.putInt("msg",60);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	public void readdata(){
		try {
			Log.e("Status", jsonObject1.getInt("Status")+"");
			if(jsonObject1.getInt("Status")==0){
				// MButton keeps the whole "d" object as text.
				School_2.MButton=jsonObject1.toString();
				if (file2.exists()&&connect) {
					file2.delete();
				}
				if(connect){
					// builder holds the full network reply, including the outer wrapper, so the
					// cache parses the same way the network body does. When offline, builder is
					// empty, but this block is skipped.
					file2.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8"); 
					osw.write(builder.toString());
					osw.close();
				}
				// getJSONArray throws if a key is missing. The catch then reports 100, keeps any
				// fields already set and leaves the cache unrenamed. An empty array leaves the
				// previous value of its field in place.
				JSONArray ob=jsonObject1.getJSONArray("FooterPhotos");
				if (ob!=null&&ob.length() > 0) {
					School_2.listurl=ItemUrl.readjsonNew(ob);
				}
				ob=jsonObject1.getJSONArray("HeadPhotos");
				if (ob!=null&&ob.length() > 0) {
					School_2.school_listurl=ItemUrl.readjsonNew(ob);
				}
				ob=jsonObject1.getJSONArray("MiddlePhotos");
				if (ob!=null&&ob.length() > 0) {
					// Only the first element of MiddlePhotos is used, and it must be a JSON object
					// or the cast throws.
					School_2.MiddlePhotos=ItemUrl.ReadIMGJsonObject((JSONObject) ob.get(0));
				}
				ob=jsonObject1.getJSONArray("FabuPhotos");
				System.out.println("FabuPhotos:::>"+ob.toString());
				if (ob!=null&&ob.length() > 0) {
					School_2.FabuDetail=ItemUrl.ReadIMGJsonObject((JSONObject) ob.get(0));
				}
				if(connect){
					// The old cache is replaced only at this point, after all four arrays have
					// been read.
					if (file.exists()) {
						file.delete();
					}
					School_2.renameSDFile(School_2.datapath.get(0)+School.datapage,oname,nname);//修改儲存文件名字  temp -->data
				}
				
				b.putInt("msg",60);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{
				// A non-zero Status clears all five settings fields, but the caller still gets 60.
				School_2.school_listurl=null;
				School_2.MiddlePhotos=null;
				School_2.FabuDetail=null;
				School_2.listurl=null;
				School_2.MButton=null;
				b.putInt("msg",60);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg",100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
