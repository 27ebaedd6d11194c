/*
 * Uploads two local files in one multipart/form-data POST over HttpURLConnection, with the message
 * fields carried in the query string. The outcome goes to a Handler as an int under the key "msg".
 * The constructor builds the URL and the file map. run() then creates the Message, the Bundle and
 * a fresh boundary before calling post(), which writes each part, closes the body and reads the
 * reply. The results are 1 on HTTP 200 through readdata, 99 on any other status, and 100 on a
 * malformed URL or an I/O error. post() and readdata() use the msg and b set by run(), so they
 * must not be called before it.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class API_UpCreateSchoolMessage4 extends Thread{
	String RequestURL="";
	
	private final String URLSTR="http://api.example/MessageVideoByExamine.ashx?";

	private final String TAG = "uploadFile";
	
	private final int TIME_OUT = 1000*60; //超时时间
	
	private final String CHARSET = "utf-8"; //设置编码

	String result = null; //返回的结果
	static String PREFIX = "--"; //开头
	
	static String LINEND = "\r\n"; //结尾

	String BOUNDARY = null; //分隔标志
	
	String CONTENT_TYPE = "multipart/form-data";
	
	Map<String, File> files; 

	Context context;

	Handler mHandler;

	School School;

	Message msg;

	Bundle b;
	
	/**
	 * The constructor picks from this array with School.stye minus one, so stye must be 1 to 7.
	 * For example, stye 3 selects "4" as PartentId, and any other value throws
	 * ArrayIndexOutOfBoundsException in the constructor.
	 */
	String[] toWhich={"1","2","4","5","6","63","64"};
	
	public API_UpCreateSchoolMessage4(Handler handler,Context ct,String Path,String ImagePath,String[] Url) {
		context=ct;
		School=(School) context.getApplicationContext();
		mHandler=handler;
		
		//需要上传的文件 
		File file=new File(Path); 
	    File file2=new File(ImagePath);
	    	    
		// Url needs at least seven entries. Indices 0 to 6 fill RID, Message, MessageType,
		// ClassID, ToWhere, Stitle and Slink in that order, appended as given.
		RequestURL=URLSTR+"RID="+Url[0]+"&Message="+Url[1]+"&MessageType="+Url[2]+"&ClassID="+Url[3]+"&ToWhere="+Url[4]+"&PartentId="+toWhich[School.stye-1]+"&Stitle="+Url[5]+"&Slink="+Url[6];
		System.out.println("RequestURL="+RequestURL);
		System.out.println("file="+file);
		System.out.println("file2="+file2);
	    // The map is keyed by file name, so two paths that end in the same name leave one entry
	    // and only one uploaded part.
	    files=new HashMap<String, File>();
	    files.put(file.getName(), file);
	    files.put(file2.getName(), file2);
	    
	    
	}
	
	@Override
	public void run() {
		msg = mHandler.obtainMessage();
		b = new Bundle();
		
		result=null;
		// Each run gets a new random boundary. It must be set before post() because both the
		// Content-Type header and every part delimiter read it.
		BOUNDARY=UUID.randomUUID().toString();
		post();
	}
	
	public void post()
	{
		try { 
			URL url = new URL(RequestURL); 
	         
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			conn.setReadTimeout(TIME_OUT); 
			conn.setConnectTimeout(TIME_OUT); 
			conn.setDoInput(true); //允许输入流 
			conn.setDoOutput(true); //允许输出流 
			conn.setUseCaches(false); //不允许使用缓存 
			conn.setRequestMethod("POST"); //请求方式 
			conn.setRequestProperty("Charset", CHARSET); //设置编码 
			conn.setRequestProperty("Connection", "keep-alive"); 
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); 
			/** * 当文件不为空，把文件包装并且上传 */ 
			DataOutputStream dos = new DataOutputStream( conn.getOutputStream()); 
			
			// HashMap order is not fixed, so the two parts may be sent in either order.
			for(Map.Entry<String, File> file:files.entrySet())            
			{                	
				// This takes the text after the last dot, and with no dot lastIndexOf gives -1, so
				// the whole name is used. "clip.mp4" gives "mp4", field "filevideo" and type
				// video/mp4, while "cover.png" gives field "fileimage" and image/png. Any other
				// suffix is labelled video.
				String Suffix=file.getKey().substring(file.getKey().lastIndexOf(".")+1);    
				String strfile="";
				if(Suffix.equals("png"))                	
				{                		
					strfile="image";                	
				}                	
		    else                		
					{strfile="video";}
				if (file!= null) {
               StringBuffer sb = new StringBuffer(); 
			sb.append(PREFIX); 
			sb.append(BOUNDARY); 
			sb.append(LINEND);                  
			sb.append("Content-Disposition:form-data; name=\"file"+strfile+"\"; filename=\"" + file.getKey() +"\""+ LINEND); 
			sb.append("Content-Type: "+strfile+"/"+Suffix+ LINEND); 
			sb.append(LINEND); 
			// Part headers and the closing delimiter are encoded with the platform default
			// charset; CHARSET is only sent as a request header.
			dos.write(sb.toString().getBytes());
			InputStream is = new FileInputStream(file.getValue()); 
			byte[] bytes = new byte[1024]; 
			int len = -1; 
			while((len=is.read(bytes))!=-1){ 
				dos.write(bytes,0,len);             
			}   
			is.close(); 
			// Each part ends with CRLF before the next delimiter.
			dos.write(LINEND.getBytes());      
				}
			}
               
		    	   /**                     
			 * 写到服务器端的内容结束                     
			 */              
			 byte[] end_data =(PREFIX+BOUNDARY+PREFIX+LINEND).getBytes(); 
			 // The final delimiter has "--" on both sides of the boundary. Closing the stream
			 // completes the body before the response code is read.
			 dos.write(end_data); 
			 dos.flush(); 
			 dos.close(); 

			 /* 获取响应码  200=成功 
			  * 当响应成功，获取响应的流   
			  */ 

			 int res = conn.getResponseCode();            
			 System.out.println("response code:"+res); 
			 
	if(res==200)             { 
			 Log.e(TAG, "request success"); 
			 BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()) ); 
			 StringBuilder stringBuilder = new StringBuilder(); 
			 String line = null; 
			 
			 // Lines are joined without their line breaks, and the text is only logged, since
			 // readdata ignores it.
			 while ( (line = reader.readLine()) != null ){      
			            	 stringBuilder.append(line);       
			     }
			 result = new String(stringBuilder.toString()); 
			 System.out.println("result : "+result); 
			 readdata(result); 
			 }
	else    
	{ 
		 // A non-200 status is reported as 99, with no response text.
		 b.putInt("msg",  99);
		 msg.setData(b);
		 mHandler.sendMessage(msg);
	 }
			 
 } 
		
		catch (MalformedURLException e) { 
			e.printStackTrace();
			 b.putInt("msg",  100);
			 msg.setData(b);
			 mHandler.sendMessage(msg);
			 Log.e("result","MalformedURLException:"+e.toString());
		} catch (IOException e) { 
			e.printStackTrace();
			b.putInt("msg",  100);
			 msg.setData(b);
			 mHandler.sendMessage(msg);
			 Log.e("result","IOException:"+e.toString()); 
		} 
	}
	
	
	/**
	 * Sends 1 whatever the body says, reusing the Message and Bundle created in run().
	 */
	public void readdata(String result) {

	         b.putInt("msg",  1);
			 msg.setData(b);
			 mHandler.sendMessage(msg);

		}

}
