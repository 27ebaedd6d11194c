/*
 * Shows one button for each class name held by the School application object. A tap records that
 * class as the current one and adds its id to the path. For user type 2 it then goes straight to
 * RModeActivity. For any other type it starts API_GetVReport under a progress dialog, and the
 * handler acts on the result code it posts. array_select goes up by one each time the app moves
 * forward to the next screen and down by one in back.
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
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class RClassActivity extends Activity {

	LinearLayout LinearLayout_Main;

	LayoutInflater inflater;
	View textEntryView;

	Intent intent;

	Dialog dialog;
	Context context;

	API_GetVReport API_GetVReport;
	School School;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		inflater = LayoutInflater.from(context);
		
		School = (School) getApplicationContext();
		
		setContentView(R.layout.rclass);

		LinearLayout_Main = (LinearLayout) findViewById(R.id.rclass_LinearLayout_mainView);

		// If there are no class names, the layout stays empty.
		if (School.ClassNameItem != null && School.ClassNameItem.length > 0) {
			for (int tpv = 0; tpv < School.ClassNameItem.length; tpv++) {
				// The loop index is copied into a final local so that each click listener keeps
				// its own index.
				final int tpi = tpv;
				textEntryView = inflater.inflate(R.layout.atext, null);
				Button mButton = (Button) textEntryView
						.findViewById(R.id.atext_Button_text);

				mButton.setText(School.ClassNameItem[tpi]);
				mButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						School.ClassName = School.ClassNameItem[tpi];
						School.ClassID = School.ClassIDItem[tpi];
						// The path is extended before the branch, so both outcomes start from the
						// new path.
						School.addPath(School.ClassID + "/");
						// User type 2 skips the report request.
						if (School.userst == 2) {
							School.array_select ++;
							intent = new Intent(RClassActivity.this,
									RModeActivity.class);
							startActivity(intent);
							finish();
						} else {
							dialog = ProgressDialog.show(
									context,
									getString(R.string.loading),
									getString(R.string.wait));
							// The dialog cannot be cancelled, so only the handler messages close
							// it.
							dialog.setCancelable(false);
							API_GetVReport = new API_GetVReport(handler,context);
							API_GetVReport.start();
						}
					}
				});
				LinearLayout_Main.addView(textEntryView);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		// Returns true for back, so the key is consumed here after back() runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}
	
	void back(){
		// User types 1 and 4 return to PMainMenuActivity, and types 2 and 3 return to
		// MainMenuActivity. Each branch undoes the increment made when moving forward.
		switch(School.userst){
		case 1:
		case 4:
			School.array_select--;
			intent = new Intent(RClassActivity.this, PMainMenuActivity.class);
			break;
		case 2:
		case 3:
			School.array_select--;
			intent = new Intent(RClassActivity.this, MainMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The result code is read from the "msg" int in the message's data bundle, not from
			// msg.what.
			switch (msg.getData().getInt("msg")) {
				case 1:
					School.array_select ++;
					System.out.println("School.array_select="+School.array_select);
					if (dialog != null && dialog.isShowing()) dialog.dismiss();
					intent = new Intent(RClassActivity.this, VRating0Activity.class);
					startActivity(intent);
					finish();
					break;
				case 99:
					if (dialog != null && dialog.isShowing()) dialog.dismiss();
					School.showToast(context,
							getString(R.string.plscnint));
					// array_select was not incremented on this failure, so the index passed is one
					// past it.
					School.removeDataPath(School.array_select +1);
					break;
				case 100:
					if (dialog != null && dialog.isShowing()) dialog.dismiss();
					School.showalertdilog(context,getString(R.string.warning),
							getString(R.string.cnerror),getString(R.string.dok));
					School.removeDataPath(School.array_select +1);
					break;
			}
		}
	};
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
