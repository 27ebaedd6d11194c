/*
 * Logs a user in and then walks a chain of background requests before opening the main menu. The
 * login button checks that the terms are accepted and both fields are filled. It then shows a
 * progress dialog and starts API_Login, passing the shared handler. The handler reads an int under
 * the key "msg" and, for each success code, starts the next request with that same handler: face
 * download, second face download, then the button update check. Code 60 loads images for the lists
 * on School and runs fadeTask, which later sends 61 to close the dialog and pick a menu from
 * School.userst. Error codes close the dialog and show a toast or an alert.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader2;

public class LoginOtherActivity extends Activity {
	Button Button_Login;
	EditText EditText_Account;
	EditText EditText_Password;
	ImageButton ImageButton_Accept;
	LinearLayout LinearLayout_Main;
	LayoutInflater inflater;
	Context context;
	View textEntryView;
	School School;
	Dialog dialog;
	API_Login API_Login;
	API_DownloadMyFace API_DownloadMyFace;
	API_DownloadMySFace API_DownloadMySFace;
	API_CheckButtonUpdate update;
	Intent intent;
	String name;
	String pwd;
	int count = 0;
	/**
	 * fadeTask sets this from 0 to 3 on its first pass, so the menu opens on its second pass.
	 */
	int loadst = 0; // 0為loading 3 loaded success
	ImageLoader2 loader;
	/**
	 * Starts at 0 by default, so the terms switch must be tapped once before login is allowed;
	 * each tap flips it between 0 and 1.
	 */
	int acceptst; // 0沒勾選 1勾選

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// 螢幕長亮
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		// The application object carries the state read later by the handler: userst,
		// MiddlePhotos, FabuDetail and both url lists.
		School = (School) getApplicationContext();
		// Passed into every isItemUrl call in case 60, so all image loads share one loader bound
		// to School.LOGO_PATH.
		loader = new ImageLoader2(this,School.LOGO_PATH);
		
		setContentView(R.layout.loginother);
		
		Button_Login = (Button) findViewById(R.id.loginother_Button_login);
		EditText_Account = (EditText) findViewById(R.id.loginother_EditText_uid);
		EditText_Password = (EditText) findViewById(R.id.loginother_EditText_pwd);
		ImageButton_Accept = (ImageButton) findViewById(R.id.loginother_ImageButton_accept);
		
		// Swaps the drawable together with the flag, so the switch image always matches acceptst.
		ImageButton_Accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (acceptst) {
				case 0:
					ImageButton_Accept.setBackgroundResource(R.drawable.btn_switch1);
					acceptst = 1;
					break;
				case 1:
					ImageButton_Accept.setBackgroundResource(R.drawable.btn_switch0);
					acceptst = 0;
					break;
				}
			}
		});
		
		Button_Login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Terms are checked before the fields, so an unticked switch shows its own warning
				// even when both fields are empty.
				if (acceptst == 0) {
					School.showalertdilog(context,
							getString(R.string.warning),
							getString(R.string.pleaseacceptterms),
							getString(R.string.dok));
				} else if (EditText_Account.getText().toString().length() == 0
						|| EditText_Password.getText().toString().length() == 0) {
					School.showalertdilog(context,
							getString(R.string.warning),
							getString(R.string.pleasefilllogin),
							getString(R.string.dok));
				} else {
					dialog = ProgressDialog.show(context,
							getString(R.string.loading),
							getString(R.string.wait));
					// Not cancelable, so it stays up until one of codes 2, 22, 61, 91, 99 or 100
					// dismisses it.
					dialog.setCancelable(false);
					API_Login = new API_Login(handler, context,
							EditText_Account.getText().toString(),
							EditText_Password.getText().toString(), false);
					API_Login.start();
				}
			}
		});
	}

	/**
	 * Created on the activity's thread, so every branch here may touch views; codes with no case
	 * are ignored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData(); // 從data中捉出資料
			int what = bundle.getInt("msg");
			switch (what) {
			case 1:
				API_DownloadMyFace = new API_DownloadMyFace(handler, context);
				API_DownloadMyFace.start();
				break;
			case 2: // 失敗
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showalertdilog(context,
						getString(R.string.warning),
						getString(R.string.loginfailed),
						getString(R.string.dok));
				break;
			case 22: // 失敗
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showToast(context,
						getString(R.string.error_login));
				break;
			case 51:
				API_DownloadMySFace = new API_DownloadMySFace(handler, context);
				API_DownloadMySFace.start();
				break;
			case 52:
				update = new API_CheckButtonUpdate(handler, context);
				update.start();
				break;
			// Null lists and empty lists are skipped; each item gets the same handler, context and
			// loader before fadeTask is posted.
			case 60:
				// loading圖片
				if(School.MiddlePhotos!=null)
					School.MiddlePhotos.isItemUrl(handler, context, loader);
				if(School.FabuDetail!=null)
					School.FabuDetail.isItemUrl(handler, context, loader);
				if (School.listurl != null) {
					if (School.listurl.size() > 0) {
						for (int i = 0; i < School.listurl.size(); i++) {
							School.listurl.get(i).isItemUrl(handler, context,
									loader);
						}
					}
				}
				if (School.school_listurl != null) {
					if (School.school_listurl.size() > 0) {
						for (int i = 0; i < School.school_listurl.size(); i++) {
							School.school_listurl.get(i).isItemUrl(handler,
									context, loader);
						}
					}
				}
				mHandler.post(fadeTask);
				break;
			case 61:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				// Userst 1 or 4 opens PMainMenuActivity; 2 or 3 opens MainMenuActivity.
				switch (School.userst) {
				case 1:
				case 4:
					intent = new Intent(LoginOtherActivity.this,
							PMainMenuActivity.class);
					break;
				case 2:
				case 3:
					intent = new Intent(LoginOtherActivity.this,
							MainMenuActivity.class);
					break;
				}
				startActivity(intent);
				// Finishing removes the login screen, so back from the menu does not return here.
				finish();
				break;
			case 91:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showToast(context,
						getString(R.string.plscnints));
				break;
			case 99:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showToast(context,
						getString(R.string.plscnint));
				break;
			case 100:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showalertdilog(context,
						getString(R.string.warning),
						getString(R.string.cnerror),
						getString(R.string.dok));
				break;
			}
		}
	};
	private Handler mHandler = new Handler();
	/**
	 * The first run sees loadst 0, sets it to 3 and reposts itself; the second run sends code 61.
	 * For example, posted at 0 ms, code 61 goes out at about 500 ms.
	 */
	private Runnable fadeTask = new Runnable() {
		public void run() {
			switch (loadst) {
			case 0:
				loadst = 3;
				mHandler.postDelayed(fadeTask, 500);
				break;
			case 3: {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("msg", 61);
				msg.setData(b);
				handler.sendMessage(msg);
			}
				break;
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}

		// Back is always consumed here because back() already navigates; other keys fall through
		// to the default.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		intent = new Intent(this, AccountActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * No finish here, so closing the terms screen returns to this form.
	 */
	public void Termclick(View v) {
		intent = new Intent(this, TermsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period is one analytics session.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
