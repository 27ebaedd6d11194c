/*
 * Shows one school's help page in an embedded WebView and returns the user to the settings screen
 * on the back key or back button. onCreate clears history, form data and cache and turns caching
 * off, so each visit fetches the page fresh. The nested client keeps followed links inside the
 * same view, and analytics sessions open in onStart and close in onStop.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class FAQActivity extends Activity {

	School School;
	Context context;
	WebView mWebView1;
	String urlstr = "";
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is cast to School; its SchoolID picks which school's page is
		// requested.
		School = (School) getApplicationContext();
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.faq);
		mWebView1 = (WebView) findViewById(R.id.news_WebView1);
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView1.getSettings().setLoadWithOverviewMode(true);

		mWebView1.clearHistory();
		mWebView1.clearFormData();
		mWebView1.clearCache(true);
		
		mWebView1.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE); 

		mWebView1.setWebViewClient(new webViewClient());
		urlstr="http://help.example/how.htm?SchooleId=" + School.SchoolID;
		mWebView1.loadUrl(urlstr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// Returning true for back consumes the key, so the default back handling does not also
		// run; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/* 返回 */
	public void clickback(View v) {
		back();
	}

	void back() {
		// Settings is started explicitly and this activity finished, so back always lands there
		// whatever the back stack holds.
		intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// handing it to an outside browser.
			view.loadUrl(url);
			return true;
		}
	}
}
