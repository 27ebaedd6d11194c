/*
 * Uploads two files, a video and a PNG image, as one multipart/form-data POST over
 * HttpURLConnection, with RID, target ID and message text in the query string. The constructor
 * chooses the class or person-to-person endpoint from School.stye and collects the files in a map
 * keyed by file name. run() makes a fresh boundary and calls post(), which streams each file as
 * its own part, writes the closing delimiter, reads the reply and passes it to readdata(). The
 * handler gets 12 on a 200 reply, 99 when offline or on any other status, and 100 on a malformed
 * URL or an I/O error.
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

public class API_UpChatComment2 extends Thread {
	Message msg;
	Bundle b;
	Context context;
	Handler mHandler;
	School School_2;
	
	String RequestURL = "";
	private String URLSTR = "http://api.example/";//这里设置你自己的上传服务器
    /**
     * 设置和服务器约定好的分隔符
     */
    static String PREFIX = "--";
    static String LINEND = "\r\n";
    private final String TAG = "uploadFile";
    /**
     * The connect and read timeouts are one hour each (60*60*1000 ms).
     */
    private final int TIME_OUT = 60*60*1000;   //超时时间
    private final String CHARSET = "utf-8"; //设置编码
    String result = null;
	
	/**
	 * Url must hold at least three entries: RID, then the class or person ID, then the message
	 * text. Path and ImagePath are opened only later, in post().
	 */
	public API_UpChatComment2(Handler handler,Context ct,String Path,String ImagePath,String[] Url){
		context=ct;
		School_2=(School)context.getApplicationContext();
		mHandler=handler;	
		File file = new File(Path);
		File file2 = new File(ImagePath);
		if(School_2.stye<=10)
		{
			// A stye of 10 or less selects the class endpoint with ClassID. A higher stye selects
			// the person-to-person endpoint with ConnectionPersonID.
			RequestURL = URLSTR +"MessageToClassVideo.ashx?" +"RID="+Url[0] +"&ClassID="+Url[1] +"&Message="+Url[2];
		}else
		{
			RequestURL = URLSTR +"MessageWhoToWhoVideo.ashx?" +"RID="+Url[0] +"&ConnectionPersonID="+Url[1] +"&Message="+Url[2];
		}	
		// The map is keyed by bare file name, so two files with the same name leave only the
		// second entry. Because it is a HashMap, the order of the parts in the body is not fixed.
		files =new HashMap<String, File>();
		files.put(file.getName(), file);
		files.put(file2.getName(), file2);
	}
	
	@Override
	public void run() {
		//在run中先定义一个消息，用于在线程执行完后传递消息给handle进行界面的更新 
	    msg = mHandler.obtainMessage();
	    b = new Bundle();
		result = null;
	    // BOUNDARY must be set before post(), because the Content-Type header, every part and the
	    // closing line all have to use the same value.
	    BOUNDARY = UUID.randomUUID().toString();  //随机生成边界符
	    if (School.detect(context)) 
	    {
	    	post();
	    }else
	   	{
			b.putInt("msg", 99);	
			msg.setData(b);
			mHandler.sendMessage(msg);
	   	}
	}
   
   /**
    * 上传的文件存放在Map中
    */
   Map<String, File> files;
   /**
    * 边界符
    */
   String BOUNDARY;
   /**
    * 上传文件的请求方式
    */
   String CONTENT_TYPE = "multipart/form-data";  //内容类型

   /**
    * 上传 文件的方法
    */
   public void post() {
	   try {
           URL url = new URL(RequestURL);  //定义URL对像
           HttpURLConnection conn = (HttpURLConnection) url.openConnection();  //打开网络连接
           conn.setReadTimeout(TIME_OUT);   //设置超时时间
           conn.setConnectTimeout(TIME_OUT);  //设置连接超时时间
           conn.setDoInput(true);   //可以读取
           conn.setDoOutput(true);   //可以写入
           conn.setUseCaches(false);
           conn.setRequestMethod("POST");  //设置请求方式为POST       
           conn.setRequestProperty("Charset", CHARSET); 
           conn.setRequestProperty("Connection", "keep-alive"); 
           conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);  //设置Content-Type头信息,包含边界符
           DataOutputStream dos = new DataOutputStream(conn.getOutputStream()); //对输出流进行包装，方便操作文件
           for(Map.Entry<String,File> entry:files.entrySet()){          
               // The suffix is the text after the last dot, or the whole name if there is no dot.
               // For example, "clip.mp4" gives part "filevideo" with type "video/mp4", and
               // "thumb.png" gives "fileimage" with "image/png".
               String Suffix = entry.getKey().substring( entry.getKey().lastIndexOf(".")+1);
               String strfile;
               if(Suffix.equals("png"))
               {
            	   strfile = "image";
               }else
               {
            	   strfile = "video";
               }            
               String Contentfrom = "Content-Disposition:form-data; "
	              		    + "name=\"file"+strfile+"\"; "
	          		        + "filename=\"" + entry.getKey() + "\""+LINEND;
              String Contenttype = "Content-Type: "+strfile+"/"+Suffix+LINEND; 
    	       if(entry!=null)   //判断是不是文件，这里不需要
    	       { 	
    	    	    StringBuffer sb = new StringBuffer();
    	    	    sb.append(PREFIX);
    	    	    sb.append(BOUNDARY);   //边界符
    	    	    sb.append(LINEND);
    	    	    sb.append(Contentfrom);
    	    	    sb.append(Contenttype);
    	    	    sb.append(LINEND);
    	    	    // The part header is written with the platform's default charset, and the file
    	    	    // bytes follow it unchanged.
    	    	    dos.write(sb.toString().getBytes());
        	        InputStream is = new FileInputStream(entry.getValue());
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // The file is copied in chunks of up to 1024 bytes until read returns -1.
                    while((len=is.read(bytes))!=-1)
                    {
                        dos.write(bytes, 0, len);
                    }
                    is.close();
                    // A CRLF ends each part's data so the next boundary line starts on its own
                    // line.
                    dos.write(LINEND.getBytes());
    	       }          
           }	                 
           
           // The closing delimiter is "--", then the boundary, then "--", which marks the end of
           // the multipart body.
           byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINEND).getBytes();   //定义最后数据分隔线
           dos.write(end_data); 
           dos.flush();
           dos.close();
           //得到响应码
           int res = conn.getResponseCode();
           System.out.println("response code:"+res);	         
           if(res==200)
           {
           	Log.e(TAG, "request success");
            	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        		StringBuilder builder = new StringBuilder();
                for (String s = reader.readLine(); s != null; s = reader.readLine())
                {
    				builder.append(s);
                }
                result = new String(builder.toString());
            	System.out.println("result : "+result);
            	readdata(result);
           }else
           {
           	// A non-200 status is reported as 99, the same code used for no connection.
           	b.putInt("msg", 99);	
			msg.setData(b);
			mHandler.sendMessage(msg);     
           }      
       } catch (MalformedURLException e) {
           e.printStackTrace();
           b.putInt("msg", 100);	
			msg.setData(b);
			mHandler.sendMessage(msg);
       } catch (IOException e) {
           e.printStackTrace();
           b.putInt("msg", 100);	
			msg.setData(b);
			mHandler.sendMessage(msg);
       }
   }
   
   /**
    * The reply text is not inspected. Reaching this point always sends 12 on the Message and
    * Bundle set up in run().
    */
   public void readdata(String result) {
	   b.putInt("msg", 12);	
	   msg.setData(b);
	   mHandler.sendMessage(msg);
	}
}
