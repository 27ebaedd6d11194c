/*
 * Offers three fixed entries (enter, leave, morning check). Tapping one records its position plus
 * one as the style, shows a non-cancelable wait dialog and starts a class request bound to this
 * screen's handler. When reply 26 arrives, KSClassActivity opens with that style under the
 * "Manange" extra, and this screen finishes. Replies 100 and 99 report errors and keep the user
 * here. Back always leads to MainMenuActivity.
 */
package com.brivevik.school.haifu.kindersnips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.MainMenuActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.data.DataMessage_User;

public class KSManageActivity extends Activity {

	/* 声明全局变量 */
	Context context;
	Dialog dialog;
	LayoutInflater inflater;
	/**
	 * The order of these labels fixes the style numbers: 1 enter, 2 leave, 3 morning check.
	 */
	String[] arraylist;
	ListView mclass_list;
	TextView mclass_tt;
	MClassAdapter adapter;
	API_GetKSClass API_GetKSClass;
	AlertDialog.Builder alertDialog;
	/**
	 * Written by a row tap and read later by the handler, so the style of the last tap wins.
	 */
	int style ;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Branches on the int stored under "msg" in the reply bundle. Unknown codes only
			// dismiss the dialog.
			switch (msg.getData().getInt("msg")) {
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showalertdilog(context, getString(R.string.warning),
						getString(R.string.cnerror), getString(R.string.dok));
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
					Toast.makeText(context, getString(R.string.plscnint),
							Toast.LENGTH_SHORT).show();
				break;
			// Forwards the stored style. This path does not dismiss the wait dialog before
			// finishing.
			case 26:
				Intent intent = new Intent(KSManageActivity.this,
						KSClassActivity.class);
				intent.putExtra("Manange", style);
				startActivity(intent);
				finish();
				break;
			default:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * Stored in the dialog field so the handler can close it. Being non-cancelable, back cannot
	 * dismiss it while the request runs.
	 */
	public void ShowWaitDialog() {
		dialog = ProgressDialog.show(context, context.getString(R.string.loading),
				context.getString(R.string.wait));
		dialog.setCancelable(false);
	}
	
	/**
	 * The button listener is empty, so tapping it just closes the alert.
	 */
	void showalertdilog(Context context, String title, String msg,String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		arraylist = new String[3];
		arraylist[0] = getString(R.string.ksenter);
		arraylist[1] = getString(R.string.ksleave);
		arraylist[2] = getString(R.string.ksmorningcheck);
		setContentView(R.layout.mclass);
		inflater = LayoutInflater.from(context);
		mclass_list = (ListView) findViewById(R.id.mclass_list);
		mclass_tt = (TextView) findViewById(R.id.mclass_tt);
		mclass_tt.setText(getString(R.string.kssee_tt));
		adapter = new MClassAdapter();
		mclass_list.setAdapter(adapter);
	}

	
	protected void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// Consumes back after back() has navigated, so the default finish does not also run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}
	
	void back(){
		Intent intent = new Intent(KSManageActivity.this,
				MainMenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	public class MClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arraylist.length;
		}

		@Override
		public Object getItem(int arg0) {
			return arraylist[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final int tpi = arg0;
			Item item;
			if (arg1 == null) {
				item = new Item();
				arg1 = inflater.inflate(R.layout.mclass_item, null);
				arg1.setTag(item);
				item.mNewImage = (TextView) arg1
						.findViewById(R.id.pmainmenu_ImageView_tz);
				item.textInfo = ((TextView) arg1.findViewById(R.id.textInfo));
			} else {
				item = (Item) arg1.getTag();
			}
			item.textInfo.setText(arraylist[tpi]);
			// Clears the second text view on every bind so a recycled row never shows stale text.
			item.mNewImage.setText("");
			item.textInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						// Example: tapping the second row (tpi 1) sets style 2, which
						// KSClassActivity receives as "Manange" = 2.
						style  = tpi+1;
						ShowWaitDialog();
						API_GetKSClass = new API_GetKSClass(mHandler,context);
						API_GetKSClass.start();
				}
			});
			return arg1;
		}
	}

	public class Item {
		TextView textInfo;
		TextView mNewImage;
	}

}
