/*
 * Shows one toggle row per notification type and flips that type's server-side setting when its
 * button is tapped. initView builds seven rows from string resources and sets each image from the
 * matching flag on School: "0" shows btn_switch1, anything else btn_switch0. A tap records which
 * option is changing in School.optionslt, works out the opposite value in nstr, blocks the screen
 * with a progress dialog and starts API_ChangeNotption. When the handler gets msg 1, it reads
 * optionslt to find the flag and button to flip. optionslt and the flags live on the shared
 * application object.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class SetNotificationActivity extends Activity {
	School School;
	Context context;
	LayoutInflater inflater;
	LinearLayout settingsLinearLayout;
	Dialog dialog;
	Intent intent;
	/**
	 * Row labels; the array length sets how many buttons and rows are made, and its order must
	 * match the tpi cases in initView.
	 */
	String[] setItemString = null;
	ImageButton[] noBtn;
	API_ChangeNotption API_ChangeNotption;
	/**
	 * Value requested for the tapped option: "-1" when its flag is currently "0", otherwise "0".
	 */
	String nstr;
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			// optionslt set by the click listener picks which flag and button to flip. The flag is
			// inverted rather than set from nstr, so it only ends up matching the request if the
			// flag has not changed since the tap.
			case 1:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Option codes and rows do not line up past the second row. Codes 1 and 2 give
					// indexes 0 and 1 through optionslt - 1, but codes 4, 5, 6, 63 and 64 use
					// fixed indexes 2 through 6. For example, the third row sends code 4 and
					// updates noBtn[2].
					switch (School.optionslt) {
					case 1:
						// "0" becomes "-1" and shows btn_switch0. The same inversion is used in
						// every case below.
						if(School.bTongZhiFlag.equals("0")){
							School.bTongZhiFlag = "-1";
							noBtn[School.optionslt -1].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bTongZhiFlag = "0";
							noBtn[School.optionslt -1].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 2:
						if(School.bDongTaiFlag.equals("0")){
							School.bDongTaiFlag = "-1";
							noBtn[School.optionslt -1].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bDongTaiFlag = "0";
							noBtn[School.optionslt -1].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 4:
						if(School.bClassTZFlag.equals("0")){
							School.bClassTZFlag = "-1";
							noBtn[2].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bClassTZFlag = "0";
							noBtn[2].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 5:
						if(School.bClassDTFlag.equals("0")){
							School.bClassDTFlag  = "-1";
							noBtn[3].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bClassDTFlag  = "0";
							noBtn[3].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 6:
						if(School.bJJTongZhiFlag.equals("0")){
							School.bJJTongZhiFlag  = "-1";
							noBtn[4].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bJJTongZhiFlag  = "0";
							noBtn[4].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 63:
						if(School.bMenuFlag.equals("0")){
							School.bMenuFlag  = "-1";
							noBtn[5].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bMenuFlag  = "0";
							noBtn[5].setImageResource(R.drawable.btn_switch1);
						}
						break;
					case 64:
						if(School.bNurseFlag.equals("0")){
							School.bNurseFlag  = "-1";
							noBtn[6].setImageResource(R.drawable.btn_switch0);
						}else{
							School.bNurseFlag  = "0";
							noBtn[6].setImageResource(R.drawable.btn_switch1);
						}
						break;
					}
				break;
			// Failure replies leave every flag and button image unchanged.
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
		setContentView(R.layout.setting_notification);
		// School is the application object, so the flags read here are shared with the other
		// screens.
		School = (School) getApplicationContext();
		inflater = getLayoutInflater();
		settingsLinearLayout = (LinearLayout) findViewById(R.id.settings_LinearLayout_mainView);
		initView();
	}
	
	public void initView(){
		// Set before any listener runs, because the progress dialog and the API call both use it.
		context = this;
		setItemString = new String[]{getString(R.string.mbtnstr1),getString(R.string.mbtnstr2),
				getString(R.string.mbtnstr4),getString(R.string.mbtnstr5),
				getString(R.string.mbtnstr6),getString(R.string.mbtnstr16),
				getString(R.string.mbtnstr17)};
		
		noBtn = new ImageButton[setItemString.length];
		for (int i = 0; i < setItemString.length; i++){
			// One-based row number captured by this row's listener. Row i + 1 decides both its
			// initial image here and its option code on click.
			final int tpi = i +1;
			View itemView = inflater.inflate(R.layout.setno_item, null);
			TextView value = (TextView)itemView.findViewById(R.id.setItemValue);
			value.setText(setItemString[i]);
			noBtn[i] = (ImageButton)itemView.findViewById(R.id.toggerBtn);
			// Shows the current state: "0" gives btn_switch1, anything else btn_switch0. For
			// example, bMenuFlag "0" means row 6 starts with btn_switch1.
			switch (tpi) {
			case 1:
				if(School.bTongZhiFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 2:
				if(School.bDongTaiFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 3:
				if(School.bClassTZFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 4:
				if(School.bClassDTFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 5:
				if(School.bJJTongZhiFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 6:
				if(School.bMenuFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			case 7:
				if(School.bNurseFlag.equals("0")){
					noBtn[i].setImageResource(R.drawable.btn_switch1);
				}else{
					noBtn[i].setImageResource(R.drawable.btn_switch0);
				}
				break;
			}
			
			noBtn[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Maps the row to the option code the handler switches on: rows 1 to 5 give 1,
					// 2, 4, 5, 6, row 6 gives 63 and row 7 gives 64. Any change here must be
					// matched by a change in the handler.
					switch (tpi) {
					case 1:
						School.optionslt = 1;
						if(School.bTongZhiFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 2:
						School.optionslt = 2;
						if(School.bDongTaiFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 3:
						School.optionslt = 4;
						if(School.bClassTZFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 4:
						School.optionslt = 5;
						if(School.bClassDTFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 5:
						School.optionslt = 6;
						if(School.bJJTongZhiFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 6:
						School.optionslt = 63;
						if(School.bMenuFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					case 7:
						School.optionslt = 64;
						if(School.bNurseFlag.equals("0")){
							nstr = "-1";
						}else{
							nstr = "0";
						}
						break;
					}
					// The dialog cannot be cancelled, so the screen stays blocked until the
					// handler dismisses it. This stops another tap from overwriting optionslt
					// while a request is running.
					dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
					dialog.setCancelable(false);
					API_ChangeNotption = new API_ChangeNotption(handler, context, nstr);
					API_ChangeNotption.start();
				}
			});
			
			// Rows are added in array order, so row position matches the noBtn index.
			settingsLinearLayout.addView(itemView);
		}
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
