/*
 * Shows the teachers held in parallel arrays on the application object `School` as a list, and
 * starts background requests from that list. Tapping a row copies that teacher's name, ID and TID
 * into `School` and starts `API_GetMTeacherInfo`. The add dialog stores a typed name, blanks the
 * IDs and starts `API_GetFClass`. Both requests get the shared `handler` and run under a
 * non-cancelable progress dialog. The handler switches on the int under key "msg": 12 opens the
 * teacher info screen, 99 shows a toast and 100 shows an alert. Back navigation always restarts
 * `PMainMenuActivity`, and a Flurry session spans `onStart` to `onStop`.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MTeacherActivity extends Activity {
	Context context;
	/**
	 * Application object cast from `getApplicationContext()`; it holds the teacher arrays and the
	 * current selection that the requests read.
	 */
	School School;
	Intent intent;
	/**
	 * Built only when `TeacherNameItem` is non-empty, so it stays null otherwise.
	 */
	ArrayList<ItemTeacher> list;
	ListView arraylist;
	LayoutInflater inflater;
	/**
	 * Progress dialog for whichever request is running; the handler dismisses it.
	 */
	Dialog dialog;
	View textEntryView;
	Dialog dialogTwo;
	

	API_GetFClass API_GetFClass;
	API_GetMTeacherInfo API_GetMTeacherInfo;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		School = (School) getApplicationContext();
		setContentView(R.layout.mteacher);
		arraylist = (ListView) findViewById(R.id.mteacher_ListView);
		arraylist.setCacheColorHint(Color.WHITE);
		arraylist.setSelector(R.drawable.list_item_color_bg);
		
		// With a null or empty names array no adapter is set, so the ListView stays empty.
		if(School.TeacherNameItem!=null&&School.TeacherNameItem.length>0){
			initArray();
			MyAdappter adappter = new MyAdappter(MTeacherActivity.this,
					list);
			arraylist.setAdapter(adappter);
		}

	}

	/**
	 * Reads the four arrays at the same index, so the ID, password and class arrays must be at
	 * least as long as the names array or this throws `ArrayIndexOutOfBoundsException`;
	 * `TeacherTT` is left as "".
	 */
	public void initArray() {
		list = new ArrayList<ItemTeacher>();
		for (int i = 0; i <School.TeacherNameItem.length; i++) {
			ItemTeacher item = new ItemTeacher();
			item.TeacherName = School.TeacherNameItem[i];
			item.TeacherIDItem = School.TeacherIDItem[i];
			item.TeacherPwdItem = School.TeacherPwdItem[i];
			item.TeacherClassItem = School.TeacherClassItem[i];
			list.add(item);
		}
	}
	
	/**
	 * Orders `list` by `TeacherTT` ascending by swapping slot i with every later j whose key is
	 * not greater; e.g. keys B,A,C become A,B,C after i=0 swaps with j=1.
	 */
	public void srotArray(){
			for (int i = 0; i < list.size(); i++) {
				for (int j = i; j < list.size(); j++) {
					if(list.get(i).TeacherTT.compareTo(list.get(j).TeacherTT)>=0){
						ItemTeacher t = list.get(i);
						list.set(i,list.get(j));
						list.set(j,t);
					}
				}
			}
	
	}
	
	// 取首字的拼音首字母（大写）
	public static String cn2FirstSpell(String chinese) {  
	    StringBuffer pybf = new StringBuffer();  
	    // Only the first character is used, and an empty string throws
	    // `StringIndexOutOfBoundsException` here.
	    char arr = chinese.charAt(0);  
	    HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
	    defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
	    defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
	  
	    // Characters above 128 go through the pinyin lookup; the first letter of the first reading
	    // is taken, so a character with several readings uses the first one.
	    if (arr > 128) {  
	        try {  
	            String[] temp = PinyinHelper  
	                    .toHanyuPinyinStringArray(arr, defaultFormat);  
	            // A null result means the character has no pinyin reading, and nothing is
	            // appended.
	            if (temp != null) {  
	                pybf.append(temp[0].charAt(0));  
	            }  
	        } catch (BadHanyuPinyinOutputFormatCombination e) {  
	            e.printStackTrace();  
	        }  
	    } else {  
	        pybf.append(arr);  
	    }  
	    // `\W` strips anything outside letters, digits and underscore, so "张" gives "z" then "Z",
	    // "3" stays "3", and "#" gives "".
	    return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();  
	}  

	/**
	 * One list row; every field defaults to "" so a row never starts with null text.
	 */
	class ItemTeacher {
		String TeacherTT = "";
		String TeacherName = "";
		String TeacherIDItem= "";
		String TeacherPwdItem= "";
		String TeacherClassItem= "";
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; the requests are handed this
	 * handler.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int b = msg.getData().getInt("msg");
			switch (b) {
		
			// Each handled case dismisses the progress dialog first; other codes leave it showing,
			// since it cannot be cancelled.
			case 12:// 进入老师信息页
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				intent = new Intent(MTeacherActivity.this,
						MteacherInfoActivity.class);
				startActivity(intent);
				// Finishing here removes the list from the back stack once the info screen opens.
				finish();
				break;
			case 99:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				School.showToast(context,
						getString(R.string.plscnint));
				break;
			case 100:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				School.showalertdilog(context,getString(R.string.warning)
						, getString(R.string.cnerror),
						getString(R.string.dok));
				break;
			default:
				break;
			}
		}

	};

	public void teacherAddClick(View v) {
		View view1 = inflater.inflate(R.layout.mstusmall_dialog, null);
		final EditText nameText = (EditText) view1.findViewById(R.id.editText1);

		dialogTwo = new AlertDialog.Builder(context).setView(view1).show();
		Button done = (Button) view1.findViewById(R.id.dialog_Button_done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nameText.getText().toString().trim().length() > 0) {
					// Clears the class state and both IDs so values from an earlier row selection
					// are not left in `School`.
					School.ClassState = null;
					School.TeacherName = nameText.getText().toString().trim();
					School.TeacherID = "";
					School.TID = "";
					dialog = ProgressDialog.show(context,
							getString(R.string.loading), getString(R.string.wait));
					// The user cannot close this; only codes 12, 99 or 100 reaching the handler
					// do.
					dialog.setCancelable(false);
					API_GetFClass = new API_GetFClass(handler, context, false);
					API_GetFClass.start();
				} else {
					School.showalertdilog(context,getString(R.string.warning), getString(R.string.teachernamenot),
							getString(R.string.dok));
				}
			}
		});

	}

	class MyAdappter extends BaseAdapter {
		private ArrayList<ItemTeacher> arrayadappter;
		private Context mct;

		public MyAdappter(Context context, ArrayList<ItemTeacher> array) {
			arrayadappter = array;
			mct = context;
		}

		@Override
		public int getCount() {
			return arrayadappter.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the `ItemTeacher`.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class Holder {
			public TextView nameTextViews;
			public TextView idTextViews;
			public TextView passwordTextViews;
			public TextView classesTextViews;
			LinearLayout mRelativeLayout;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int tpi = position;
			Holder holder = null;
			// A recycled row reuses the holder stored in its tag instead of calling `findViewById`
			// again.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mteacher_item, null);
				holder.mRelativeLayout = (LinearLayout) convertView
						.findViewById(R.id.pase_item_layout);
				holder.nameTextViews = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.idTextViews = (TextView) convertView
						.findViewById(R.id.item_id);
				holder.passwordTextViews = (TextView) convertView
						.findViewById(R.id.item_password);
				holder.classesTextViews = (TextView) convertView
						.findViewById(R.id.item_classes);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			holder.nameTextViews.setText(arrayadappter.get(position).TeacherName);
			holder.idTextViews.setText(arrayadappter.get(position).TeacherIDItem);
			holder.passwordTextViews
					.setText(arrayadappter.get(position).TeacherPwdItem);
			holder.classesTextViews
					.setText(arrayadappter.get(position).TeacherClassItem + "");

			// The listener is set on every bind so a recycled row acts on its current position.
			holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					School.tpslt = tpi;
					dialog = ProgressDialog.show(context,
							getString(R.string.loading), getString(R.string.wait));
					dialog.setCancelable(false);
					// Reads the `School` arrays by row index, which matches the adapter only while
					// `list` keeps the arrays' order; `TIDItem` must be at least as long as the
					// names array.
					School.TeacherName = School.TeacherNameItem[tpi];
					School.TeacherID = School.TeacherIDItem[tpi];
					School.TID = School.TIDItem[tpi];
					API_GetMTeacherInfo = new API_GetMTeacherInfo(
							handler, context);
					API_GetMTeacherInfo.start();

				}

			});
			return convertView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
			back();
			break;

		default:
			break;
		}
		// Returning true for Back consumes it, so the default finish does not also run after
		// `back()`; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void clickback(View v) {
		back();
	}

	/**
	 * Opens the main menu and finishes this screen, used by both the Back key and the back button.
	 */
	void back() {
		intent = new Intent(MTeacherActivity.this,
				PMainMenuActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with `onEndSession` in `onStop`, so the session spans the visible lifetime.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}
}
