/*
 * Shows a web page in a WebView, using the "url" extra only when it has an http or https scheme,
 * otherwise leaving the start page empty. Links open inside the same view and set isBack. While
 * isBack is set, the back key and the back button reload the start page; otherwise they call
 * back(), which opens a main menu chosen by School.userst and finishes. An analytics session runs
 * from onStart to onStop.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

public class WebButton_New2Activity extends Activity{
	WebView mWebView1;// 浏览器组件
	RelativeLayout  mWebView_addLayout;// 整个加载提示项
	ImageLoader loader;//加载图片类

	TextView tt;
	TextView fag_btn_close;
	/**
	 * Start page; it stays empty when the extra is not an http(s) address.
	 */
	String urlstr="";
	/**
	 * True once a link has been followed away from the start page; it makes back reload urlstr
	 * instead of leaving the screen.
	 */
	boolean isBack=false;
	/**
	 * Application object cast in onCreate; its userst value picks the menu screen in back().
	 */
	School School;
	Context context;
	Intent intent;
	private Handler mhandler=new Handler()
	{

	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		School=(School)getApplicationContext();
		context=this;
		Intent intent=getIntent();
		if(isWebUrl(intent.getStringExtra("url")))
		urlstr=intent.getStringExtra("url");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.faq);
		tt=(TextView)findViewById(R.id.fag_tt);
		tt.setText("");
		fag_btn_close=(TextView)findViewById(R.id.fag_btn_close);
		fag_btn_close.setVisibility(View.VISIBLE);
		fag_btn_close.setClickable(true);
		isBack=false;
		
		mWebView1 = (WebView) findViewById(R.id.news_WebView1);
		
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView1.getSettings().setLoadWithOverviewMode(true);

		// History, form data and cache are cleared and caching is turned off, so each load fetches
		// the page again.
		mWebView1.clearHistory();
		mWebView1.clearFormData();
		mWebView1.clearCache(true);

		mWebView1.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		mWebView1.setWebViewClient(new webViewClient());
		mWebView1.loadUrl(urlstr);
		
		mWebView_addLayout = (RelativeLayout) findViewById(R.id.news_WebView_layout);
		// The loading overlay is made visible and then hidden straight away, so it is not shown on
		// this screen.
		mWebView_addLayout.setVisibility(View.VISIBLE);
		ImageView news_webView_image=(ImageView)findViewById(R.id.news_webView_image);
		mWebView_addLayout.setVisibility(View.GONE);
		
		  WebSettings webSettings = mWebView1.getSettings();  
		  
		  
          webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
          webSettings.setDatabaseEnabled(true);  
          webSettings.setAllowFileAccess(true);  
          webSettings.setDomStorageEnabled(true);
	}


	private static boolean isWebUrl(String url)
	{
		if(url==null)
			return false;
		String scheme=Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isBack&&keyCode == KeyEvent.KEYCODE_BACK)
		{
			mWebView1.stopLoading();
			mWebView1.loadUrl(urlstr);
			isBack=false;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			// Keys other than back return false so the system handles them as usual.
			return false;
		}
		return true;
	}
	
	
	public void clickback(View v)
	{
		if(isBack)
		{
			mWebView1.stopLoading();
			mWebView1.loadUrl(urlstr);
			isBack=false;
		}
		else
		{
			back();
		}
	}
	
	public void clickclose(View v)
	{
			back();
	}
	
	void back()
	{
		
		// userst 1 or 4 opens PMainMenuActivity and 2 or 3 opens MainMenuActivity; any other value
		// leaves intent as it was.
		switch (School.userst)
		{
			case 1:
				intent = new Intent(this, PMainMenuActivity.class);
				break;
			case 4:
				intent = new Intent(this, PMainMenuActivity.class);
				break;

			case 2:
				intent = new Intent(this, MainMenuActivity.class);
				break;
			case 3:
				intent = new Intent(this, MainMenuActivity.class);
				break;

		}
		startActivity(intent);
		finish();
	}
	
	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url="+url);
			view.loadUrl(url);
			if(!isBack)
			{
				fag_btn_close.setVisibility(View.VISIBLE);
				isBack=true;
			}
			return true;
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session with the shared key; onStop ends it.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
