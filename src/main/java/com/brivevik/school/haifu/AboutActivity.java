/*
 * Shows the school's about page in a WebView, loading a remote page with the School application's
 * SchoolID as a query parameter. Caching is switched off and links stay inside the view. The back
 * key and the back button both open SettingsActivity and close this screen, and an analytics
 * session spans onStart to onStop.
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

public class AboutActivity extends Activity {

	School School;
	Context context;

	WebView mWebView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be the School class, or this cast throws.
		School = (School) getApplicationContext();
		context=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.about);
		mWebView1=(WebView)findViewById(R.id.news_WebView1);
		mWebView1.getSettings().setJavaScriptEnabled(true);
        mWebView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView1.getSettings().setLoadWithOverviewMode(true);
		// History, form data and cache are cleared and caching is disabled so the page is read
		// from the network on each visit.
		mWebView1.clearHistory();
		mWebView1.clearFormData();
		mWebView1.clearCache(true); 
		mWebView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );
		mWebView1.setWebViewClient(new webViewClient());  
		String urlstr = "http://about.school.example/about.htm?SchooleId="+School.SchoolID;
		mWebView1.loadUrl(urlstr);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		back();
			break;
		}
		// Returning true for back keeps the system from finishing the activity again after back()
		// already has.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	public void clickback(View v) {
		back();
	}

	Intent intent;
	void back(){
		intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
	}
	
 
	class webViewClient extends WebViewClient{   
		
 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				    view.loadUrl(url);  
				    return true;  
				} 

	}
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
