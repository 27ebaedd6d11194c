/*
 * Shows the current class name as a title and offers three actions: create, load a report, or open
 * unpublished items. The report action shows a non-cancelable progress dialog and starts
 * API_GetVReport with this activity's handler. The handler reads an int "msg" from each message's
 * data: 1 opens VRating0Activity, and 99 shows a toast. Navigation state lives in the shared
 * School application object.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class RModeActivity extends Activity {
	Context context;
	LinearLayout LinearLayout_Main;
	API_GetVReport API_GetVReport;
	Dialog dialog;
	Intent intent;
	TextView mTextView; // 大标题
	School School_2;
	/**
	 * Only "msg" values 1 and 99 are handled; any other value leaves the progress dialog showing.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			case 1:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				intent = new Intent(RModeActivity.this, VRating0Activity.class);
				startActivity(intent);
				finish();
				break;
			case 99:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				School_2.showToast(context, getString(R.string.plscnint));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		School_2 = (School) this.getApplicationContext();
		setContentView(R.layout.rmode);

		mTextView = (TextView) findViewById(R.id.rmode_TextView_title);
		mTextView.setText(School_2.ClassName);
	}

	public void createclick(View v) {
		// The create screen opens only when School.detect(context) is true; otherwise the tap does
		// nothing.
		if (School.detect(context)) {
			School_2.fromactivity = -1;
			School_2.HeaderName = "";
			School_2.HeaderID = "";
			intent = new Intent(this, RCreate1Activity.class);
			startActivity(intent);
			finish();
		}
	}

	public void vreportclick(View v) {
		// Adds "vreport/" to the shared path before the request. The dialog cannot be cancelled,
		// so only the handler can dismiss it.
		School_2.addPath("vreport/");
		dialog = ProgressDialog.show(context,
				getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetVReport = new API_GetVReport(handler, context);
		API_GetVReport.start();
	}

	public void unpublishedclick(View v) {
		intent = new Intent(this, RCreate0Activity.class);
		startActivity(intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// Returns true for Back, so the default Back handling does not also run; other keys go to
		// the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		// For example, array_select 3 becomes 2, and then removeDataPath(3) drops the entry for
		// the level being left.
		School_2.array_select--;
		School_2.removeDataPath(School_2.array_select + 1);
		intent = new Intent(this, RClassActivity.class);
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
}
