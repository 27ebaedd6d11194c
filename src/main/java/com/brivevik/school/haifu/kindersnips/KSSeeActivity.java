/*
 * Shows a list of arrival and health rows in one of three layouts, chosen by the "Category" extra:
 * 12 shows each student for one day, 13 shows per-student counts for one month, and 14 shows one
 * row per Date entry. The date picker, the switch button and row clicks start API threads, which
 * report back through mHandler with an int "msg" in the message bundle. The handler dismisses the
 * shared progress dialog, then either redraws the list or reopens this screen in the other layout.
 * The rows are read from School.studendArray on the application object, which the adapter only
 * reads. mtimes holds the current year, month and day strings and is shared by the picker, the
 * switch button and the restart intent.
 */
package com.brivevik.school.haifu.kindersnips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.MainMenuActivity;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KSSeeActivity extends Activity {
	Context context;
	LayoutInflater inflater;
	Dialog dialog;
	/**
	 * Application object, cast from getApplicationContext; its studendArray is the only data
	 * source for the list rows.
	 */
	School School;
	String ClassName = "";
	String ClassIDItem;
	/**
	 * Layout selector taken from the "Category" extra, defaulting to 1 when absent; only 12, 13
	 * and 14 set up labels, fill rows or handle back.
	 */
	int style;
	ListView mclass_list;
	MStudenterAdapter adapter;
	TextView mclass_tt, kssee_people;
	Button TextView_change, TextView_Start;
	API_GetKSStudentStatusByParent API_GetKSStudentStatusByParent;
	API_GetKSStudentStatusInfoByDay API_GetKSStudentStatusInfoByDay;
	API_GetKSStudentStatusInfoByMonth API_GetKSStudentStatusInfoByMonth;
	API_GetKSClass API_GetKSClass;

	/**
	 * Not cancelable, so the back key cannot hide it; it stays until a mHandler case dismisses it,
	 * and onDateSet checks whether it is showing before starting a request.
	 */
	public void ShowWaitDialog() {
		dialog = ProgressDialog.show(context, getString(R.string.loading),
				getString(R.string.wait));
		dialog.setCancelable(false);
	}

	AlertDialog.Builder alertDialog; // 建立選擇對話盒
	/**
	 * 0 makes the picker work on a full year-month-day date, 1 on year and month only; onCreate
	 * sets it from style.
	 */
	int dateslt;
	String datestr, monthstr, yearstr;

	/**
	 * The button's listener is empty; pressing it only closes the dialog, which AlertDialog does
	 * by default.
	 */
	void showalertdilog(Context context, String title, String msg, String button) {
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton(button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		School = (School) getApplicationContext();
		style = getIntent().getIntExtra("Category", 1);

		ClassName = this.getIntent().getStringExtra("ClassName");
		// Precondition: style 12 reads mtimes[0] to mtimes[2] below and styles 13 and 14 read
		// mtimes[0] and mtimes[1], so the caller must pass an array at least that long.
		mtimes = this.getIntent().getStringArrayExtra("times");
		ClassIDItem = this.getIntent().getStringExtra("ClassID");

		setContentView(R.layout.kssee);
		inflater = LayoutInflater.from(context);

		mclass_list = (ListView) findViewById(R.id.kssee_list);
		mclass_tt = (TextView) findViewById(R.id.kssee_tt);
		kssee_people = (TextView) findViewById(R.id.kssee_people);
		TextView_change = (Button) findViewById(R.id.kssee_change_other);
		TextView_Start = (Button) findViewById(R.id.kssee_setday);

		kssee_people.setText(getIntent().getStringExtra("daytext"));

		// Style 14 hides the switch button, so clickchange is reached only from 12 and 13; like
		// 13, its date label shows only year and month.
		if (style == 14) {
			dateslt = 1;
			TextView_change.setVisibility(View.INVISIBLE);
			TextView_Start.setText(mtimes[0] + "-" + mtimes[1]);
			((TextView) findViewById(R.id.kssee_tt1))
					.setText(R.string.ks_see_tt2);
			((TextView) findViewById(R.id.kssee_tt2))
					.setText(R.string.ks_see_tt3);
			((TextView) findViewById(R.id.kssee_tt3))
					.setText(R.string.ks_see_tt4);
			mclass_tt.setText(R.string.kssee_tt);
		} else if (style == 12) {
			dateslt = 0;
			TextView_change.setText(getString(R.string.kssee_month));
			TextView_Start
					.setText(mtimes[0] + "-" + mtimes[1] + "-" + mtimes[2]);
			((TextView) findViewById(R.id.kssee_tt1))
					.setText(R.string.ks_see_tt1);
			((TextView) findViewById(R.id.kssee_tt2))
					.setText(R.string.ks_see_tt3);
			((TextView) findViewById(R.id.kssee_tt3))
					.setText(R.string.ks_see_tt4);
			mclass_tt.setText(R.string.kssee_tt_day);
		} else if (style == 13) {
			dateslt = 1;
			TextView_change.setText(getString(R.string.kssee_day));
			TextView_Start.setText(mtimes[0] + "-" + mtimes[1]);
			((TextView) findViewById(R.id.kssee_tt1))
					.setText(R.string.ks_see_tt1);
			((TextView) findViewById(R.id.kssee_tt2))
					.setText(R.string.ks_see_tt5);
			((TextView) findViewById(R.id.kssee_tt3))
					.setText(R.string.ks_see_tt6);
			mclass_tt.setText(R.string.kssee_tt_month);
		}
		adapter = new MStudenterAdapter();
		mclass_list.setAdapter(adapter);

	}

	/**
	 * Only updates the header text and asks the list to redraw; rows come from
	 * School.studendArray, so new data appears only if that array changed before this runs.
	 */
	public void setList(String time) {
		kssee_people.setText(time);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 必須使用 onStartSession 紀錄使用 , 第一參數必須為 Activity
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 必須使用 onEndSession
		FlurryAgent.onEndSession(this);
	}

	public void onSetDay(View v) {
		showDialog(0);
	}

	/**
	 * Set by clickchange and never cleared in this class; while true, a 41 or 42 reply reopens
	 * this screen instead of refreshing the list.
	 */
	boolean isChange = false;

	/**
	 * Switches layout: from the day view (12) it requests the month in mtimes, from the month view
	 * (13) it requests the day in mtimes, and mHandler reopens the activity when the reply
	 * arrives. When mtimes is null, today's yyyy-MM-dd text is split on "-" into year, month and
	 * day strings.
	 */
	public void clickchange(View v) {
		isChange = true;

		if (mtimes == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String mdatestr = sdf.format(new Date());
			mtimes = mdatestr.split("-");
		}
		dialog = ProgressDialog.show(context, getString(R.string.loading),
				getString(R.string.wait));
		dialog.setCancelable(false);
		dialog.show();
		if (style == 12) {
			API_GetKSStudentStatusInfoByMonth = new API_GetKSStudentStatusInfoByMonth(
					mHandler, context, ClassIDItem, mtimes[0], mtimes[1]);
			API_GetKSStudentStatusInfoByMonth.start();
		} else if (style == 13) {
			API_GetKSStudentStatusInfoByDay = new API_GetKSStudentStatusInfoByDay(
					mHandler, context, ClassIDItem, mtimes[0] + "-" + mtimes[1]
							+ "-" + mtimes[2]);
			API_GetKSStudentStatusInfoByDay.start();
		}

	}

	/**
	 * times is the picker's start date, parsed from the button label; mtimes is the date used for
	 * requests and passed on when the screen restarts.
	 */
	String times[], mtimes[];

	/**
	 * Activity.showDialog caches dialogs by id, so this runs only the first time id 0 is shown;
	 * later calls reopen the same picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		times = null;
		switch (dateslt) {
		case 0:
			// An empty label falls back to today's date in yyyy-MM-dd form.
			if (TextView_Start.getText().equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String datestr = sdf.format(new Date());
				times = datestr.split("-");
			} else {
				// Here the label holds year-month-day, so the split yields three parts, e.g. a
				// label ending "-03-05" gives month "03" and day "05".
				times = TextView_Start.getText().toString().split("-");

			}

			yearstr = times[0];
			monthstr = times[1];
			datestr = times[2];
			break;
		case 1:
			if (TextView_Start.getText().equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String datestr = sdf.format(new Date());
				times = datestr.split("-");
			} else {
				// month-only text: pad with day 1 for the picker
				times = (TextView_Start.getText().toString() + "-1").split("-");
			}

			yearstr = times[0];
			monthstr = times[1];
			// Placeholder only; onDateSet overwrites datestr before it is written into mtimes.
			datestr = "0";
			break;
		}

		// Picker months are zero-based, so the parsed month is lowered by one: "03" becomes index
		// 2, and onDateSet adds the one back.
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Years before 2013 only show a toast; nothing is stored or requested.
						if (year < 2013) {
							School.showToast(context,
									getString(R.string.outofyear));
						} else {
							yearstr = year + "";
							switch (dateslt) {
							case 0:
								// Month and day are zero-padded to two digits: index 2 gives "03",
								// day 5 gives "05", day 12 stays "12". Both cases compute the same
								// values; they differ only in what is written to the label below.
								if ((monthOfYear + 1) >= 10) {
									monthstr = (monthOfYear + 1) + "";
								} else {
									monthstr = "0" + (monthOfYear + 1);
								}
								if (dayOfMonth >= 10) {
									datestr = dayOfMonth + "";
								} else {
									datestr = "0" + dayOfMonth;
								}
								break;
							case 1:
								if ((monthOfYear + 1) >= 10) {
									monthstr = (monthOfYear + 1) + "";
								} else {
									monthstr = "0" + (monthOfYear + 1);
								}
								if (dayOfMonth >= 10) {
									datestr = dayOfMonth + "";
								} else {
									datestr = "0" + dayOfMonth;
								}

								break;
							}
							System.out.println("打印1次");
							// A showing progress dialog means a request is still pending, so a
							// repeated callback starts no second request.
							if (dialog != null && dialog.isShowing()) {
							} else {
								ShowWaitDialog();
								switch (dateslt) {
								case 0:
									// mtimes is written in place, so it must already hold three
									// slots; dateslt is 0 only for style 12, which reloads the
									// chosen day.
									mtimes[0] = yearstr + "";
									mtimes[1] = monthstr + "";
									mtimes[2] = datestr + "";
									TextView_Start.setText(yearstr + "-"
											+ monthstr + "-" + datestr);
									if (style == 12) {
										API_GetKSStudentStatusInfoByDay = new API_GetKSStudentStatusInfoByDay(
												mHandler, context,
												ClassIDItem, mtimes[0] + "-"
														+ mtimes[1] + "-"
														+ mtimes[2]);
										API_GetKSStudentStatusInfoByDay.start();
									} else if (style == 13) {
										API_GetKSStudentStatusInfoByMonth = new API_GetKSStudentStatusInfoByMonth(
												mHandler, context,
												ClassIDItem, mtimes[0],
												mtimes[1]);
										API_GetKSStudentStatusInfoByMonth
												.start();
									}
									break;
								// Reached by styles 13 and 14; the label drops the day, 13 reloads
								// the month, and 14 takes the else branch with year and month.
								case 1:
									mtimes[0] = yearstr + "";
									mtimes[1] = monthstr + "";
									mtimes[2] = datestr + "";
									TextView_Start.setText(yearstr + "-"
											+ monthstr);
									if (style == 12) {
										API_GetKSStudentStatusInfoByDay = new API_GetKSStudentStatusInfoByDay(
												mHandler, context,
												ClassIDItem, mtimes[0] + "-"
														+ mtimes[1] + "-"
														+ mtimes[2]);
										API_GetKSStudentStatusInfoByDay.start();
									} else if (style == 13) {
										API_GetKSStudentStatusInfoByMonth = new API_GetKSStudentStatusInfoByMonth(
												mHandler, context,
												ClassIDItem, mtimes[0],
												mtimes[1]);
										API_GetKSStudentStatusInfoByMonth
												.start();
									} else {
										API_GetKSStudentStatusByParent = new API_GetKSStudentStatusByParent(
												mHandler, context, mtimes[0],
												mtimes[1]);
										API_GetKSStudentStatusByParent.start();
									}
									break;

								}

							}
						}
					}
				}, Integer.valueOf(times[0]).intValue(), Integer
						.valueOf(times[1]).intValue() - 1, Integer.valueOf(
						times[2]).intValue());
		return dateDialog;
	}

	/**
	 * Row count and row data come straight from School.studendArray at redraw time.
	 */
	public class MStudenterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return School.studendArray.size();
		}

		@Override
		public Object getItem(int position) {
			return School.studendArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Item item;
			final int tpi = position;
			// The holder is built once per inflated row and kept as its tag; recycled rows reuse
			// it, so any field not set below keeps the previous row's value.
			if (convertView == null) {
				item = new Item();
				convertView = inflater.inflate(R.layout.kssee_item, null);
				convertView.setTag(item);

				item.textInfo1 = (TextView) convertView
						.findViewById(R.id.textInfo_name);
				item.textInfo2 = (TextView) convertView
						.findViewById(R.id.textInfo_1);
				item.imginfo2 = (ImageView) convertView
						.findViewById(R.id.textInfo_1_image);
				item.textInfo3 = (TextView) convertView
						.findViewById(R.id.textInfo_2);
				item.onclick = convertView
						.findViewById(R.id.kssee_onclick);
			} else {
				item = (Item) convertView.getTag();
			}

			switch (style) {
			case 12:

				item.textInfo1
						.setText(School.studendArray.get(tpi).StudentName);

				item.textInfo2.setText("");
				if (School.studendArray.get(tpi).ComeTime) {
					item.imginfo2.setImageResource(R.drawable.tick1);
				} else {
					item.imginfo2.setImageResource(R.drawable.tick2);
				}
				// HealthStatus 0 to 3 picks the colour and label; any other value leaves the
				// recycled row's previous text and colour.
				switch (School.studendArray.get(tpi).HealthStatus) {
				case 0:
					item.textInfo3.setTextColor(Color.BLACK);
					item.textInfo3.setText("-");
					break;
				case 1:
					item.textInfo3.setTextColor(Color.rgb(0, 171, 123));
					item.textInfo3.setText(getString(R.string.ks_state_1));
					break;
				case 2:
					item.textInfo3.setTextColor(Color.rgb(249, 164, 26));
					item.textInfo3.setText(getString(R.string.ks_state_2));
					break;
				case 3:
					item.textInfo3.setTextColor(Color.rgb(204, 58, 173));
					item.textInfo3.setText(getString(R.string.ks_state_3));
					break;
				}
				break;
			case 13:
				item.textInfo1
						.setText(School.studendArray.get(tpi).StudentName);
				// The month layout shows ComeDay and HealthStatus1Count as plain numbers; the
				// image is not touched in this case.
				item.textInfo2.setText(School.studendArray.get(tpi).ComeDay
						+ "");
				item.textInfo3.setText(School.studendArray.get(tpi).HealthStatus1Count
						+ "");
				break;
			case 14:
				item.textInfo1.setText(School.studendArray.get(tpi).Date);
				item.textInfo2.setText("");
				if (School.studendArray.get(tpi).ComeTime) {
					item.imginfo2.setImageResource(R.drawable.tick1);
				} else {
					item.imginfo2.setImageResource(R.drawable.tick2);
				}
				switch (School.studendArray.get(tpi).HealthStatus) {
				case 0:
					item.textInfo3.setTextColor(Color.BLACK);
					item.textInfo3.setText("-");
					break;
				case 1:
					item.textInfo3.setTextColor(Color.rgb(0, 171, 123));
					item.textInfo3.setText(getString(R.string.ks_state_1));
					break;
				case 2:
					item.textInfo3.setTextColor(Color.rgb(249, 164, 26));
					item.textInfo3.setText(getString(R.string.ks_state_2));
					break;
				case 3:
					item.textInfo3.setTextColor(Color.rgb(204, 58, 173));
					item.textInfo3.setText(getString(R.string.ks_state_3));
					break;
				}
				break;
			}

			// A new listener is set on each bind; tpi is captured so a click acts on this row's
			// entry.
			item.onclick.setClickable(true);
			item.onclick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (style) {
					case 12:
						Intent intent = new Intent(KSSeeActivity.this,
								KSProfileActivity.class);
						intent.putExtra("style", style);
						intent.putExtra("StudentName",
								School.studendArray.get(tpi).StudentName);
						intent.putExtra("StudentImg",
								School.studendArray.get(tpi).StudentImg);
						intent.putExtra("ComeTime",
								School.studendArray.get(tpi).ComeDay);
						intent.putExtra("LeaveTime",
								School.studendArray.get(tpi).LeaveDay);
						intent.putExtra("HealthStatus",
								School.studendArray.get(tpi).HealthStatus);
						intent.putExtra("Remark",
								School.studendArray.get(tpi).Remark);
						startActivity(intent);
						break;
					case 13:
						// Month counts get a space and a unit string appended, e.g. ComeDay 5
						// becomes "5 " followed by kssign_day_text.
						String day = " " + getString(R.string.kssign_day_text);
						Intent intent2 = new Intent(KSSeeActivity.this,
								KSProfileActivity.class);
						intent2.putExtra("style", style);
						intent2.putExtra("StudentName",
								School.studendArray.get(tpi).StudentName);
						intent2.putExtra("StudentImg",
								School.studendArray.get(tpi).StudentImg);
						intent2.putExtra("ComeTime",
								School.studendArray.get(tpi).ComeDay + day);
						intent2.putExtra("LeaveTime",
								School.studendArray.get(tpi).LeaveDay + day);
						intent2.putExtra("HealthStatus1Count",
								School.studendArray.get(tpi).HealthStatus1Count
										+ day);
						intent2.putExtra("HealthStatus2Count",
								School.studendArray.get(tpi).HealthStatus2Count
										+ day);
						intent2.putExtra("HealthStatus3Count",
								School.studendArray.get(tpi).HealthStatus3Count
										+ day);
						startActivity(intent2);
						break;
					case 14:
						// Per-date rows fetch details by StudentID, and mHandler case 50 opens the
						// profile; no progress dialog is shown for this request.
						API_GetKSStudentStatusInfo API_GetKSStudentStatusInfo = new API_GetKSStudentStatusInfo(
								mHandler, context,
								School.studendArray.get(tpi).StudentID + "");
						API_GetKSStudentStatusInfo.start();
						break;
					}

				}
			});

			return convertView;
		}

	}

	public class Item {
		TextView textInfo1, textInfo2, textInfo3;
		ImageView imginfo2;
		View onclick;
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; most cases
	 * first dismiss whatever progress dialog is current.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.getData().getInt("msg")) {
			// 41 and 42 differ only in the Category they reopen with: 41 reopens as day layout 12,
			// 42 as month layout 13; both pass mtimes, the class and the reply's "daytext" on.
			case 41:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isChange) {
					Intent intent6 = new Intent(KSSeeActivity.this,
							KSSeeActivity.class);
					intent6.putExtra("Category", 12);
					intent6.putExtra("times", mtimes);
					intent6.putExtra("ClassName", ClassName);
					intent6.putExtra("ClassID", ClassIDItem);
					intent6.putExtra("daytext", msg.getData().getString("daytext"));
					startActivity(intent6);
					// Finishing this instance keeps a single copy of the screen on the back stack.
					finish();

				} else {
					setList(msg.getData().getString("daytext"));
				}

				break;

			case 42:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (isChange) {
					Intent intent6 = new Intent(KSSeeActivity.this,
							KSSeeActivity.class);
					intent6.putExtra("Category", 13);
					intent6.putExtra("times", mtimes);
					intent6.putExtra("ClassName", ClassName);
					intent6.putExtra("ClassID", ClassIDItem);
					intent6.putExtra("daytext", msg.getData().getString("daytext"));
					startActivity(intent6);
					finish();

				} else {
					setList(msg.getData().getString("daytext"));
				}

				break;
			case 40:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				setList(msg.getData().getString("daytext"));
				break;
			// 100 shows a warning alert with the error text, while 99 shows only a short toast.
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
			// 26 leaves for the class screen through back().
			case 26:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				back();
				break;
			// 50 opens the profile from the bundle values; no dialog needs dismissing on this path
			// because the row click showed none.
			case 50:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent9 = new Intent(KSSeeActivity.this,
						KSProfileActivity.class);
				intent9.putExtra("style", style);
				intent9.putExtra("StudentName", msg.getData()
						.getString("StudentName"));
				intent9.putExtra("StudentImg", msg.getData()
						.getString("StudentImg"));
				intent9.putExtra("ComeTime", msg.getData().getString("ComeTime"));
				intent9.putExtra("LeaveTime", msg.getData().getString("LeaveTime"));
				intent9.putExtra("HealthStatus", msg.getData().getInt("HealthStatus"));
				intent9.putExtra("Remark", msg.getData().getString("Remark"));
				startActivity(intent9);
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
	 * Back is always consumed and passed to clickback, so the default finish never runs; for
	 * styles other than 12, 13 and 14 the back key does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clickback(null);
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Styles 12 and 13 first load the class list behind a progress dialog and leave later through
	 * mHandler case 26; style 14 goes straight to the main menu.
	 */
	public void clickback(View v) {
		switch (style) {

		case 12:
			dialog = ProgressDialog.show(context, getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetKSClass = new API_GetKSClass(mHandler, context);
			API_GetKSClass.start();
			break;
		case 13:
			dialog = ProgressDialog.show(context, getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetKSClass = new API_GetKSClass(mHandler, context);
			API_GetKSClass.start();
			break;
		case 14:
			Intent intent7 = new Intent(KSSeeActivity.this,
					MainMenuActivity.class);
			startActivity(intent7);
			finish();
			break;
		}
	}

	/**
	 * Opens the class screen with style under the "Manange" extra and finishes this one.
	 */
	void back() {
		Intent intent = new Intent(KSSeeActivity.this, KSClassActivity.class);
		intent.putExtra("Manange", style);
		startActivity(intent);
		finish();
	}
}
