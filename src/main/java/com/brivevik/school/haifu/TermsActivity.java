/*
 * Shows a terms page for the current school in a WebView, with the school ID passed as a query
 * parameter. Caches, form data and history are cleared and caching is turned off, so every visit
 * loads the page fresh. Links are followed inside the same WebView, and analytics sessions are
 * tied to onStart and onStop.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class TermsActivity extends Activity {
    School School;
    Intent intent;
    Context context;
    WebView mWebView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        School = (School)getApplicationContext();
        context = this;
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.term);
        mWebView1 = (WebView)findViewById(R.id.news_WebView1);
        mWebView1.getSettings().setJavaScriptEnabled(true);
        mWebView1.clearHistory();// 清空WebView历史项的列表
        mWebView1.clearFormData(); // 清除自动完成填充的表单数据。
        mWebView1.clearCache(true); // 清空缓存
        mWebView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView1.setWebViewClient(new webViewClient());
        // School.SchoolID is appended as the SchooleId query value, so each school receives its
        // own page.
        String urlstr = "http://app.school.example/L.htm?SchooleId="+School.SchoolID;
        mWebView1.loadUrl(urlstr);

    }
	public void clickback(View v) {

		finish();

	}
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
            return true;
        }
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
}
