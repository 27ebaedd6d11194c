/*
 * Shows the page named by the intent's "url" extra in a WebView and lets the user move between it,
 * an optional login page and other apps. The isBack flag records that the view has left the start
 * page, either through the login button or a followed http(s) link. While it is set, the Back key
 * and the back button reload the start URL and clear it; otherwise they finish the activity. Links
 * with other schemes go to the system, and a Flurry session runs from onStart to onStop.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

public class WebPageActivity extends Activity {
	School school;
	Context context;
	WebView mWebView1;
	RelativeLayout mWebView_addLayout;
    //图片加载
    ImageLoader loader;	
	
	String urlstr="";
	
	boolean isBack=false;
	TextView weblogin,fag_btn_close;
	Intent intent;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			school = (School) getApplicationContext();
			context=this;
			
			Intent intent = getIntent();
			urlstr = (String) intent.getStringExtra("url");  
			
			System.out.println("WebPageActivity");
			System.out.println("urlstr=" +urlstr);
			
			
			// 保持屏幕长亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.web);
			
			
			weblogin=(TextView)findViewById(R.id.weblogin);
			// The login button appears only when the "login" extra contains "http" somewhere, and
			// its URL rides in the view tag for clicklogin.
			if(intent.getStringExtra("login")==null || intent.getStringExtra("login").indexOf("http")==-1)
			{
				weblogin.setVisibility(View.GONE);
			}
			else
			{
				weblogin.setTag(intent.getStringExtra("login"));
				weblogin.setVisibility(View.VISIBLE);
				weblogin.setClickable(true);
			}
			
			fag_btn_close=(TextView)findViewById(R.id.fag_btn_close);
			fag_btn_close.setVisibility(View.VISIBLE);
			fag_btn_close.setClickable(true);
			
			isBack=false;
			mWebView1 = (WebView) findViewById(R.id.news_WebView1);

			mWebView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 网页布局

			mWebView1.getSettings().setSupportZoom(false); // 用于设置webview放大

			mWebView1.getSettings().setBuiltInZoomControls(false); // 用于设置webview放大

			mWebView1.getSettings().setUseWideViewPort(false); // 用于设置webview推荐使用的窗口。使用html的viewport标签或者使用wide

																// viewport模式

			mWebView1.clearHistory();

			mWebView1.clearFormData();

			mWebView1.clearCache(true);
			// The client is installed before the first load, so followed links are routed through
			// webViewClient.
			mWebView1.setWebViewClient(new webViewClient());
			mWebView1.loadUrl(urlstr);
			mWebView_addLayout = (RelativeLayout) findViewById(R.id.news_WebView_layout);
			mWebView_addLayout.setVisibility(View.VISIBLE);
			
			 WebSettings mWebSettings = mWebView1.getSettings();  
			 mWebSettings.setJavaScriptEnabled(true);  
			 mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
			 mWebSettings.setDatabaseEnabled(true);  
			 mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); 
			 mWebSettings.setAllowFileAccess(true);  
		     mWebSettings.setLoadWithOverviewMode(true);  
	         mWebSettings.setDomStorageEnabled(true);  

		}
	      
		@Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	    }  
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag=false;
			// History is cleared in onCreate, so stepping back means reloading urlstr rather than
			// using WebView history. Every Back press is consumed: after a followed link it
			// returns to the start page, otherwise the activity finishes; other keys return false.
			if(isBack && keyCode==KeyEvent.KEYCODE_BACK)
			{
				mWebView1.stopLoading();
				mWebView1.loadUrl(urlstr);
				isBack=false;
				flag=true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				back();
				flag=true;
			}
			return flag;
		}
		
		public void clicklogin(View v)
		{
			mWebView1.stopLoading();
			// The tag holds the login URL stored in onCreate.
			mWebView1.loadUrl((String)(v.getTag()));
			isBack=true;
		}
		public void clickback(View v)
		{
			if(isBack)
			{
				mWebView1.stopLoading();
				mWebView1.loadUrl(urlstr);
				isBack=false;
			}
			else{
				back();
			}
		}
		public void clickclose(View v)
		{
			back();
		}
		
		void back()
		{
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
			boolean flag=true;
			System.out.println("url="+url);
			// Returning false lets the WebView load http(s) links itself, after first marking
			// isBack. Any other scheme, e.g. "tel:123", becomes an ACTION_VIEW intent and the
			// result stays true so the WebView does not load it; a failed start is ignored.
			if (url.startsWith("http:") || url.startsWith("https:") ) 
			{
				 if(!isBack)
				 {
					 fag_btn_close.setVisibility(View.VISIBLE);
					 isBack=true;
				 }
				 flag=false;
			}
			else
			{
				// 非http链接交给系统处理
				try{
					Intent	 	intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
				 startActivity(intent);  
				}
				catch(Exception es){}
				}
			return flag;
			}
	}
}
