/*
 * Downloads an image from a given URL on a background thread into a file under School.LOGO_PATH
 * plus School.imagepage, named after the URL's hash code. The bytes are first written to a temp
 * file whose name has a "tp" suffix, and that file is then passed to School.renameSDFile to take
 * the final name. As a result, an interrupted download leaves the earlier final file in place.
 * Download errors are caught and dropped.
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

public class API_DownloadLogo extends Thread {
	Handler mHandler;
	School schoolApp;
	String downloadUrl, filename;
	String finalName, tempName;
	File finalFile, tempFile;
	Bundle bundle;
	Message msg;
	Context context;

	public API_DownloadLogo(Handler h, Context ct, String logourl) {
		context = ct;
		mHandler = h;
		schoolApp = (School) ct.getApplicationContext();
		this.downloadUrl = logourl;
		// The name is the decimal hash of the URL, so "abc" gives "96354", and a negative hash
		// gives a leading minus sign; logourl must not be null here.
		filename = String.valueOf(logourl.hashCode());

	}

	public void run() {
		finalName = filename;
		tempName = filename + "tp";
		finalFile = new File(School.LOGO_PATH + School.imagepage, finalName);
		tempFile = new File(School.LOGO_PATH + School.imagepage, tempName);
		// A temp file left over from an earlier interrupted run is removed first.
		if (tempFile.exists())
			tempFile.delete();
		if ((downloadUrl == null) || (downloadUrl.length() == 0))
			return;

		if (School.detect(context)) {
			try {
				URL myurl = new URL(downloadUrl);
				HttpURLConnection urlcon = (HttpURLConnection) myurl
						.openConnection();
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
				// The old final file is deleted so the rename onto its name can proceed.
				if (finalFile.exists())
					finalFile.delete();
				schoolApp.renameSDFile(School.LOGO_PATH + School.imagepage, tempName, finalName);
				String myJpgPath = School.LOGO_PATH + School.imagepage + finalName;

			} catch (Exception e) {

			}

		}
		return;
	}
}
