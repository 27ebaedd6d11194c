/*
 * Lets the user change the account password. doneClick checks the three fields against each other
 * and against School.MPWD, then shows a progress dialog that cannot be cancelled and starts
 * API_ChangePWD with the handler and the new password. The handler reads the int "msg" from the
 * message bundle: 1 saves the password and returns to SettingsActivity, while 100 and 99 only
 * dismiss the dialog and warn. Leaving the screen by either back route also opens
 * SettingsActivity. onStart and onStop open and close a Flurry session.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class SetAccountActivity extends Activity {
	Context context;
	Dialog dialog;
	Intent intent;
	School School;
	
	EditText oldPassword;
	EditText newPassword;
	EditText rePassword;
	
	/**
	 * New password held between doneClick and the handler's success case, which writes it to the
	 * application and the database.
	 */
	String pwd;
	
	API_ChangePWD API_ChangePWD;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			// Success: the password is updated in memory first, then in the account row keyed by
			// School.MID.
			case 1:
				School.MPWD = pwd;
				ContentValues cv = new ContentValues();
				cv.put("pwd", pwd);
				// Relies on onCreate having set School.AcountDBHelper.
				School.AcountDBHelper.update(School.MID, cv);
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,getString(R.string.succseed));
				intent = new Intent(SetAccountActivity.this, SettingsActivity.class);
				startActivity(intent);
				finish();
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context,getString(R.string.warning),
						getString(R.string.cnerror), getString(R.string.dok));
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,getString(R.string.plscnint));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setaccount);
		context = this;
		TextView title = (TextView)findViewById(R.id.textView1);
		oldPassword = (EditText)findViewById(R.id.oldpassword);
		newPassword = (EditText)findViewById(R.id.newpassword);
		rePassword = (EditText)findViewById(R.id.repassword);
		School = (School) getApplication();
		// Replaces the application's helper each time this screen is created, so the handler
		// always has one to write to.
		School.AcountDBHelper = new AcountDBHelper(context);
	}
	
	public void doneClick(View v){
		String oldP = oldPassword.getText().toString();
		String newP = newPassword.getText().toString();
		String reP = rePassword.getText().toString();
		
		// Empty fields are rejected before any comparison, so a blank old password never reaches
		// the check against MPWD.
		if (oldP.equals("")||newP.equals("")||reP.equals("")) {
			School.showalertdilog(context, getString(R.string.warning),getString(R.string.notnull), getString(R.string.dok));
			return;
		}
		
		// The old password is checked locally against the stored one and is not sent with the
		// request.
		if (!oldP.equals(School.MPWD)) {
			School.showalertdilog(context, getString(R.string.warning),getString(R.string.oldpassword)+getString(R.string.ncorrect), getString(R.string.dok));
			return;
		}
		if (!newP.equals(reP)) {
			School.showalertdilog(context, getString(R.string.warning),getString(R.string.twopwd), getString(R.string.dok));
			return;
		}
		// reP and newP are equal here, so either could be stored.
		pwd = reP;
		dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
		dialog.setCancelable(false);
		API_ChangePWD = new API_ChangePWD(handler, context, reP);
		API_ChangePWD.start();
	}
	
	public void clickback(View v) {
		back();
	}
	
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	void back(){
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
}
