/*
 * Shows a web page in a WebView, like the other web screen, but falls back to a fixed default
 * address when the "url" extra is missing, blank or not http(s). An optional "login" extra shows a
 * login link whose tag holds that address. An optional "path" extra names an image that is shown
 * on the loading overlay for four seconds; without a usable image the overlay is hidden straight
 * away. While isBack is set, the back key and the back button reload the start page; otherwise
 * back() opens a main menu chosen by School.userst.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.download.ImageLoader;

import java.io.File;

public class WebButton_NewActivity extends Activity{
	WebView mWebView1;// 浏览器组件
	RelativeLayout  mWebView_addLayout;// 整个加载提示项
	ImageLoader loader;//加载图片类


	TextView fag_btn_close;
	TextView weblogin;
	String urlstr="";
	boolean isBack=false;
	Intent intent;

	School School;
	Context context;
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
		// The url extra is used only if it is non-null, not blank after trimming, and has an http
		// or https scheme.
		if(intent.getStringExtra("url")!=null&&!intent.getStringExtra("url").trim().equals("")&&isWebUrl(intent.getStringExtra("url")))
		urlstr=intent.getStringExtra("url");
		else
		{
			// Default page for a missing, blank or non-web url extra.
			urlstr="http://shop.example/v2/home/demo";
		}
		System.out.println("urlstr="+urlstr);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.web);
		
		weblogin=(TextView)findViewById(R.id.weblogin);
		// The login link is shown only for an http(s) address, which is stored as the view's tag
		// for clicklogin to read.
		if(intent.getStringExtra("login")!=null&&isWebUrl(intent.getStringExtra("login")))
		{
			weblogin.setTag(intent.getStringExtra("login"));
			weblogin.setVisibility(View.VISIBLE);
			weblogin.setClickable(true);
		}else
		{
			weblogin.setVisibility(View.GONE);
		}
		
		fag_btn_close=(TextView)findViewById(R.id.fag_btn_close);
		fag_btn_close.setVisibility(View.VISIBLE);
		fag_btn_close.setClickable(true);
		isBack=false;
		
		mWebView1 = (WebView) findViewById(R.id.news_WebView1);

		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView1.getSettings().setLoadWithOverviewMode(true);
		mWebView1.getSettings().setSupportZoom(false);
		//设置是否出现缩放工具
		mWebView1.getSettings().setBuiltInZoomControls(false);
		//自适应屏幕
		mWebView1.getSettings().setUseWideViewPort(false);

		mWebView1.clearHistory();
		mWebView1.clearFormData();
		mWebView1.clearCache(true);
		mWebView1.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		mWebView1.setWebViewClient(new webViewClient());
		mWebView1.loadUrl(urlstr);

		mWebView_addLayout = (RelativeLayout) findViewById(R.id.news_WebView_layout);
		// The overlay stays visible until run hides it.
		mWebView_addLayout.setVisibility(View.VISIBLE);

		WebSettings webSettings = mWebView1.getSettings();  


		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setDatabaseEnabled(true);  
		webSettings.setAllowFileAccess(true);  
		webSettings.setDomStorageEnabled(true);
		ImageView news_webView_image=(ImageView)findViewById(R.id.news_webView_image);
		try {
			String urlpath=intent.getStringExtra("path");
			System.out.println("urlpath="+urlpath);
			if(urlpath!=null&&!urlpath.equals(""))
			{
				// If the image decodes, it becomes the overlay background for 4000 ms; a null
				// bitmap, a missing path or any exception hides the overlay on the next pass of
				// the main loop.
				Bitmap bitmap=ItemUrl.decodeFile(new File(urlpath));
				if(bitmap!=null)
				{
					news_webView_image.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					mhandler.postDelayed(run, 4000);
				}else
				{
					
					mhandler.post(run);
				}
			}else
			{
				
				mhandler.post(run);
			}
		} catch (Exception e) {
			mhandler.post(run);
		}
	}

	/**
	 * Hides the overlay only if it is still shown, so running it more than once has no further
	 * effect.
	 */
	private Runnable run=new Runnable() {

		@Override
		public void run() {
			if(mWebView_addLayout.isShown())
			{
				mWebView_addLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * The scheme is compared case-insensitively after trimming; a string with no scheme gives null
	 * and fails.
	 */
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
			return false;
		}
		return true;
	}
	
	
	/**
	 * Expects the login view, whose tag holds the login address set in onCreate; it sets isBack so
	 * that back returns to the start page.
	 */
	public void clicklogin(View v)
	{
			mWebView1.stopLoading();
			mWebView1.loadUrl((String)v.getTag());
			isBack=true;
	}
	
	/**
	 * Reloads the start page after a link or the login page was opened; otherwise it leaves
	 * through back().
	 */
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
		// The analytics session spans onStart to onStop.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
