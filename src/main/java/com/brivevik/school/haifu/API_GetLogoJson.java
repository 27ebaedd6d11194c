/*
 * Downloads a small JSON description of the splash logo and decides, using a value stored through
 * the application's logo-system methods, whether to load it on this run. Every outcome, including
 * no connection, an HTTP error or an exception, ends by sending 70 to the Handler, so the caller
 * can always proceed. Failure paths clear listurl and MButton and leave the stored value
 * unchanged.
 */
package com.brivevik.school.haifu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.school.haifu.data.ItemUrl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class API_GetLogoJson extends Thread {

	private HttpGet httpget;
	private HttpClient httpClient;
	public HttpParams httpParameters;
	Context context;
	Handler mHandler;
	StringBuilder builder = new StringBuilder();
	JSONObject jsonObject;
	School School_2;

	public API_GetLogoJson(Handler handler, Context cn) {
		context = cn;
		mHandler = handler;
		School_2 = (School) context.getApplicationContext();
	}

	@Override
	public void run() {

		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		// Read before any network work, so the branches below use the value saved by the previous
		// run.
		String it = School_2.getLogoSystem();
		try {
			Log.e("API_GetLogoJson", "detect");
			if (School.detect(context)) {
				httpParameters = new BasicHttpParams();
				// Connect and read timeouts are 30000 ms each.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				// Defining the HttpClientParams
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpget = new HttpGet(
						"http://school-service.example/json/splash.json");

				HttpResponse response = httpClient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String line = "";
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					jsonObject = new JSONObject(builder.toString());
					System.gc();
					System.out.println("API_GetLogoJson==" + jsonObject.toString());
					System.out.println("it==" + it);
					// A missing or empty link resets the stored value to "aa" and loads no logo.
					if (jsonObject.isNull("link")
							|| jsonObject.getString("link").equals("")) {
						School_2.saveLogoSystem("aa");
						School_2.listurl = null;
						School_2.MButton = null;
						b.putInt("msg", 70);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return;
					}
					// If getLogoSystem returns what was last saved, a present link cycles the
					// value: "" becomes "a", "a" becomes "aa", and "aa" or null falls through to
					// load the logo and save "". The logo is therefore loaded on one run in three.
					if (it != null && !it.equals("aa")) {
						School_2.saveLogoSystem(it + "a");
						School_2.listurl = null;
						School_2.MButton = null;
						b.putInt("msg", 70);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return;
					}

					School_2.saveLogoSystem("");
					// Only this path sets logourl; listurl and MButton are left as they are.
					School_2.logourl = ItemUrl.ReadJsonObject(jsonObject);
					b.putInt("msg", 70);
					msg.setData(b);
					mHandler.sendMessage(msg);

				} else {
					School_2.listurl = null;
					School_2.MButton = null;
					b.putInt("msg", 70);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} else {
				Log.e("API_CheckButtonUpdate", "不能联网 ");
				School_2.listurl = null;
				School_2.MButton = null;
				b.putInt("msg", 70);
				msg.setData(b);
				mHandler.sendMessage(msg);

			}

		} catch (Exception e) {
			School_2.listurl = null;
			School_2.MButton = null;
			b.putInt("msg", 70);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

}
