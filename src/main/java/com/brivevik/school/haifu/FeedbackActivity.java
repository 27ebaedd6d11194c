/*
 * Lets the user send a feedback text, pre-filled from School.CDetail. A non-empty trimmed entry
 * shows a blocking progress dialog and starts API_Feedback, which replies through handler with an
 * int under "msg": 1 returns to SettingsActivity, 99 shows a toast and 100 shows an alert. Back
 * always returns to SettingsActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class FeedbackActivity extends Activity{
	Button Button_Next;
	EditText EditText_Detail;
	LinearLayout LinearLayout_Main;
	Intent intent;
	LayoutInflater inflater;
	School School;
	Context context;
	Dialog dialog=null;
	API_Feedback API_Feedback;
	View textEntryView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//insure screen on 
		 inflater = LayoutInflater.from(context);
		School=(School) getApplicationContext();
		setContentView(R.layout.feedback);

		EditText_Detail=(EditText) findViewById(R.id.feedback_EditText_detail);
		EditText_Detail.setText(School.CDetail);
		
		Button_Next=(Button) findViewById(R.id.feedback_Button_next);
		
		Button_Next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text sends nothing.
				if(EditText_Detail.getText().toString().trim().length()>0){
					dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
					dialog.setCancelable(false);
					// The trimmed text is what gets sent, and the dialog stays up until handler
					// dismisses it.
					API_Feedback=new  API_Feedback(handler,context, EditText_Detail.getText().toString().trim());
					API_Feedback.start();
				}
				
			}
		});
	}
	/**
	 * Created on the UI thread, so the replies from API_Feedback are handled where the dialog and
	 * views can be touched.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int val = data.getInt("msg");
			switch (val) {
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Success replaces this screen with the settings screen.
				intent=new Intent(FeedbackActivity.this ,SettingsActivity.class);
				startActivity(intent);
				FeedbackActivity.this.finish();
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),getString(R.string.cnerror), getString(R.string.dok));
				break;
			default:
				break;
			}
		}
	};
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			back();
			break; 
		}
		// Back is consumed here, and other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v){//to past view
		back();
	}

	void back(){
		intent=new Intent(FeedbackActivity.this ,SettingsActivity.class);
		startActivity(intent);
		this.finish();
	}
	@Override
	protected void onStart() {
	    super.onStart();
        // The analytics session runs from onStart to onStop.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
          super.onStop();
          FlurryAgent.onEndSession(this);
	}
}
