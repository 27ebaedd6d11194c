/*
 * Downloads one photo-wall image from a caller-given URL into the directory bitmapPath under a
 * caller-given name, and reports the outcome in the handler message's "msg" int. Success sends 170
 * with the file path in "imageFile". That covers a fresh download and an existing file used
 * because School.detect returned false. An empty URL sends 177, a download exception sends 100,
 * and being offline with no cached file sends 99. The bytes go to the name plus "tp" and are
 * passed to renameSDFile once fully written.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class API_DownloadPhotoWall extends Thread {
	Handler mHandler;
	School schoolApp;
	String downloadUrl, filename;
	String finalName, tempName, bitmapPath = "";
	/**
	 * Sent as "post" with a fresh download; nothing here changes it from 0.
	 */
	int value = 0;
	File finalFile, tempFile;
	Bundle bundle;
	Message msg;
	Context context;
	Resources res;

	/**
	 * str is the file name, path the directory and Url the source, all used as given.
	 */
	public API_DownloadPhotoWall(Handler h, Context ct, String str,
			String path, String Url) {
		context = ct;
		mHandler = h;
		schoolApp = (School) ct.getApplicationContext();
		res = ct.getResources();
		this.downloadUrl = Url;
		this.bitmapPath = path;
		filename = str;
	}

	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		finalName = filename;
		tempName = filename + "tp";
		finalFile = new File(bitmapPath, finalName);
		tempFile = new File(bitmapPath, tempName);
		if (tempFile.exists())
			tempFile.delete();
		if ((downloadUrl == null) || (downloadUrl.length() == 0)) {
			bundle.putInt("msg", 177);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			return;
		}
		if (School.detect(context)) {
			try {

				URL myurl = new URL(downloadUrl);
				HttpURLConnection urlcon = (HttpURLConnection) myurl
						.openConnection();
				InputStream inputStream = urlcon.getInputStream();

				tempFile.createNewFile();
				OutputStream output = new FileOutputStream(tempFile);
				byte[] buffer = new byte[2048];

				int len;
				while ((len = inputStream.read(buffer)) != -1)
					output.write(buffer, 0, len);
				output.flush();
				output.close();
				inputStream.close();
				if (finalFile.exists())
					finalFile.delete();
				schoolApp.renameSDFile(bitmapPath, tempName, finalName);
				// The path is built by plain concatenation, so bitmapPath needs a trailing
				// separator: "/sd/wall/" and "a.jpg" give "/sd/wall/a.jpg".
				String myJpgPath = bitmapPath + finalName;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				bundle.putInt("msg", 170);
				bundle.putInt("post", value);
				bundle.putString("imageFile", myJpgPath);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				System.out.println("成功！imageFile：" + myJpgPath);
			} catch (Exception e) {

				// Any exception during connect, write or rename is reported as 100.
				bundle.putInt("msg", 100);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} else if (finalFile.exists()) {

			// The offline cache hit sends 170 too, but without a "post" key.
			String myJpgPath = bitmapPath + finalName;

			bundle.putInt("msg", 170);
			bundle.putString("imageFile", myJpgPath);
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else {
			bundle.putInt("msg", 99);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		return;
	}
}
