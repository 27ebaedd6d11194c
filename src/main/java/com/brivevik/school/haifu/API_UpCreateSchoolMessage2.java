/*
 * Uploads one video file and one image file as a multipart/form-data POST on a background thread,
 * with the post's text fields carried in the query string. The constructor builds the request URL
 * and the file map; run() draws a fresh boundary and calls post(). post() streams each file as a
 * part, closes the body with the end boundary and reads the reply. The Handler receives key msg 1
 * on HTTP 200, 99 on any other status and 100 on an I/O or URL error.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class API_UpCreateSchoolMessage2 extends Thread {
	private final String URLSTR = "http://school-api.example/DynamicVideo.ashx?";
private final String TAG = "uploadFile";
private final int TIME_OUT = 60*1000;   //超时时间
private final String CHARSET = "utf-8"; //设置编码
Context context ;
Handler mHandler ;
Bundle bundle ;
Message msg ;
School School ;
String RequestURL = "" ;
static String PREFIX = "--" ;
static String LINEND = "\r\n" ;
String result = null ;
Map<String, File> files ;
String BOUNDARY =  null;
String CONTENT_TYPE = "multipart/form-data"; // 内容类型
/**
 * Values for the Which parameter, indexed by stye - 1; a stye outside 1 to 7 throws in the
 * constructor.
 */
String[] toWhich = {"1","2","4","5","6","63","64"} ;
/**
 * Url needs at least 7 entries: RID, text, message type, class, destination, title and link. Files
 * are keyed by name, so two paths with the same file name leave only the second.
 */
public API_UpCreateSchoolMessage2(Handler handler ,Context ct , String Path , String ImagePath , String[] Url){
	context = ct ;
	School = (School) context.getApplicationContext();	
	mHandler = handler ;
	File file = new File(Path) ;
	File file2 = new File(ImagePath);
	RequestURL = URLSTR+ "RID="+ encodeParam(Url[0])
			+"&Message=" + Url[1]
			+"&MessageType=" + encodeParam(Url[2])
			+"&ClassID=" + encodeParam(Url[3])
			+"&ToWhere=" + encodeParam(Url[4])
			
			+ "&Which="+toWhich[School.stye-1]
			
			+"&Stitle="+ encodeParam(Url[5])
			+"&Slink=" + encodeParam(Url[6])
			;
	System.out.println("file="+file);
	System.out.println("file2="+file2);
	files = new HashMap<String, File>();
	files.put(file.getName(),file);
	files.put(file2.getName(),file2);
}
private String encodeParam(String value){
	try {
		// String.valueOf turns a null value into the text null before encoding.
		return URLEncoder.encode(String.valueOf(value), CHARSET);
	} catch (UnsupportedEncodingException e) {
		throw new IllegalStateException(e);
	}
}
public void run(){
	msg = mHandler.obtainMessage();
	bundle = new Bundle();
	result = null ;
	// A new UUID per run serves as the part separator; it must be set before post() uses it in
	// both the header and the body.
	BOUNDARY = UUID.randomUUID().toString();
	post();
}

public void post(){
	try {
		URL url =  new URL(RequestURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(TIME_OUT) ;
		conn.setConnectTimeout(TIME_OUT); 
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);// 不使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", CHARSET);
		conn.setRequestProperty("Connection", "keep-alive");// 请求方式持久
		conn.setRequestProperty("Content-Type",CONTENT_TYPE + ";boundary=" + BOUNDARY);
		//发送文件数据
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		
		for (Map.Entry<String, File> file : files.entrySet()) {
			// The extension is the text after the last dot, or the whole name if there is none;
			// only png counts as an image, so clip.mp4 becomes part filevideo with type video/mp4
			// and cover.png becomes fileimage with type image/png.
			String Suffix = file.getKey().substring(file.getKey().lastIndexOf(".")+1)	;
			String strfile ;
			if(Suffix.equals("png")){
				strfile = "image" ;
			}else{
				strfile = "video" ;
			}
			System.out.println("strfile="+strfile);
			System.out.println("Suffix="+Suffix);
			System.out.println("file.getKey()="+file.getKey());
			System.out.println("file.getValue()="+file.getValue());
			if (file != null) {
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
			
				// name是post中传参的键 filename是文件的名称
				sb.append("Content-Disposition:form-data; name=\"file" + strfile
						+ "\"; filename=\"" + file.getKey() + "\"" + LINEND);
				sb.append("Content-Type: " + strfile + "/"+ Suffix + LINEND);
				sb.append(LINEND);
				
				// Part headers are encoded with the platform default charset.
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] bytes = new byte[1024];
				int len = 0;
				// Copies the file in 1 KB chunks; the CRLF written after it ends the part before
				// the next boundary.
				while ((len = is.read(bytes)) != -1) 
				{
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINEND.getBytes());
			}
		}
		System.out.println("end_data");
		// The closing boundary has a trailing -- that marks the end of the multipart body.
		byte[] end_data = (PREFIX +BOUNDARY +PREFIX+ LINEND).getBytes();
		//写上结束标志
		dos.write(end_data);
		dos.flush();
		dos.close();
		System.out.println("dos.close();");
		// 得到响应码
		int res = conn.getResponseCode();
		System.out.println("response code:" + res);
		if (res == 200){
			Log.e(TAG, "request success");
			BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder stringBuilder=new StringBuilder(); 
			String line = null;
			while ((line=reader.readLine())!=null) {
				stringBuilder.append(line);
			}
			result =new String( stringBuilder.toString());
			// The reply body is read fully but not inspected; readdata() reports success for any
			// HTTP 200.
			readdata(result) ;
		}else{
			bundle.putInt("msg",99);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	} catch (MalformedURLException e) {
		e.printStackTrace();
		bundle.putInt("msg", 100);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.e("result","MalformedURLException:" + e.toString());
	} catch (IOException e) {
		e.printStackTrace();
		bundle.putInt("msg", 100);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.e("result","IOException:" + e.toString());
	}
	
	
}
public void readdata(String result ){
	bundle.putInt("msg", 1);
	msg.setData(bundle);
	mHandler.sendMessage(msg);
}

}
