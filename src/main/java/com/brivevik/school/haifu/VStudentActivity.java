/*
 * Lists the class's students from the School application object as tappable rows. Tapping a row
 * records that student's ID, shows a progress dialog that cannot be cancelled, appends a
 * CardID_StID path and starts an API_GetVReportDetail worker that reports back through handler.
 * The handler opens VRatingActivity on code 111, and on codes 99 or 100 it shows an error and
 * removes the data path at array_select + 1. Back, by key or on-screen button, removes the same
 * entry, decrements array_select and returns to VRating0Activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

/**
 * 成绩单：选本班学生（School.StudentName/StudentID，API_GetVStudent已取得），
 * 再取该生此成绩单（API_GetVReportDetail）并打开 VRatingActivity
 */
public class VStudentActivity extends Activity {

	Context context;
	School School;
	Dialog dialog;
	LayoutInflater inflater;
	View textEntryView;
	LinearLayout LinearLayout_Main;
	TextView mTextView;
	Intent intent;
	API_GetVReportDetail API_GetVReportDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The application object must be School, whose student arrays and path state are shared
		// with the other screens of this flow.
		School = (School) getApplicationContext();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.rcreate0);
		mTextView = (TextView) findViewById(R.id.rcreate0_TextView_title);
		mTextView.setText(School.ClassName);
		LinearLayout_Main = (LinearLayout) findViewById(R.id.rcreate0_LinearLayout_mainView);
		reflash();
	}

	void reflash() {
		// Clearing first means a repeated call rebuilds the list instead of appending duplicate
		// rows; a null StudentName leaves the list empty.
		LinearLayout_Main.removeAllViews();
		if (School.StudentName != null)
			for (int i = 0; i < School.StudentName.length; i++) {
				textEntryView = inflater.inflate(R.layout.rateitem0, null);
				// Copy of the loop index that the click listener captures; StudentID is read at
				// the same index, so it must be at least as long as StudentName.
				final int tpi = i;
				TextView mTextView = (TextView) (textEntryView.findViewById(R.id.rateitem_TextView_text));
				mTextView.setText(School.StudentName[i]);
				mTextView.setOnClickListener(new TextView.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen student's ID is stored on School before the path is built
						// from it, so the path carries this student.
						School.StID = School.StudentID[tpi];
						dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
						dialog.setCancelable(false);
						School.addPath(School.CardID + "_" + School.StID + "/");
						API_GetVReportDetail = new API_GetVReportDetail(handler, context, School.CardID);
						API_GetVReportDetail.start();
					}
				});
				LinearLayout_Main.addView(textEntryView);
			}
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The result code is the int stored under "msg" in the message's data bundle; any
			// other code matches no case and leaves the dialog showing.
			switch ((msg.getData().getInt("msg"))) {
				case 111:
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					intent = new Intent(VStudentActivity.this, VRatingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 99:
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					School.showToast(context, getString(R.string.plscnint));
					// Same removal that back() does, but the screen stays open so another student
					// can be picked.
					School.removeDataPath(School.array_select + 1);
					break;
				case 100:
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					School.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
					School.removeDataPath(School.array_select + 1);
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
		// Returns true for the back key so the default handling, which would finish without
		// opening VRating0Activity, is skipped; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		// The removal uses array_select before it is decremented: with array_select 2, the entry
		// at index 3 is removed and array_select becomes 1.
		School.removeDataPath(School.array_select + 1);
		School.array_select--;
		intent = new Intent(VStudentActivity.this, VRating0Activity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so each visible period of the screen counts
		// as one session.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
