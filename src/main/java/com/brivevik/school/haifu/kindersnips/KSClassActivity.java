/*
 * Lists the class names kept on the shared application object. Tapping a class shows a blocking
 * progress dialog and starts a background request that is given this screen's handler. The handler
 * then reacts to the int stored under "msg" in each reply's data. Most users get the day view: the
 * request carries today's date, and reply 41 opens KSSeeActivity. Users with role 2 get reply 30,
 * which opens KSSignActivity with the "Manange" category that KSManageActivity passed in. Both
 * back paths pick their target from the same role value.
 */
package com.brivevik.school.haifu.kindersnips;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.MRStudentActivity;
import com.brivevik.school.haifu.MainMenuActivity;
import com.brivevik.school.haifu.PMainMenuActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KSClassActivity extends Activity {

	School School;
	Context context;
	///
	LayoutInflater inflater;
	ListView mclass_list;
	TextView mclass_tt;
	MClassAdapter adapter;
	String[] ClassNameItem;
	String[] ClassIDItem;
	Intent intent;
	String ClassName;
	String ClassID;
	/**
	 * Today's date as three strings (year, month, day), filled on tap and forwarded by reply 41.
	 */
	String[] times;
	//
	Dialog dialog;
	//
	Thread connect;
	boolean mrunnable = false;
	API_GetKSStudentStatusInfoByDay API_GetKSStudentStatusInfoByDay;
	API_GetKSStudentThreeStatus API_GetKSStudentThreeStatus;
	/**
	 * The handler is created on the UI thread, so the background requests can touch views only
	 * through these messages. Every reply code except 3 dismisses the progress dialog before
	 * acting.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),
						getString(R.string.cnerror), getString(R.string.dok));
				break;
			// Re-reads both arrays from the shared object, because the request may have replaced
			// them. On first arrival it attaches a new adapter; after that it only refreshes the
			// one in place. This case leaves the dialog open.
			case 3:
				ClassNameItem = School.ClassNameItem;
				ClassIDItem = School.ClassIDItem;
				if (ClassNameItem != null) {
					if (adapter == null) {
						adapter = new MClassAdapter();
						mclass_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			case 30: {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// This local intent shadows the field. KSSignActivity gets the style received from
				// KSManageActivity.
				Intent intent = new Intent(KSClassActivity.this,
						KSSignActivity.class);
				intent.putExtra("Category", style);
				startActivity(intent);
				finish();
				break;
			}
			case 1000:
				// Advances the shared counter before MRStudentActivity opens, so that screen sees
				// the new value.
				School.array_select++;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(KSClassActivity.this,
						MRStudentActivity.class);
				startActivity(intent);
				finish();
				break;
			case 41:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				System.out.println("daytext:+>"+msg.getData().getString("daytext"));
				// Category is fixed at 12. The class name, ID and date parts were captured when
				// the row was tapped. The day text comes from the reply itself.
				Intent intentks = new Intent(KSClassActivity.this,
						KSSeeActivity.class);
				intentks.putExtra("Category", 12);
				intentks.putExtra("times", times);
				intentks.putExtra("ClassName", ClassName);
				intentks.putExtra("ClassID", ClassID);
				intentks.putExtra("daytext", msg.getData().getString("daytext"));
				startActivity(intentks);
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
	 * Comes from the "Manange" extra and defaults to 1 when absent. Value 4 keeps the layout's own
	 * back-button background; any other value swaps in btn_back.
	 */
	int style = 0;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = this;
		style = getIntent().getIntExtra("Manange", 1);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School = (School) getApplicationContext();
		setContentView(R.layout.mclass);
		mclass_list = (ListView) findViewById(R.id.mclass_list);
		mclass_tt = (TextView) findViewById(R.id.mclass_tt);
		mclass_tt.setText(getString(R.string.ksclass_tt));
		if(style!=4){
			((ImageButton)findViewById(R.id.mclass_ImageButton_back)).setBackgroundResource(R.drawable.btn_back);
		}
		ClassNameItem = School.ClassNameItem;
		ClassIDItem = School.ClassIDItem;
		// The adapter needs a non-null array. When the data is not loaded yet, the list stays
		// empty until reply 3 arrives.
		if (ClassNameItem != null) {
			adapter = new MClassAdapter();
			mclass_list.setAdapter(adapter);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// back
			back();
			break;
		}
		// Returning true for back stops the system from also finishing the activity, since back()
		// already navigates and finishes.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume(){
		super.onResume();
		mrunnable = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (connect != null) {
			mrunnable = false;
			Thread.currentThread().interrupt();
			connect = null;
		}

	}

	public void clickback(View v){
		back();
	}
	void back(){
		// Role 1 returns to PMainMenuActivity, role 2 to KSManageActivity and role 3 to
		// MainMenuActivity.
		switch (School.userst) {
		case 1:
			intent = new Intent(KSClassActivity.this, PMainMenuActivity.class);
			break;
		case 2:
			intent = new Intent(KSClassActivity.this, KSManageActivity.class);
			break;
		case 3:
			intent = new Intent(KSClassActivity.this, MainMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reads the activity's arrays on every call, so swapping the arrays and calling
	 * notifyDataSetChanged is enough to redraw. ClassIDItem must match ClassNameItem index for
	 * index.
	 */
	public class MClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ClassNameItem.length;
		}

		@Override
		public Object getItem(int arg0) {
			return ClassNameItem[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final int tpi = arg0;
			Item item;
			// Recycled rows keep their holder in the view tag, so inflating and findViewById
			// happen only for new rows.
			if (arg1 == null) {
				item = new Item();
				arg1 = inflater.inflate(R.layout.mclass_item, null);
				arg1.setTag(item);
				item.textInfo = ((TextView) arg1.findViewById(R.id.textInfo));
			} else {
				item = (Item) arg1.getTag();
			}
			item.textInfo.setText(ClassNameItem[tpi]);
			// The listener is attached again on every bind, so a recycled row always acts on its
			// current position.
			item.textInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (School.userst != 2) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String time = sdf.format(new Date());
						// Formatting with "yyyy-MM-dd" always yields three parts: a four-digit
						// year, then a zero-padded month and day.
						times = time.split("-");
						for (int i = 0; i < times.length; i++) {
							System.out.println("times["+i+"]="+times[i]);
						}
						ClassName = ClassNameItem[tpi];
						ClassID = ClassIDItem[tpi];
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);
						dialog.show();
						// The full date string goes to the request, while the split parts wait in
						// the fields for reply 41.
						API_GetKSStudentStatusInfoByDay = new API_GetKSStudentStatusInfoByDay(
								handler, context, ClassIDItem[tpi], time);
						API_GetKSStudentStatusInfoByDay.start();
					} else {
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);
						dialog.show();
						// Role 2 asks only by class ID, with no date.
						API_GetKSStudentThreeStatus = new API_GetKSStudentThreeStatus(
								handler, context, ClassIDItem[tpi]);
						API_GetKSStudentThreeStatus.start();
					}
				}
			});
			return arg1;
		}

	}

	/**
	 * View holder for one row.
	 */
	public class Item {
		TextView textInfo;
	}
	

	protected void onStart(){
		super.onStart();
		// Session start here is paired with the end in onStop, using the shared key.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
