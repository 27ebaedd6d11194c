/*
 * Fetches the photo album list on a background thread and reports the outcome to the caller's
 * Handler as an int under the "msg" key. When School.detect reports a connection, the list is
 * requested with a JSON POST and the raw reply is first saved to a temp file. Otherwise the last
 * saved copy, data.txt, is read instead. Both paths parse the reply's "d" object in readdata,
 * which fills three parallel photo arrays on the shared School object. Only after a successful
 * network parse is the saved copy replaced.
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

public class API_GetWallImagePath extends Thread
{
	School School;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	private HttpPost httpPost;
	StringBuilder builder = new StringBuilder();
	Context context;
	Handler mHandler;
	Message msg;
	
	SAXParserFactory factory;
	SAXParser parser;
	XMLReader reader;
	JSONObject tpjsonObj,rootObject,dataObject;
	
	File file,tempFile; 
	String oname="data.txttp",nname="data.txt",readedStr="";
	String datapath="";
	boolean isConnect=false;

	public API_GetWallImagePath(Handler h,Context ct)
	{
		context = ct;
		mHandler = h;
		School=(School)context.getApplicationContext();
		// Cleared before the thread starts, so readers never see the previous list; it stays null
		// if no album list gets parsed.
		School.smallPhotos = null;
		// The constructor needs School.datapath to hold an entry at index array_select+1,
		// otherwise it throws before the thread exists.
		datapath=School.datapath.get(School.array_select+1);
	}
	
	@Override
    public void run()
    {
		// One message is obtained here and shared with readdata, so whichever branch finishes
		// sends this same object exactly once.
		msg=mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		file = new File(datapath+School.datapage,nname);
		tempFile = new File(datapath+School.datapage,oname);
		try
		{
			Log.e("API_GetWallImagePath","detect");
			isConnect=School.detect(context);
			if(isConnect)
			{
				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are both 60000 ms, so a stalled server ends in the
				// catch block with code 100.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
                
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				
				httpPost = new HttpPost("http://service.example/SchoolService.asmx/FunPhotoAlbumList");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

				JSONObject jsonParams = new JSONObject();
				jsonParams.put("RID", School.MRID);
				jsonParams.put("Page", 1);
				jsonParams.put("PageSize", 9999999);
				
				HttpEntity bodyEntity  = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{// 获得返回状态为200
					// Lines are joined with no separator; JSON does not depend on line breaks, so
					// parsing is unaffected.
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    String line = reader.readLine();
                    for(; line != null; line = reader.readLine())
                    {
                        builder.append(line);
                    }
                    // The reply goes to the temp file before parsing, so a malformed reply never
                    // overwrites the good data.txt.
                    if(tempFile.exists())
                		tempFile.delete();
                	tempFile .createNewFile();
                	OutputStreamWriter osw=new OutputStreamWriter(new FileOutputStream(tempFile ),"utf-8");
                    osw.write(builder.toString());
                    osw.close();
                    rootObject =  new JSONObject(builder.toString());
                    dataObject = rootObject.getJSONObject("d");
                    readdata();
				}
				else
				{
					// Code 100 covers any non-200 status as well as every exception.
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				Log.e("API_GetWallImagePath", "不能联网 ");
				// Offline path: reuse the reply saved by the last successful online fetch.
				if(file.exists())
	            {
		       		InputStream in=new BufferedInputStream(new FileInputStream(file));
		       		BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		       		String  tmp ="" ;
		       		while  ((tmp  = br.readLine())  !=  null )
		       		{
		       			readedStr = readedStr +tmp;
		       		}
		       		br.close ();
		       		in.close();
		       		rootObject =  new JSONObject(readedStr);
		       		dataObject = rootObject.getJSONObject("d");
		       		readdata();
		        }
				else
				{
					Log.e("API_GetWallImagePath", "不exists ");
					// Code 99 means offline with nothing cached.
					bundle.putInt("msg", 99);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		}
		catch(Exception e)
		{
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
    }
	
	void readdata()
	{
		Bundle bundle = new Bundle();
		try
		{
			// A null or missing list sends 100 and leaves the arrays untouched.
			if(!dataObject.isNull("PhotoAlbumModelList"))
			{
				JSONArray tempObject=dataObject.getJSONArray("PhotoAlbumModelList");
				// The three arrays share one index, e.g. a list of 3 albums gives three arrays of
				// length 3 where index 1 holds element 1's "small", "big" and "Type"; a missing
				// key throws and sends 100 with the arrays partly filled.
				School.smallPhotos = new String[tempObject.length()];
				School.bigPhotos = new String[tempObject.length()];
				School.typePhotos = new String[tempObject.length()];
				for(int i = 0;i<tempObject.length();i++)
				{
					JSONObject jo = (JSONObject)tempObject.get(i);
					School.smallPhotos[i] = jo.getString("small");
					School.bigPhotos[i] = jo.getString("big");
					School.typePhotos[i] = jo.getString("Type");
				}
				// On the offline path the data came from data.txt itself, so there is nothing to
				// promote.
				if(isConnect)
				{
					if(file.exists())
						file.delete();
					School.renameSDFile(datapath+School.datapage, oname, nname);
				}
				// Code 7 reports that the arrays are ready.
				bundle.putInt("msg", 7);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			else
			{
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
