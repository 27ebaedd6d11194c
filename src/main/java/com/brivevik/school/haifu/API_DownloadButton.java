/*
 * Downloads an image from a URL into School.LOGO_PATH and reports to the Handler with an int
 * "msg": 62 on success and 61 otherwise. The target file name is derived from the URL's hashCode.
 * Bytes are written first to a sibling file with a "tp" suffix, which replaces the target through
 * school.renameSDFile only after the whole stream has been written, so a failed transfer never
 * leaves a partial file under the final name. An empty URL clears the shared school.MButton. The
 * static decodeFile() loads such a file as a Bitmap downsampled by a power of two.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class API_DownloadButton  extends Thread{
	Handler mHandler;
	School school;
	Context context;
	Resources res;
	String downloadUrl, filename, oname, nname;
	File tempFile, file;
	Message msg;
	Bundle bundle;

	public API_DownloadButton(Handler mHandler, Context context, String downloadUrl) {
		this.context=context;
		this.mHandler=mHandler;
		school=(School) context.getApplicationContext();
		res=context.getResources();
		this.downloadUrl=downloadUrl;
		// The name is the decimal hashCode of the URL, so the same URL maps to the same file on
		// every run.
		filename=String.valueOf(downloadUrl.hashCode());
	}
	public void run(){
		msg=mHandler.obtainMessage();
		bundle=new Bundle();
		nname = filename;
		oname = nname + "tp";
		file = new File(School.LOGO_PATH, nname);
		tempFile = new File(School.LOGO_PATH, oname);
		
		// Removes a leftover temp file, for example one left by an earlier run that failed
		// mid-copy, before a new one is written.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		
		// An empty URL needs no network: school.MButton is cleared and 61 is reported at once.
		if (downloadUrl == null || downloadUrl.length() == 0) {
			school.MButton=null;
			bundle.putInt("msg", 61);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return;
		}
		
		if (School.detect(context)){
			try{
				URL myurl = new URL(downloadUrl);
				HttpURLConnection urlcon = (HttpURLConnection) myurl
						.openConnection();
				InputStream inputStream = urlcon.getInputStream();
				// 新建照片文件
				tempFile.createNewFile();
				
				OutputStream output = new FileOutputStream(tempFile);
				byte buffer[] = new byte[2048];
				int len;
				
				// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
				while ((len = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
				output.close();
				inputStream.close();
				
				// The existing target is deleted first so that the rename below has a free
				// destination name.
				if (file.exists()) {
					file.delete();
				}
				
				// The final file appears only after the temp file is fully written and closed.
				school.renameSDFile(School.LOGO_PATH, oname, nname);
				
				bundle.putInt("msg", 62);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}catch (Exception e) {
				// Any I/O or URL error reports 61; a partly written temp file stays until the next
				// run deletes it.
				bundle.putInt("msg", 61);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		
		}else{
			// Whether or not a cached file exists, the handler receives 61 when detect is false.
			if (file.exists()){
				bundle.putInt("msg", 61);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} 
			else{
				bundle.putInt("msg", 61);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * A first pass with inJustDecodeBounds reads only the image dimensions. The scale doubles
	 * while both halved dimensions stay at least 258 and 127. For a 1000x600 image, 500 and 300
	 * pass (scale 2), but 250 is below 258, so the loop stops and the image is decoded at about
	 * 500x300. A missing file yields null.
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bfot = new BitmapFactory.Options();
			bfot.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, bfot);
			int width_tmp = bfot.outWidth, height_tmp = bfot.outHeight;
			int scale = 1;
			// 处理倍数
			while (true) {
				if ((width_tmp / 2 < 258) || (height_tmp / 2 < 127)) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// 处理并返回
			BitmapFactory.Options option = new BitmapFactory.Options();
			// inSampleSize set to this power of two makes the decoder skip pixels, so the
			// full-size bitmap is never allocated.
			option.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					option);
		} catch (FileNotFoundException e) {

		}
		return bitmap;
	}
}
