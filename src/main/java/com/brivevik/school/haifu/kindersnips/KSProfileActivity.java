/*
 * Shows one student's record, taken entirely from intent extras, with the layout chosen by the
 * "style" extra. Styles 12 and 14 (and a missing extra, which defaults to 12) show come and leave
 * times, a colour-coded health status and a remark. Style 13 shows the times plus three
 * health-status counts. Any other style sets no content view. Empty or missing text extras fall
 * back to placeholder strings. The handler reacts to replies under the "msg" key, and both back
 * paths simply finish.
 */
package com.brivevik.school.haifu.kindersnips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.API_GetFInfoStu;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

import java.io.File;

public class KSProfileActivity extends Activity {

	School School;
	Context context;
	LayoutInflater inflater;
	Dialog dialog;
	Intent intent;
	private static File mCurrentImageFile;
	String Id = "";
	static String tpname;
	ImageLoader imageloader;
	static int aspectX = 100, aspectY = 100;
	private ImageView portraitImage;
	private TextView SNAME, enterTime, leaveTime, moningState, remarks;
	API_GetFInfoStu API_GetFInfoStu;
	/**
	 * Folder under external storage DCIM. onCreate creates it when it does not exist.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Kuailexueyuan01");

	/**
	 * Reply 1 shows a success toast and leaves the screen only when isback is set. Reply 5 shows
	 * the shared temp bitmap as the portrait. Replies 100 and 99 report connection problems. Other
	 * codes are ignored without closing the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,
						getString(R.string.succseed));
				if (isback) {
					gotoBack();
				}
				break;
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				portraitImage.setImageBitmap(School.MTempBitmap);
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),
						getString(R.string.cnerror), getString(R.string.dok));
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			}
		}
	};
	boolean isback = false;
	AlertDialog.Builder builder;

	// 返回按钮
	public void clickback(View v) {
		gotoBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gotoBack();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Only finishes, so the user returns to whatever activity lies beneath on the back stack.
	 */
	protected void gotoBack() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = KSProfileActivity.this;
		School = (School) getApplicationContext();
		// The placeholder drawable is set before any DisplayImage call so it can stand in while
		// the portrait loads.
		imageloader = new ImageLoader(context, School.imagepath);
		imageloader.stub_id = R.drawable.default_th;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School = (School) getApplicationContext();
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		// Missing "style" counts as 12, the daily layout.
		switch (getIntent().getIntExtra("style", 12)) {
		case 12:
		case 14:
			setContentView(R.layout.ks_info);
			portraitImage = (ImageView) findViewById(R.id.portraitImage);

			imageloader.DisplayImage(getIntent().getStringExtra("StudentImg"),
					portraitImage);
			((TextView) findViewById(R.id.nameText)).setText(getIntent()
					.getStringExtra("StudentName"));

			// A null or empty come time shows the "no entry" placeholder instead of blank text.
			if(getIntent().getStringExtra("ComeTime") == null || getIntent().getStringExtra("ComeTime").equals("")){

				((TextView) findViewById(R.id.enterTime)).setText(R.string.ks_null_enter);
			}else{

				((TextView) findViewById(R.id.enterTime)).setText(getIntent()
						.getStringExtra("ComeTime"));
			}
			if(getIntent().getStringExtra("LeaveTime") == null || getIntent().getStringExtra("LeaveTime").equals("")){
	
				((TextView) findViewById(R.id.leaveTime)).setText(R.string.ks_null_leave);
			}else{
	
				((TextView) findViewById(R.id.leaveTime)).setText(getIntent()
						.getStringExtra("LeaveTime"));
			}
			TextView tt = (TextView) findViewById(R.id.starteText);
			// Default 0 (or absent) shows the black placeholder, and 1 to 3 each get their own
			// colour and label. Any other value leaves the layout's text untouched.
			switch (getIntent().getIntExtra("HealthStatus", 0)) {
			case 0:
				tt.setTextColor(Color.BLACK);
				tt.setText(R.string.ks_null_starte);
				break;
			case 1:
				tt.setTextColor(Color.rgb(0x00, 0xab, 0x7b));
				tt.setText(getString(R.string.ks_state_1));
				break;
			case 2:
				tt.setTextColor(Color.rgb(0xf9, 0xa4, 0x1a));
				tt.setText(getString(R.string.ks_state_2));
				break;
			case 3:
				tt.setTextColor(Color.rgb(0xcc, 0x3a, 0xad));
				tt.setText(getString(R.string.ks_state_3));
				break;
			}
			// Same null-or-empty fallback as the times, this time for the remark.
			if(getIntent().getStringExtra("Remark") == null || getIntent().getStringExtra("Remark").equals("")){
				
				((TextView) findViewById(R.id.remarkText)).setText(R.string.ks_null_remarks);
			}else{
				
				((TextView) findViewById(R.id.remarkText)).setText(getIntent()
						.getStringExtra("Remark"));
			}
			break;
		case 13:
			// Monthly layout: the times follow the same fallbacks, but health is shown as three
			// counts instead of one status.
			setContentView(R.layout.ks_info_month);
			portraitImage = (ImageView) findViewById(R.id.portraitImage);

			imageloader.DisplayImage(getIntent().getStringExtra("StudentImg"),
					portraitImage);
			((TextView) findViewById(R.id.nameText)).setText(getIntent()
					.getStringExtra("StudentName"));

			if(getIntent().getStringExtra("ComeTime") == null || getIntent().getStringExtra("ComeTime").equals("")){

				((TextView) findViewById(R.id.enterTime)).setText(R.string.ks_null_enter);
			}else{

				((TextView) findViewById(R.id.enterTime)).setText(getIntent()
						.getStringExtra("ComeTime"));
			}

			if(getIntent().getStringExtra("LeaveTime") == null || getIntent().getStringExtra("LeaveTime").equals("")){

				((TextView) findViewById(R.id.leaveTime)).setText(R.string.ks_null_leave);
			}else{

				((TextView) findViewById(R.id.leaveTime)).setText(getIntent()
						.getStringExtra("LeaveTime"));
			}

			((TextView) findViewById(R.id.starte1Text)).setText(getIntent()
					.getStringExtra("HealthStatus1Count"));
			((TextView) findViewById(R.id.starte2Text)).setText(getIntent()
					.getStringExtra("HealthStatus2Count"));
			((TextView) findViewById(R.id.starte3Text)).setText(getIntent()
					.getStringExtra("HealthStatus3Count"));

			break;
		}
	}

	public void initView(Intent intent) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
