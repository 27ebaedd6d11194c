/*
 * Background thread that reports the registration ID and token to the school web service as a JSON
 * POST, along with the app version read from the shared School application object. It sends no
 * result back to the caller: the response status code is only printed, and any exception ends the
 * thread without notice.
 */
package com.brivevik.school.haifu;

import android.content.Context;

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

public class API_FunGetToken extends Thread {
	String MRID;
	String MToken;
	Context context;
	School School;
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;

	public API_FunGetToken(Context ct, String RID, String Token) {
		context = ct;
		// The application object must be a School, otherwise this cast throws ClassCastException
		// while the thread is being constructed.
		School = (School) context.getApplicationContext();
		MRID = RID;
		MToken = Token;
	}

	public void run() {

		try {
			// 1.創立連線

			httpParameters = new BasicHttpParams();

			// Connect and read timeouts are both 60000 ms, so a stalled request can keep this
			// thread alive for up to a minute in each phase.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpClientParams.setRedirecting(httpParameters, true); // enable
																	// redirecting
			httpClient = new DefaultHttpClient(httpParameters);// 創立HttpClient物件
			// 创建HttpPost对象
			httpPost = new HttpPost(
					"http://service.example/SchoolService.asmx/FunGetToken");
			httpPost.setHeader("Content-Type",
					"application/json; charset=utf-8");

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("RID", MRID);
			jsonParams.put("Token", MToken);
			jsonParams.put("Version", School.VersionName);
			// RFrom is always sent as the literal "A" by this class, whatever the caller passed
			// in.
			jsonParams.put("RFrom", "A");
			HttpEntity bodyEntity = new StringEntity(jsonParams.toString(),
					"utf8");
			httpPost.setEntity(bodyEntity);

			HttpResponse httpResponse;

			httpResponse = httpClient.execute(httpPost);

			System.out.println("getStatusCode="
					+ httpResponse.getStatusLine().getStatusCode());
			httpResponse.getStatusLine().getStatusCode();

		} catch (Exception ex) {
		}
	}
}
