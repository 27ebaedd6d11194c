/*
 * Lists the accounts saved in the School application's account table as rows; tapping a row logs
 * in as that account, and its button removes it. Logins and follow-up downloads run as API_*
 * objects that report to handler with an integer "msg" code, and each code starts the next step: 1
 * fetches one face, 51 another, 52 rebuilds the list and checks for updates, 60 calls isItemUrl on
 * loaded items and, after fadeTask's delay, 61 returns to the menu chosen by userst. reflash()
 * rebuilds the rows and the id, pwd and accountcout state that DeleteDialog reads.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader2;

import java.io.File;
import java.util.Vector;

public class AccountActivity extends Activity {

	Context context;
	School School_2;
	LayoutInflater inflater;
	ImageLoader2 loader;
	LinearLayout LinearLayout_Main;
	View textEntryView;
	Button Button_Create;
	Intent intent;
	Dialog dialog;
	Cursor cursor;
	/**
	 * vcid and vcpwd run parallel to the rows: index i holds columns 1 and 3 of cursor row i,
	 * passed to API_Login as the login pair.
	 */
	Vector vcid,vcpwd;
	/**
	 * Login pair of the row at position 1, used to log in again when the row at position 0 is
	 * removed.
	 */
	String id,pwd;
	/**
	 * Set true when a login follows removal of the first row, false for a login from a tap.
	 */
	boolean willremove;
	/**
	 * Row count from the last reflash(): 0 hands over to LoginActivity, 1 changes how DeleteDialog
	 * removes.
	 */
	int accountcout;
	AlertDialog.Builder builder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School_2 = (School) getApplicationContext();
		setContentView(R.layout.account);
		LinearLayout_Main = (LinearLayout) findViewById(R.id.account_LinearLayout_mainView);
		loader = new ImageLoader2(this, School.LOGO_PATH);
		Button_Create = (Button) findViewById(R.id.account_Button_add);
		Button_Create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AccountActivity.this,
						LoginOtherActivity.class);
				startActivity(intent);
				finish();
			}
		} );
 		// Created before reflash(), which queries it at once.
 		School_2.AcountDBHelper = new AcountDBHelper(context);
		
 
		reflash();
	}
	 

	 
	/**
	 * Deletes each entry of path through clearCache, then path itself; for a missing path
	 * listFiles gives null and only the final delete runs.
	 */
	public void clearDataAllCache(String path) {
		File f = new File(path);
		File[] file = f.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {
				clearCache(file[i].getAbsolutePath()); // 清除文件
			}
		}
		clearCache(f.getAbsolutePath());
	}

	/**
	 * Directories are emptied depth first before deletion, since File.delete fails on a directory
	 * that still has entries.
	 */
	public void clearCache(String path) {
		File f = new File(path);
		// 判断是不是文件夹
		if (f.isDirectory()) {

			String[] files = f.list();

			// 遍历
			for (int i = 0; i < files.length; i++) {
				File f1 = new File(f.getPath() + "/" + files[i]);

				if (f1.isDirectory()) {
					clearCache(f1.getPath());
					f1.delete();
				} else {
					f1.delete();
				}
			}
		}
		f.delete();
	}

	

	

	private Handler mHandler = new Handler();
	/**
	 * fadeTask state: 0 waits one more round, 3 sends code 61.
	 */
	int loadst = 0;
	void reflash() {
		willremove=false;
		id = "";
		pwd = "";
		accountcout=0;
		LinearLayout_Main.removeAllViews();
 
		cursor = School_2.AcountDBHelper.query();
		cursor.moveToFirst();
		vcid = new Vector();
		vcpwd = new Vector();
          
		// Rows are read until the end or until a row whose column 0 is null.
		while (!cursor.isAfterLast() && cursor.getString(0) != null) {
			textEntryView = inflater
					.inflate(R.layout.accountitem, null);
			// Final copy of this row's position so each listener keeps its own index into vcid and
			// vcpwd.
			final int tpi = cursor.getPosition();
			TextView mTextView = (TextView) textEntryView
					.findViewById(R.id.accountitem_TextView_text);
			vcid.addElement(cursor.getString(1).toString());
			vcpwd.addElement(cursor.getString(3).toString());
			// Column 2 is the label; when it is empty the column 1 id is shown instead.
			if(cursor.getString(2).equals(""))
				mTextView.setText(cursor.getString(1));
			else mTextView.setText(cursor.getString(2));
			mTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a connection the tap posts code 99 to handler itself, which shows
					// the plscnint toast and resets the album selection.
					if (School.detect(context)) {
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);  
						willremove=false;
						API_Login = new API_Login(handler, context,
								vcid.get(tpi).toString(),
								vcpwd.get(tpi).toString()
								,false);
						API_Login.start();
					} else {
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("msg", 99);
						msg.setData(b);
						handler.sendMessage(msg);
					}

				}
			});
			ImageButton mImageButton = (ImageButton) textEntryView
					.findViewById(R.id.accountitem_ImageButton_remove);
			// Only the row at position 1 sets id and pwd; with a single row they stay empty.
			if(tpi>0)if(tpi==1){
			id = cursor.getString(1);
			pwd = cursor.getString(3);}
 
			// Column 0 keys the row for delbyid.
			final String mid = cursor.getString(0);
			mImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
 
					DeleteDialog(context, mid,tpi);
				}
			});
			LinearLayout_Main.addView(textEntryView);
			
			cursor.moveToNext();
		}  
		// getCount counts every row of the cursor, including rows after a null stop. Example: with
		// no rows the count is 0 and the screen hands over to LoginActivity.
		accountcout = cursor.getCount();
		cursor.close();
		if (accountcout == 0) {
			intent = new Intent(this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	 

 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		// datapath is reset to a single entry, the current MID's folder under ALBUM_PATH and
		// datapage, with selection index 0.
		School_2.datapath.clear();
		School_2.array_select = 0;
		School_2.datapath.add(School.ALBUM_PATH + School.datapage + School_2.MID
				+ "/");
		// userst 1 or 4 opens PMainMenuActivity; 2 or 3 opens MainMenuActivity.
		switch (School_2.userst) {
		case 1:
		case 4:
			intent = new Intent(this, PMainMenuActivity.class);
			break;
		case 2:
		case 3:
			intent = new Intent(this, MainMenuActivity.class);
			break;

		}
		startActivity(intent);
		finish();

	}
	protected void DeleteDialog(Context context, final String mid,final int ti) {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.confirmtologout));
		builder.setTitle(getString(R.string.warning));
		 
		// The negative button carries the dyes label and performs the removal; the positive dno
		// button only closes the dialog.
		builder.setNegativeButton(getString(R.string.dyes),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface mdialog, int which) { 
						Cursor c = School_2.AcountDBHelper.query(mid);
						c.moveToFirst();
						// Column 4 names the account's folder, which is cleared both under
						// ALBUM_PATH and in the app's files directory.
						String strID = c.getString(4);
						clearDataAllCache(School.ALBUM_PATH + School.datapage
								+ strID + "/");
						clearCache(getFilesDir() + "/" + School.datapage + strID + "/");
						
						// Three cases: the only account is deleted and reflash() then finds no
						// rows and opens LoginActivity; the first of several is deleted and row
						// 1's id and pwd log in behind a progress dialog; any other row is deleted
						// and the list rebuilt.
						if(accountcout == 1){
							 School_2.AcountDBHelper.delbyid(mid); 
							 reflash();
						}
						else{
							if(ti==0){
								School_2.AcountDBHelper.delbyid(mid);
								dialog = ProgressDialog.show(context,
										getString(R.string.loading),
										getString(R.string.wait));
								dialog.setCancelable(false);
								willremove=true;
								API_Login = new API_Login(handler, context,
										id, pwd, false);
								API_Login.start(); 
							}
							else {
								School_2.AcountDBHelper.delbyid(mid);
								reflash();
							}
						}
						 
					}
				});
		builder.setPositiveButton(getString(R.string.dno),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 
					}
				});
		builder.create().show();
	}


	API_Login API_Login;
	API_DownloadMyFace API_DownloadMyFace;
	API_DownloadMySFace API_DownloadMySFace;
	API_CheckButtonUpdate update;
	/**
	 * Each case reads the "msg" int from the message bundle; the progress dialog is dismissed
	 * wherever a step ends the wait.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (b.getInt("msg")) {
			case 1:
				API_DownloadMyFace = new API_DownloadMyFace(handler, context);
				API_DownloadMyFace.start();
				break;
			case 22:
				if (dialog != null)
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				School_2.showToast(context, getString(R.string.error_login));
				
				intent = new Intent(AccountActivity.this,
						LoginOtherActivity.class);
				startActivity(intent);
				
				finish();
				break;
			case 51:
				API_DownloadMySFace = new API_DownloadMySFace(handler, context);
				API_DownloadMySFace.start();
				break;
			case 52:
				if (dialog != null)
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				reflash(); 
				update = new API_CheckButtonUpdate(handler,
						context);
				update.start();
				break;
			case 60:
				
				// Each non-null holder and each entry of both url lists gets isItemUrl with this
				// handler and the shared loader before fadeTask starts.
				if ((School_2.MiddlePhotos != null))
					School_2.MiddlePhotos.isItemUrl(handler,
							context, loader);
				if ((School_2.FabuDetail != null) )
					School_2.FabuDetail.isItemUrl(handler,
							context, loader);

				if (School_2.listurl != null) {
					if (School_2.listurl.size() > 0) {
						for (int i = 0; i < School_2.listurl.size(); i++)
							School_2.listurl.get(i).isItemUrl(handler, context,loader);
					}
				} 
				if (School_2.school_listurl != null) {
					if (School_2.school_listurl.size() > 0) {
						for (int i = 0; i < School_2.school_listurl.size(); i++)
							School_2.school_listurl.get(i)
									.isItemUrl(handler, context,loader);
					}
				} 
				mHandler.post(fadeTask);
				break;
			case 61:
				back();
				break;
				
			case 91:
				if (dialog != null)
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				School_2.showToast(context, getString(R.string.plscnints));
				break;
			case 99:
				if (dialog != null)
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				School_2.showToast(context, getString(R.string.plscnint));
				School_2.array_select = 0;
				// array_select returns to 0 and removeDataPath is called with 1.
				School_2.removeDataPath(School_2.array_select + 1);
				break;
			case 100:
				if (dialog != null)
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				School_2.showToast(context, getString(R.string.loginfailed));
				intent = new Intent(AccountActivity.this,LoginOtherActivity.class);
				startActivity(intent);
				finish();
				break;
				}
				}
				}; 
						 

				/**
				 * The first run sets loadst to 3 and reposts itself after 500 ms; the second sends
				 * code 61, whose case calls back(). loadst is never reset, so a later post sends
				 * 61 at once.
				 */
				private Runnable fadeTask = new Runnable() {  
 
			   public void run() {
 
				   switch (loadst) {
					case 0:
						loadst=3;
						mHandler.postDelayed(fadeTask, 500); 
						break;
					case 3:  
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("msg", 61);
						msg.setData(b);
						handler.sendMessage(msg);
						break;  
					}
		 
			   }
 
			 };
			 
			 @Override
				protected void onStart()
				{
					super.onStart();
					// The analytics session is tied to the visible lifetime, opened here and ended
					// in onStop.
					FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
				}
				@Override
				protected void onStop()
				{
					super.onStop();
					FlurryAgent.onEndSession(this);
				}
}
