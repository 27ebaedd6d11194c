/*
 * Signs a user in on a background thread and reports the outcome to the caller's Handler as an int
 * under "msg". Online, the credentials are POSTed as JSON. Offline, a saved login.txt is accepted
 * only if the same account and password succeeded last time. readdata copies the profile from the
 * reply's "d" object into the shared School object and upserts the account in the local database.
 * It also saves the raw reply as the new cache, starts the token thread and registers with JPush.
 * Cache paths depend on School.MID, so getFile must run again after readdata changes MID.
 */
package com.brivevik.school.haifu;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brivevik.school.haifu.data.DataMessage_User;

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
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class API_Login extends Thread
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
	Bundle bundle;
	String oname="login.txttp",nname="login.txt",readedStr="";
	String id;
	String pwd;
	boolean connect=false;
	boolean firstLogin;

	public API_Login(Handler h,Context ct,String uacc,String upwd,boolean firstlogin)
	{
		context = ct;
		mHandler = h;
		id=uacc;
		pwd=upwd;
		School=(School)context.getApplicationContext();
		// A fresh helper per login; readdata uses it to insert or update the account row.
		School.AcountDBHelper = new AcountDBHelper(context);
		firstLogin=firstlogin;

		// mkdir creates only the last level, so this relies on ALBUM_PATH already existing.
		File Imagedatafiles=new File(School.ALBUM_PATH+School.datapage+"/");
		if(!Imagedatafiles.exists())
			Imagedatafiles.mkdir();
		File Imagefiles=new File(School.ALBUM_PATH+School.imagepage+"/");
		if(!Imagefiles.exists())
			Imagefiles.mkdir();
		getFile();
	}
	/**
	 * Rebuilds the per-user folder layout from the current School.MID. For example, with MID "42"
	 * every data path sits under ALBUM_PATH+datapage+"42/". It then points file and tempFile at
	 * the login cache inside it.
	 */
	public void getFile()
	{
		// After this, index 0 is the only data path and the selected index is reset to it.
		School.datapath.clear();
		School.array_select=0;
		School.datapath.add(School.ALBUM_PATH+School.datapage+School.MID+"/");
		School.imagepath=School.ALBUM_PATH+School.imagepage+School.MID+"/";
		File Datafiles=new File(School.datapath.get(0));
		if(!Datafiles.exists())
			Datafiles.mkdirs();
		File Imagedatafiles=new File(School.datapath.get(0)+School.datapage);
		if(!Imagedatafiles.exists())
			Imagedatafiles.mkdir();
		File Imagefiles=new File(School.imagepath);
		if(!Imagefiles.exists())
			Imagefiles.mkdirs();
		File Imagefilespath=new File(School.imagepath+School.imagepage);
		if(!Imagefilespath.exists())
			Imagefilespath.mkdir();
		
		// file is the cached reply used offline; tempFile receives a new reply before it is
		// promoted.
		file = new File(School.datapath.get(0)+School.datapage,nname);
		tempFile = new File(School.datapath.get(0)+School.datapage,oname);
	}
	
	@Override
    public void run()
    {
		// A single message object is shared with readdata; each branch sends it once.
		msg=mHandler.obtainMessage();
		bundle = new Bundle();
		try
		{
			connect=School.detect(context);
			if(connect)
			{
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60000);
                
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				
				httpPost = new HttpPost("http://service.example/SchoolService.asmx/Login");
				httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
				
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("UID", id);
				jsonParams.put("PWD", pwd);
				jsonParams.put("AppNo", "100");
				jsonParams.put("Version", School.VersionName);
				jsonParams.put("Rfrom", "A");
				
				HttpEntity bodyEntity  = new StringEntity(jsonParams.toString(),"utf8");
				httpPost.setEntity(bodyEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{// 获得返回状态为200
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    String line = reader.readLine();
                    for(; line != null; line = reader.readLine())
                    {
                    	builder.append(line);
                    }
            		// The body stays in builder rather than being written now, because readdata
            		// saves it only after Status is "0".
            		rootObject =  new JSONObject(builder.toString());	
                    dataObject = rootObject.getJSONObject("d");	
                    
                    Log.e("Exception", dataObject.toString());
                    
                    readdata();
				}
				else
				{
					bundle.putInt("msg", 100);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				// On this path MID still holds the last signed-in user, so the paths point at that
				// user's cache.
				getFile();
				// Offline login needs the cache plus an exact match with the UID and MPWD stored
				// by the last successful readdata.
				if(file.exists()&&id.equals(School.UID)&&pwd.equals(School.MPWD))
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
					// Code 99: offline and no matching cached login.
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
		try
		{
			// Status "0" accepts the login; any other value sends 22, and a missing key throws and
			// sends 100.
			if(dataObject.getString("Status").toString().equals("0"))
			{
				// Every profile field is blanked first, so when StudentModel is absent no student
				// data from a previous user survives.
				School.MPhotoBig="";
				School.MPhoto="";
				School.MRID="";
				School.MName="";
				School.MBirthday="";
				School.MGender="";
				School.MMobile="";
				School.MBrief="";
				School.MUrl="";
				School.MLocation="";
				School.MEmail="";
				School.MID="";
				School.SID="";
				School.SNAME="";
				School.SBirthday="";
				School.SGender="";
				School.SPhoto="";
				School.SBrief="";
				School.SNo="";
				School.SClassName="";
				School.SAchiev="";
				School.SInst="";
				School.UID=id;
				School.MPWD=pwd;
				
				School.MPhotoBig=dataObject.getString("BigPhoto").toString();
				School.MPhoto=dataObject.getString("Photo").toString();
				School.MID=dataObject.getString("ID").toString();
				School.SchoolID=dataObject.getString("SchooleID").toString();
				// MID has just changed, so the paths are recomputed for this user before any cache
				// file is touched; a leftover temp file is removed when online.
				getFile();
				if(tempFile.exists()&&connect)
					tempFile.delete();
				
				System.out.println("School.SchooleID="+School.SchoolID);
				
				School.MRID=dataObject.getString("RID").toString();
				
				System.out.println("School.MRID="+School.MRID);
				
				School.MName=dataObject.getString("Name").toString();
				School.MBirthday=dataObject.getString("Birthday").toString();
				School.MGender=dataObject.getString("Gender").toString();
				School.MMobile=dataObject.getString("Mobile").toString();
				School.MBrief=dataObject.getString("Brief").toString();
				School.MUrl=dataObject.getString("Url").toString();
				School.MLocation=dataObject.getString("Location").toString();
				School.MEmail=dataObject.getString("Email").toString();
				
				// 消息显示设置
				School.bTongZhiFlag=dataObject.getString("NoticeFlag").toString();
				School.bDongTaiFlag=dataObject.getString("DynamicFlag").toString();
				School.bClassTZFlag=dataObject.getString("ProjectFlag").toString();
				School.bClassDTFlag=dataObject.getString("MenuFlag").toString();
				School.bJJTongZhiFlag=dataObject.getString("HomeWorkFlag").toString();
				School.bNurseFlag=dataObject.getString("DoctorsFlag").toString();
				School.bMenuFlag=dataObject.getString("WeeklyMenuFlag").toString();
				
				School.TongZhiFlag=dataObject.getString("TongZhiFlag").toString();
				School.DongTaiFlag=dataObject.getString("DongTaiFlag").toString();
				School.ClassTZFlag=dataObject.getString("KeTiFlag").toString();
				School.ClassDTFlag=dataObject.getString("CaiDanFlag").toString();
				School.JJTongZhiFlag=dataObject.getString("ZuoYeFlag").toString();
				School.NurseFlag=dataObject.getString("YiShengFlag").toString();
				School.MenuFlag=dataObject.getString("CaiPuFlag").toString();
				
				School.FukuanFlag=dataObject.getString("FukuanFlag").toString();
				School.RiliFlag=dataObject.getString("RiliFlag").toString();
				School.GonggaoFlag=dataObject.getString("GonggaoFlag").toString();
				School.FankuiFlag=dataObject.getString("FankuiFlag").toString();
				
				School.ForVersion=dataObject.getString("ForVersion").toString();
				System.out.println("IsNewVersion="+dataObject.getString("IsNewVersion"));
				// NewVersion keeps its old value when the server sends null.
				if(!dataObject.isNull("IsNewVersion"))
					School.NewVersion=dataObject.getInt("IsNewVersion");
				
				// Role "0" to "3" maps to userst 1 to 4; any other role leaves userst unchanged.
				if(dataObject.getString("Role").toString().equals("0"))
					School.userst=1;
				else if(dataObject.getString("Role").toString().equals("1"))
					School.userst=2;
				else if(dataObject.getString("Role").toString().equals("2"))
					School.userst=3;
				else if(dataObject.getString("Role").toString().equals("3"))
					School.userst=4;
				
				// Only accounts with a StudentModel fill the student fields.
				if(!dataObject.isNull("StudentModel"))
				{
					tpjsonObj = dataObject.getJSONObject("StudentModel");
					School.SID=tpjsonObj.getString("StudentID").toString();
					School.SNAME=tpjsonObj.getString("Name").toString();
					School.SBirthday=tpjsonObj.getString("Birthday").toString();
					School.SGender=tpjsonObj.getString("Gender").toString();
					School.SPhoto=tpjsonObj.getString("Photo").toString();
					School.SNo=tpjsonObj.getString("NO").toString();
					School.SBrief=tpjsonObj.getString("Brief").toString();
					School.SAchiev=tpjsonObj.getString("Achieve").toString();
					School.SInst=tpjsonObj.getString("Interest").toString();
					School.SClassName=tpjsonObj.getString("ClassName").toString();
				}
				
				ContentValues values = new ContentValues();
				// A row is inserted when none exists for MID, otherwise updated by MID. Note that
				// "name" stores the login id and "uaccount" the display name.
				if(School.AcountDBHelper.queryExits(School.MID)==0)
				{
					values.put("name", id);
					values.put("uaccount",School.MName);
					values.put("pwd", pwd);
					values.put("uid", School.MID);
					values.put("ltime",School.getTimeStr());
					School.AcountDBHelper.insert(values);
				}
				else
				{
					values.put("name", id);
					values.put("uaccount",School.MName);
					values.put("pwd", pwd);
					values.put("ltime",School.getTimeStr());
					School.AcountDBHelper.update(School.MID,values);
				}
				
				// The device IMEI serves as the token for both the server token call and the JPush
				// alias.
				School.Token = School.IMEI;

				if(connect)
				{
					// Written only after the whole profile parsed, so a failed parse never reaches
					// the cache.
					tempFile.createNewFile();
	                OutputStreamWriter osw=new OutputStreamWriter(new FileOutputStream(tempFile),"utf-8");
	                osw.write(builder.toString());
	                osw.close();
				}
				
				API_FunGetToken f = new API_FunGetToken(context, School.MRID, School.Token);
				f.start();
				
				// 极光推送
				JPushInterface.init(School);
				String rid = JPushInterface.getRegistrationID(School);
				// An empty registration ID only raises a toast; the login still completes.
				if (rid.isEmpty()) 
				{
					Toast.makeText(School, "Get registration fail, JPush init failed!",Toast.LENGTH_SHORT).show();
				}
				System.out.println("getRegistrationID="+rid);
                						
				// A new sequence number is used for every alias request.
				DataMessage_User.sequence ++;
				JPushInterface.setAlias(School, DataMessage_User.sequence,School.Token);
				
				System.out.println("School.Token="+School.Token);
				
				// Promotion happens only online; offline the data already came from login.txt.
				if(connect)
				{
					if(file.exists())
						file.delete();
					School.renameSDFile(School.datapath.get(0)+School.datapage, oname, nname);
				}
				// Code 1 reports a completed login.
				bundle.putInt("msg", 1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			else
			{
				bundle.putInt("msg", 22);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bundle.putInt("msg", 100);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
}
