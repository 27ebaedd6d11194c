/*
 * Loads the user photo whose URL is in School.MPhoto into School.MPhotoBitmap, then sends the
 * handler a message whose "msg" int is 51. The constructor first sets MPhotoBitmap to the bundled
 * default_th drawable, so the field holds that default whenever the URL is empty or the download
 * fails. run downloads into "phototp", passes it to renameSDFile to become "photo", and decodes
 * that file. When School.detect is false, an earlier cached "photo" file is decoded instead. Each
 * path through run ends by sending the same message.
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

public class API_DownloadMyFace extends Thread {
	Handler mHandler;
	School schoolApp;
	String downloadUrl, filename;
	String finalName, tempName;
	File finalFile, tempFile;
	Bundle bundle;
	Message msg;
	Context context;
	Resources res;

	public API_DownloadMyFace(Handler h, Context ct) {
		context = ct;
		mHandler = h;
		schoolApp = (School) ct.getApplicationContext();
		res = ct.getResources();
		this.downloadUrl = schoolApp.MPhoto;

		filename = "photo";
		// The default is assigned before the thread starts, so readers see it even if run fails.
		schoolApp.MPhotoBitmap = BitmapFactory.decodeResource(res,
				R.drawable.default_th);
	}

	public void run() {
		// One message and bundle serve every branch below; each branch only sets "msg" and sends.
		msg = mHandler.obtainMessage();
		bundle = new Bundle();
		finalName = filename;
		tempName = filename + "tp";
		finalFile = new File(schoolApp.imagepath + School.imagepage, finalName);
		tempFile = new File(schoolApp.imagepath + School.imagepage, tempName);
		if (tempFile.exists())
			tempFile.delete();
		// With no URL, MPhoto is cleared and the default bitmap from the constructor stays in
		// place.
		if ((downloadUrl == null) || (downloadUrl.length() == 0)) {
			schoolApp.MPhoto = null;
			bundle.putInt("msg", 51);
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
				// The existing final file is removed before the temp file is renamed onto its
				// name.
				if (finalFile.exists())
					finalFile.delete();
				schoolApp.renameSDFile(schoolApp.imagepath + School.imagepage,tempName, finalName);
				String myJpgPath = schoolApp.imagepath + School.imagepage + finalName;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution.
				options.inSampleSize = 1;
				schoolApp.MPhotoBitmap = BitmapFactory.decodeFile(myJpgPath,options);
				bundle.putInt("msg", 51);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				
				// The message is still sent on failure; MPhotoBitmap keeps whatever it held when
				// the exception was thrown.
				bundle.putInt("msg", 51);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		} else if (finalFile.exists()) {

			// Offline, the photo saved by an earlier successful download is used, if there is one.
			String myJpgPath = schoolApp.imagepath + School.imagepage + finalName;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			schoolApp.MPhotoBitmap = BitmapFactory.decodeFile(myJpgPath,options);
			bundle.putInt("msg", 51);
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		} else {
			bundle.putInt("msg", 51);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		return;
	}
}
