/*
 * Lists the rows held in the shared application object `School` and keeps the list refreshed while
 * the screen is in the foreground. A background thread wakes every `Time` milliseconds and, when
 * `isconnect` is set, starts an `API_GetMRStudent` request that clears the flag. A 1000 message on
 * `handler` rebuilds the rows from `School`'s arrays and sets the flag again. Tapping a row copies
 * that row's values into `School`, pushes one level onto its data path and opens `ChatActivity`.
 * Back and `tomstudent` stop or leave this screen, and the handler's other messages close the
 * progress dialog and navigate.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;

public class MRStudentActivity extends Activity {
	/**
	 * Application-wide object whose fields carry the row data, the path depth (`array_select`) and
	 * the chat selection between activities.
	 */
	School School;
	Dialog dialog;
	Intent intent;
	Context context;
	Thread connect;
	View textEntryView;
	ImageLoader imageloader;
	LayoutInflater inflater;
	API_GetMStudent API_GetMStudent;
	API_GetMRStudent API_GetMRStudent;
	API_GetMClass API_GetMClass;
	LinearLayout LinearLayout_Main;
	
	/**
	 * Parallel arrays indexed by row; `initView` reads index i from every one, so each must be at
	 * least as long as `RStudentID`.
	 */
	String[] RStudentName;
	String[] RStudentID;
	String[] RStudentNew;
	String[] RStudentMessageCount;
	String[] RsmallPhotos;
	String[] RStudentLastMessage;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches on the int stored under "msg" in the message's data bundle, not on
			// `msg.what`.
			switch (msg.getData().getInt("msg")) {
			case 1:
				if (dialog!= null)
					if (dialog.isShowing())
						dialog.dismiss();
				intent = new Intent(MRStudentActivity.this,
						MStudentActivity.class);
				startActivity(intent);
				MRStudentActivity.this.finish();
				break;
			case 3:
				if (dialog!= null)
					if (dialog.isShowing())
						dialog.dismiss();
				intent = new Intent(MRStudentActivity.this,
						MStudent2Activity.class);
				startActivity(intent);
				MRStudentActivity.this.finish();
				break;
			case 99:
				if (dialog!= null)
					if (dialog.isShowing())
						dialog.dismiss();
				School.showToast(context, getString(R.string.plscnint));
				break;
			case 100:
				if (dialog!= null)
					if (dialog.isShowing())
						dialog.dismiss();
				// Drops the data path one level below `array_select` without leaving this screen.
				School.removeDataPath(School.array_select + 1);
				break;
			case 1000:
				// Rebuilds the list, then re-arms polling so the loop sends the next request.
				initView();
				isconnect = true;
				break;
			default:
				if (dialog!= null)
					if (dialog.isShowing())
						dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Set by `onResume` and by message 1000, and cleared by `Messegeclick`, so a new request
	 * starts only after the previous one's list update has arrived.
	 */
	boolean isconnect = false;
	boolean mrunnable = false;
	long Time = 2000;

	/**
	 * Loops until `mrunnable` is false; an interrupt during the sleep is caught and the loop
	 * re-checks the flag.
	 */
	Runnable mRunnable0 = new Runnable() {
		@Override
		public void run() {
			while (mrunnable) {
				if (isconnect){
					Messegeclick();
				}
				try {
					Thread.sleep(Time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// 常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		// The cast requires the application class to be `School`, otherwise it throws
		// `ClassCastException`.
		School = (School) getApplicationContext();
		imageloader = new ImageLoader(context, School.imagepath);
		setContentView(R.layout.mrstudent);

		LinearLayout_Main = (LinearLayout) findViewById(R.id.mrstudent_LinearLayout_mainView);
	}

	public void initView() {
		RStudentName = School.RStudentName;
		RStudentID = School.RStudentID;
		RStudentNew = School.RStudentNew;
		RStudentMessageCount = School.RStudentMessageCount;
		RsmallPhotos = School.RsmallPhotos;
		RStudentLastMessage = School.RStudentLastMessage;
		// Clears the rows before the empty check, so empty or null data leaves an empty list
		// rather than stale rows.
		LinearLayout_Main.removeAllViews();
		if (RStudentID == null || RStudentID.length <= 0)
			return;
		for (int i = 0; i < RStudentID.length; i++) {
			View textEntryView = inflater.inflate(R.layout.item_chatroom,null);
			// Final copy of the index for the click listener below.
			final int tpi = i;
			TextView mNewImage = (TextView) textEntryView.findViewById(R.id.item_chatroom_tz);
			TextView mTweetImage = (TextView) textEntryView.findViewById(R.id.text_tweet);
			TextView textInfo = (TextView) textEntryView.findViewById(R.id.text_Info);
			ImageView imagephoto = (ImageView) textEntryView.findViewById(R.id.item_chatroom_photo);
			textInfo.setText(RStudentName[i]);
			mNewImage.setText("");
			String strtext = EmojiParser.getInstance(context).parseEmoji(RStudentLastMessage[i]);
			mTweetImage.setText(ParseMsgUtil.convetToHtml(strtext, context));
			imageloader.DisplayImage(RsmallPhotos[i], imagephoto);
			// "0" shows no badge; counts longer than two characters collapse, e.g. "120" shows
			// "···" while "15" shows "15".
			if (!RStudentNew[i].equals("0")) {
				mNewImage.setBackgroundResource(R.drawable.number_bg);
				String info = RStudentNew[i];
				if (info.length() > 2) {
					mNewImage.setText("···");
				} else {
					mNewImage.setText(RStudentNew[i]);
				}
				mNewImage.setPadding(5, 5, 5, 5);
			}
			textEntryView.findViewById(R.id.item_chatroom_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A non-numeric count falls back to 0, which makes the branch below
						// preload history from the local database.
						School.newID = Integer.parseInt(RStudentNew[tpi]);
					} catch (Exception e) {
						School.newID=0;
					}
					School.chatID = RStudentID[tpi];
					School.stye = 12;
					School.ChatTT = RStudentName[tpi];
					School.StuMessageCount = RStudentMessageCount[tpi];
					School.chatback = 3;
					// Pushing the path and incrementing `array_select` pairs with the decrement
					// and `removeDataPath` that `back` performs.
					School.addPath(School.chatID + "/");
					School.array_select++;
					if (School.newID==0){
						// Loads the top 10 entries from the store named `MID + "_message_" +
						// chatID` into `user_commentnew` for the chat screen.
						SQLitManager SQLitManager = new SQLitManager(context, School.MID + "_message_" + School.chatID);
						School.user_commentnew = SQLitManager.getArrayObjectTop(10);
						System.out.println("School.user_commentnew.size:"+ School.user_commentnew.size());
						SQLitManager.close();
					}
					Intent intent = new Intent(MRStudentActivity.this,ChatActivity.class);
					startActivity(intent);
					MRStudentActivity.this.finish();
				}
			});
			LinearLayout_Main.addView(textEntryView);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Setting both flags makes the first loop pass issue a request at once.
		mrunnable =true;
		isconnect =true;
		newRunConnect();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (connect!=null){
			// The flag is cleared before the interrupt, so the woken loop exits instead of
			// sleeping again.
			mrunnable = false;
			connect.interrupt();
			connect = null;
		}
	}
	public void clickback(View v) {
		back();
	}

	public void tomstudent(View v) {
		// Stops polling and interrupts a request still running before a replacement is loaded.
		mrunnable = false;
		if (API_GetMRStudent != null)
			if (API_GetMRStudent.isAlive()) {
				API_GetMRStudent.interrupt();
				API_GetMRStudent = null;
			}
		dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
		// The dialog is dismissed by the handler cases, not by the user.
		dialog.setCancelable(false);
		// User types 1, 2 and 4 load through `API_GetMStudent`, and type 3 loads through
		// `API_GetMClass`.
		switch (School.userst) {
		case 1:
		case 2:
		case 4:
			API_GetMStudent = new API_GetMStudent(handler, context,School.array_select);
			API_GetMStudent.start();
			break;
			case 3:
			API_GetMClass = new API_GetMClass(handler, context,School.array_select);
			API_GetMClass.start();
			break;
		default:
			break;
		}
	}
	
	void back() {
		// With `array_select` at 2, it becomes 1 and path entry 2, the level being left, is
		// removed.
		School.array_select--;
		School.removeDataPath(School.array_select + 1);
		switch (School.userst) {
		case 1:
		case 2:
			intent = new Intent(MRStudentActivity.this, MClassActivity.class);
			break;
		case 3:
			intent = new Intent(MRStudentActivity.this,MainMenuActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
		this.finish();
	}
	public void newRunConnect() {
		// Starts a poll thread only if none is alive, so repeated resumes never run two loops.
		if (connect == null || !connect.isAlive()) {
			connect = null;
			connect = new Thread(mRunnable0);
			connect.start();
        }
	}
	public void Messegeclick() {
		// Cleared before the request starts, so the next loop pass does not start another one.
		isconnect = false;
		API_GetMRStudent = new API_GetMRStudent(handler, context,School.array_select);
		API_GetMRStudent.start();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session opened here and closed in `onStop`.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
