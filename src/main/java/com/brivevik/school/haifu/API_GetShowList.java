/*
 * Loads one page of caller entries from the FunSchooleCallerList web service, keyed by FID and
 * page, on a background thread. It appends them to the caller-supplied list of User_phiz_litter
 * items. Online, run posts the request, saves the raw reply to a per-page temporary file only if
 * it contains a CallerModeList, and passes the "d" object to readdata; offline, it reads the
 * per-page cache file instead. readdata fills the list through addShowArray and reports msg 10
 * with the server's PageCount and Page, 99 when offline without a cache, or 100 on failure.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_phiz_litter;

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

public class API_GetShowList extends Thread {
	
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	
	StringBuilder builder = new StringBuilder();
	Handler mHandler;
	School school;
	Context context;
	Message msg;
	JSONObject jsonObject;
	JSONObject tpjsonObj;
	JSONObject dataObject;
	ArrayList<User_phiz_litter> list;
	File file,tmpFile;
	/**
	 * pageSize is fixed at 100 and sent as a string; page is overwritten by the constructor
	 * argument.
	 */
	int page=1,pageSize=100;
	String oname="data.txttp",nname="data.txt",readedStr="",
	datapath="";
	boolean isConnect=false;

	String FID;
	public API_GetShowList(Handler h,Context ct,String id,ArrayList<User_phiz_litter> phiz,int page){
		this.context=ct;
		this.mHandler=h;
		school=((School)context.getApplicationContext());
		FID=id;
		// The caller's list is kept by reference and appended to, not replaced, so entries from
		// earlier pages stay unless the caller clears it.
		list=phiz;
		this.page=page;
		// This uses the datapath entry at school.array_select, and each page gets its own files;
		// for example, page 2 uses showList2.txttp and showList2.txt.
		datapath=school.datapath.get(school.array_select);
		oname="showList"+this.page+".txttp";
		nname="showList"+this.page+".txt";
		
	}
	
	
	public void run() {
		// One Message per run: readdata builds its own Bundle but sends this same msg.
		msg=mHandler.obtainMessage();
		Bundle b=new Bundle();		
		
		file=new File(datapath+School.datapage,nname);
		tmpFile=new File(datapath+School.datapage,oname);
		try{
		//检测网络
		Log.e("API_GetShowList","detect");
		isConnect=School.detect(context);
		if(isConnect){
            
		HttpEntity bodyEntity;
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 1000*60);
		HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 60);
		HttpClientParams.setRedirecting(httpParameters, true);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://school.example/SchoolService.asmx/FunSchooleCallerList");
		httpPost.setHeader("Content-Type", "application/json; charset=utf-8"); 
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("RID", school.MRID);
		// All parameters except RID are sent as strings, e.g. page 2 gives "Page":"2" and
		// "PageSize":"100".
		jsonParams.put("FID", ""+FID);
		jsonParams.put("Page", ""+page);
		jsonParams.put("PageSize", ""+pageSize);
		bodyEntity = new StringEntity(jsonParams.toString(), "utf8");
		httpPost.setEntity(bodyEntity);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
			
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String s=reader.readLine();
				while(s!=null){
				builder.append(s);
				s=reader.readLine();
				}
				jsonObject=new JSONObject(builder.toString());
				dataObject=jsonObject.getJSONObject("d");
				// A reply without CallerModeList is still parsed and reported but is not written
				// to the temporary file, so it never becomes the cache.
				if(!dataObject.isNull("CallerModeList")){
				if(tmpFile.exists())tmpFile.delete();
				tmpFile.createNewFile();
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tmpFile),"utf-8");
				osw.write(builder.toString());
				osw.close();
				}
				
				readdata();
			}else{
				b.putInt("msg", 100);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}else{
			Log.e("API_GetShowList","不能联网 ");
			// Offline reads use the cache for this page only, so a page never fetched online
			// reports 99.
			if(file.exists()){     
					InputStream in = new BufferedInputStream(new FileInputStream(file));
		            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		            String tmp=br.readLine();
		            while(tmp!=null){
		            	readedStr+=tmp;
		            	tmp=br.readLine();
		            }
		            br.close();
		            in.close();
						jsonObject=new JSONObject(readedStr);
						dataObject=jsonObject.getJSONObject("d");
						readdata();

				}else{
					Log.e("API_GetShowList","不exists ");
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
	
	/**
	 * Sends 10 whether or not CallerModeList is present. PageCount and Page must be numeric
	 * strings in "d": "PageCount":"3","Page":"1" yields msg=10, PageCount=3, Page=1. A missing or
	 * non-numeric value throws and reports 100, even though entries may already have been added to
	 * list.
	 */
	void readdata(){
		Bundle b=new Bundle();
		try {
		    
				if(!dataObject.isNull("CallerModeList")){
				addShowArray(dataObject);
				 if(isConnect){
							 // The cache is deleted and replaced only when online and only when
							 // this reply carried a CallerModeList.
							 if(file.exists()) file.delete();
							 if(tmpFile.exists())school.renameSDFile(datapath+School.datapage, oname, nname);
						 }
				}
			b.putInt("msg", 10);
			
			b.putInt("PageCount", Integer.parseInt(dataObject.getString("PageCount")));
			b.putInt("Page", Integer.parseInt(dataObject.getString("Page")));
			msg.setData(b);
			mHandler.sendMessage(msg);
			
		}catch (Exception e) {
			e.printStackTrace();
			b.putInt("msg", 100);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Appends one User_phiz_litter per array element, in server order. FeelLook, when present and
	 * non-null, is parsed as an int and falls back to 0 on a non-numeric value; when absent,
	 * setPhiz is not called. BigPhoto, SmallPhoto and Name are required, and a missing one throws
	 * JSONException, leaving earlier elements already in list.
	 */
	public void addShowArray(JSONObject object)throws JSONException{
		 if(!object.isNull("CallerModeList")){
		JSONArray array=object.getJSONArray("CallerModeList");
			for(int i=0;i<array.length();i++){
				JSONObject obj=(JSONObject) array.get(i);
				System.out.println("Caller("+i+")="+obj);
				User_phiz_litter phiz=new User_phiz_litter();
				if(!obj.isNull("FeelLook")){
					int numb=0;
				try{
					numb=Integer.parseInt(obj.getString("FeelLook"));
				}catch(Exception e){}
				phiz.setPhiz(numb);
				}
				
				User_Information_litter user=new User_Information_litter();
				user.setUser_ImageBig(obj.getString("BigPhoto"));
				user.setUser_ImageSmall(obj.getString("SmallPhoto"));
				user.setName(obj.getString("Name"));
		        // The three optional name fields are set only when present and non-null; otherwise
		        // their setters are not called.
		        if(!obj.isNull("UserNameS")){
		        	user.setNameS(obj.getString("UserNameS"));
		        }
		        if(!obj.isNull("UserCallcn")){
		        	user.setUserCallcn(obj.getString("UserCallcn"));
		        }
		        if(!obj.isNull("UserCallen")){
		        	user.setUserCallen(obj.getString("UserCallen"));
		        }
				phiz.setUser(user);
				list.add(phiz);
				
			}
		}
	}
}
