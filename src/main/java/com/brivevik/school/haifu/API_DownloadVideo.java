/*
 * Downloads a file from a URL into the directory File_parent, naming it after the URL's hash code
 * plus the given Filetype suffix. It sends the handler "msg" 62 when the file is available and 61
 * when it is not. The constructor creates the directory if missing. run writes to a "tp" temp file
 * and passes it to renameSDFile. When School.detect returns false, a file downloaded earlier for
 * the same URL counts as available. An empty URL sends 177.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class API_DownloadVideo extends Thread {
	Handler mHandler;
	School schoolApp;
	String downloadUrl, filename, Filetype = "", File_parent;
	String finalName, tempName;
	File finalFile, tempFile;
	Bundle bundle;
	Message msg;
	Context context;

	public API_DownloadVideo(Handler h, Context ct, String url, String Filetype, String File_parent) {
		context = ct;
		mHandler = h;
		schoolApp = (School) ct.getApplicationContext();
		this.downloadUrl = url;
		this.Filetype = Filetype;
		// For url "abc" and Filetype ".mp4" the final name is "96354.mp4" and the temp name
		// "96354tp", without the suffix; url must not be null here.
		filename = String.valueOf(url.hashCode());
		this.File_parent = File_parent;
		File f = new File(File_parent);
		// mkdirs also creates missing parent directories; its result is not checked.
		if (!f.exists())
			f.mkdirs();
	}

	public void run() {
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		finalName = filename + Filetype;
		tempName = filename + "tp";
		finalFile = new File(File_parent, finalName);
		tempFile = new File(File_parent, tempName);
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
				HttpURLConnection urlcon = (HttpURLConnection) myurl.openConnection();
				InputStream inputStream = urlcon.getInputStream();

				tempFile.createNewFile();
				OutputStream output = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];

				int len;
				while ((len = inputStream.read(buffer)) != -1)
					output.write(buffer, 0, len);
				output.flush();
				output.close();
				inputStream.close();
				if (finalFile.exists())
					finalFile.delete();
				schoolApp.renameSDFile(File_parent, tempName, finalName);
				// Concatenated without a separator, so File_parent needs a trailing one for this
				// path to match the file.
				String myVideoPath = File_parent + finalName;
				System.out.println("myVideoPath=" + myVideoPath);
				bundle.putInt("msg", 62);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				bundle.putInt("msg", 61);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} else if (finalFile.exists()) {

			// Offline, an existing file with the same hash name counts as success.
			String myVideoPath = File_parent + finalName;
			bundle.putInt("msg", 62);
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else {
			bundle.putInt("msg", 61);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		return;
	}
}
