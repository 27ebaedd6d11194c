/*
 * Lists classes from the shared School application object as tappable rows, each showing a class
 * name and a count pair. Tapping a row records the chosen class in School, appends a path segment,
 * shows a blocking progress dialog and starts an API_GetPStudent worker that reports back to the
 * handler. Workers and buttons post results as an integer under the Bundle key "msg", and the
 * handler uses that code to dismiss the dialog, adjust School.array_select or move to another
 * activity. Users with userst 1 also get select and done buttons; back navigation unwinds one path
 * level and returns to PDetailActivity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class PClassActivity extends Activity {

	Context context;
	Intent intent;
	LayoutInflater inflater;
	View textEntryView;

	School School;
	API_GetPStudent API_GetPStudent;
	API_GetPtoStudent API_GetPtoStudent;
	API_GetPTitle API_GetPTitle;

	LinearLayout LinearLayout_Main;
	TextView TextView_Title;
	Dialog dialog;

	/**
	 * Parallel to School.ClassNameItem: index i holds row i's name and count views, and the select
	 * button later rewrites mTextView2.
	 */
	TextView[] mTextView1, mTextView2;
	Button btn_Select, btn_Done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School = (School) getApplicationContext();
		setContentView(R.layout.pclass);

		LinearLayout_Main = (LinearLayout) findViewById(R.id.pclass_LinearLayout_mainView);

		TextView_Title = (TextView) findViewById(R.id.pclass_TextView_title);
		TextView_Title.setText(getString(R.string.selectclass));

		// With a null or empty class list no rows are built and both view arrays stay null.
		if (School.ClassNameItem != null && School.ClassNameItem.length > 0) {
			mTextView1 = new TextView[School.ClassNameItem.length];
			mTextView2 = new TextView[School.ClassNameItem.length];
			for (int i = 0; i < School.ClassNameItem.length; i++) {
				textEntryView = inflater.inflate(R.layout.pclassitem, null);
				// A final copy of the loop index, so each row's listener keeps its own position
				// rather than the loop variable.
				final int tpi = i;
				RelativeLayout mRelativeLayout = (RelativeLayout) textEntryView
						.findViewById(R.id.pclassitem_RelativeLayout);
				mRelativeLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// PClassID must be set before addDataPath reads it: with ClassIDItem[tpi]
						// "12" and PTitleID "5" the appended segment is "12_5/".
						School.tpslt = tpi;
						School.PClassID = School.ClassIDItem[tpi];
						School.addDataPath(School.PClassID + "_"
								+ School.PTitleID + "/");
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						// The dialog cannot be cancelled, so it stays up until a handler code of
						// 1, 99, 100 or 13 dismisses it.
						dialog.setCancelable(false);
						API_GetPStudent = new API_GetPStudent(handler, context);
						API_GetPStudent.start();
					}
				});

				mTextView1[i] = (TextView) textEntryView
						.findViewById(R.id.pclassitem_TextView_name);
				mTextView1[i].setText(School.ClassNameItem[i]);
				mTextView2[i] = (TextView) textEntryView
						.findViewById(R.id.pclassitem_TextView_count);
				// While isSelectall is true a row shows "ClassCountItem1/ClassCountItem2", e.g.
				// "8/30"; otherwise both sides are ClassCountItem2, e.g. "30/30".
				if (School.isSelectall)
					mTextView2[i]
							.setText(School.ClassCountItem1[i] + "/"
									+ School.ClassCountItem2[i]);
				else
					mTextView2[i]
							.setText(School.ClassCountItem2[i] + "/"
									+ School.ClassCountItem2[i]);

				LinearLayout_Main.addView(textEntryView);
			}
		}

		btn_Select = (Button) findViewById(R.id.pclass_View);
		btn_Done = (Button) findViewById(R.id.pclass_TextView_all);

		// Only userst 1 gets working buttons; for any other value both are removed from the
		// layout.
		if (School.userst == 1) {
			btn_Select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Acts only while isSelectall is true, so once it has switched to false a
					// second press changes nothing.
					if (School.isSelectall) {
						for (int i = 0; i < School.ClassNameItem.length; i++) {
							mTextView2[i]
									.setText(School.ClassCountItem2[i] + "/"
											+ School.ClassCountItem2[i]);
						}
						School.isSelectall = false;// 真正的全选
						if (!School.isO)
							btn_Select.setText(R.string.unclickall);
					}
				}
			});
			btn_Done.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog = ProgressDialog.show(context,
							getString(R.string.loading),
							getString(R.string.wait));
					dialog.setCancelable(false);
					System.out.println("School.isSelectall="
							+ School.isSelectall);
					// With isSelectall false a worker is started with three empty strings;
					// otherwise code 2 is posted straight to the handler, skipping that worker.
					if (!School.isSelectall) {
						API_GetPtoStudent = new API_GetPtoStudent(handler,
								context, "", "", "");
						API_GetPtoStudent.start();
					} else {
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("msg", 2);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			btn_Select.setVisibility(View.GONE);
			btn_Done.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// Returning true for back consumes the key, so only back() handles it; other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		// After the decrement, array_select + 1 is the old level: 3 becomes 2 and the entry at 3
		// is removed.
		School.array_select--;
		School.removeDataPath(School.array_select + 1);
		intent = new Intent(PClassActivity.this, PDetailActivity.class);
		startActivity(intent);
		finish();
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg=" + msg.getData().getInt("msg"));
			switch (msg.getData().getInt("msg")) {
			// Codes 99 and 100 drop the path entry at array_select + 1 without moving
			// array_select; 99 also shows a toast.
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,
						getString(R.string.plscnint));
				School.removeDataPath(School.array_select + 1);
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.removeDataPath(School.array_select + 1);
				break;
			case 1:
				// Incremented before switching to the student screen; finish() keeps this screen
				// off the back stack.
				School.array_select++;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(PClassActivity.this, PStudentActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				School.showToast(context,
						getString(R.string.publish) + getString(R.string.succseed));
				// Code 2 leaves the progress dialog showing; it is dismissed only when code 13
				// arrives.
				API_GetPTitle = new API_GetPTitle(handler, context,
						School.array_select);
				API_GetPTitle.start();
				break;
			case 13:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(PClassActivity.this, PTitleActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Starts a Flurry session that the matching onEndSession call in onStop closes.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
