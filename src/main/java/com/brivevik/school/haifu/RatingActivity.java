/*
 * Collects a score for every student on each skill, one skill per step, and uploads all scores.
 * Steps are indexed by slt from 0 to count-1, and each step is tied to a skill row id. reflash
 * reads that row's stored rating string into starrate, and initView rebuilds the student list from
 * it. The list is sorted by first letter, with a MyRatingBar per row, an A–Z index column and a
 * floating letter popup. Before any step change, back or publish, ratepass turns the bars back
 * into a string, and the code only writes it to RSkillDBHelper when every student has a score.
 * Connect_Publish then joins the stored ratings of all subjects and skills into one delimited
 * string and hands it to API_UploadRating, whose result comes back through handler.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class RatingActivity extends Activity {
	Context context;
	Intent intent;
	School School;
	Cursor cursor;
	LayoutInflater inflater;
	ContentValues values;

	LinearLayout LinearLayout_Main;
	TextView TextView_Step;
	TextView TextView_Header;
	TextView TextView_Subject;
	TextView TextView_Skill;
	Button Button_Publish;
	Button Button_stepnext;
	Button Button_stepbcak;

	/**
	 * Rows of [index letter, display name, original student index as text], sorted by letter, so
	 * row order differs from nameArray/idArray order and column 2 maps back.
	 */
	private String[][] list = null;
	/**
	 * Letters of the index column; "#" collects names whose first letter is not A–Z. A position in
	 * this array is the id passed to onChangeList and handler1.
	 */
	private String[] words = new String[] { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	Dialog dialog;
	/**
	 * Number of steps, taken from vcSubject; slt indexes vcSubject, vcSkill and vcSkillID in
	 * parallel, so they must have matching sizes.
	 */
	int count;
	private ListView listData;
	private ListView listRight;
	private MyAdappter adappter;
	private RightAdapter rightAdapter;
	/**
	 * Set only when scrolling enters state 2 (fling) and cleared at state 0 (idle); touch
	 * scrolling keeps the previous value.
	 */
	private boolean isListenerScroll;

	public String[] nameArray;
	public String[] idArray;

	API_UploadRating API_UploadRating;

	private String str;
	private String subjectstr;
	private String skillstr;

	Vector vcid;
	Vector vcrate;
	/**
	 * Scores indexed by original student position; 0 means no score was stored for that student.
	 */
	int[] starrate;
	String tpstr;
	String[] tpstr1;
	String updatestr;

	int slt;

	String id;

	private TextView popupTextView;
	WindowManager windowManager;
	WindowManager.LayoutParams lp;
	View textEntryView;
	/**
	 * Screen height and width are read once; viewHeight is the measured list height used to size
	 * index cells.
	 */
	private int h = 0;
	private int viewHeight = 0;
	private int w = 0;

	/**
	 * Never reset, so only the first pre-draw after the first initView records viewHeight.
	 */
	private boolean hasMeasured = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School = (School) this.getApplicationContext();

		setContentView(R.layout.rating);

		slt = 0;
		count = School.vcSubject.size();
		// Copied in parallel so index i names the same student in both arrays, which list[i][2]
		// and ratepass rely on.
		nameArray = new String[School.StudentName.length];
		idArray = new String[School.StudentName.length];
		for (int i = 0; i < nameArray.length; i++) {
			nameArray[i] = School.StudentName[i];
			idArray[i] = School.StudentID[i];
		}

		TextView_Step = (TextView) findViewById(R.id.rating_TextView_step);
		TextView_Header = (TextView) findViewById(R.id.rating_TextView_header);
		TextView_Header.setText(School.HeaderName);
		TextView_Subject = (TextView) findViewById(R.id.rating_TextView_subject);
		TextView_Skill = (TextView) findViewById(R.id.rating_TextView_skill);
		Button_stepbcak = (Button) findViewById(R.id.rating_Button_back);
		Button_stepnext = (Button) findViewById(R.id.rating_Button_next);
		Button_Publish = (Button) findViewById(R.id.rating_Button_publish);

		h = this.getWindowManager().getDefaultDisplay().getHeight();
		w = this.getWindowManager().getDefaultDisplay().getWidth();

		listData = (ListView) findViewById(R.id.listData);
		listRight = (ListView) findViewById(R.id.listIndex);

		// Created before the listeners can fire and before reflash, which queries it.
		School.RSkillDBHelper = new RSkillDBHelper(context);
		Button_stepbcak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving a step saves its scores only if ratepass reports every bar set;
				// otherwise a warning is shown and slt stays put.
				if (slt > 0) {
					updatestr = ratepass();
					if (updatestr.equals("")) {
						School.showalertdilog(context,
								getString(R.string.warning),
								getString(R.string.plsrateall),
								getString(R.string.dok));
					} else {
						values = new ContentValues();
						values.put("rating", updatestr);
						School.RSkillDBHelper.update(id, values);
						slt--;
						reflash();
					}
				}
			}
		});

		Button_stepnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the back button: the next step is only reached after the current
				// one is complete and stored.
				if (slt < count - 1) {
					updatestr = ratepass();
					if (updatestr.equals("")) {
						School.showalertdilog(context,
								getString(R.string.warning),
								getString(R.string.plsrateall),
								getString(R.string.dok));
					} else {
						values = new ContentValues();
						values.put("rating", updatestr);
						School.RSkillDBHelper.update(id, values);
						slt++;
						reflash();
					}
				}
			}
		});

		// Draws step 0.
		reflash();
	}

	void reflash() {

		// Skill row id for this step; every later update of the "rating" column targets it.
		id = School.vcSkillID.get(slt).toString();

		vcid = new Vector();
		vcrate = new Vector();
		starrate = new int[idArray.length];

		tpstr = "";
		cursor = School.RSkillDBHelper.querybyid(id);
		cursor.moveToFirst();
		// Keeps column 3 of the last row read, stopping at the end or at the first row with a null
		// column 1 or 2; tpstr stays "" when none qualify.
		while ((!cursor.isAfterLast()) && (cursor.getString(1) != null)
				&& (cursor.getString(2) != null)) {
			tpstr = cursor.getString(3);
			cursor.moveToNext();
		}
		cursor.close();
		// Each piece from School.format is split at its first "=" into a student id and a score.
		tpstr1 = School.format(tpstr, '|');
		for (int i = 0; i < tpstr1.length; i++) {
			vcid.addElement(tpstr1[i].substring(0, tpstr1[i].indexOf("=")));
			vcrate.addElement(tpstr1[i].substring(tpstr1[i].indexOf("=") + 1,
					tpstr1[i].length()));
		}
		// Each student takes the score of the first matching id, and matched pairs are removed so
		// later searches get shorter. Once no pairs remain the loop stops and the rest stay 0.
		// Example: idArray {"a","b","c"} with pairs a=3, c=5 gives starrate {3,0,5}.
		for (int i = 0; i < starrate.length; i++) {
			if (vcid.size() > 0) {
				for (int j = 0; j < vcid.size(); j++) {
					if (idArray[i].equals(vcid.get(j).toString())) {
						starrate[i] = Integer
								.parseInt(vcrate.get(j).toString());
						vcid.removeElementAt(j);
						vcrate.removeElementAt(j);
						break;
					}
				}
			} else {
				break;
			}
		}
		TextView_Subject.setText(getString(R.string.ncstep2text)
				+ School.vcSubject.get(slt).toString());
		TextView_Skill.setText(getString(R.string.ncstep3text)
				+ School.vcSkill.get(slt).toString());
		TextView_Step.setText(getString(R.string.pagel) + (slt + 1) + "/"
				+ count + getString(R.string.pager));
		// Back is hidden on the first step; publish replaces next only on the last step.
		if (slt + 1 > 1) {
			Button_stepbcak.setVisibility(View.VISIBLE);
		} else {
			Button_stepbcak.setVisibility(View.GONE);

		}
		if (slt + 1 < count) {
			Button_stepnext.setVisibility(View.VISIBLE);
			Button_Publish.setVisibility(View.INVISIBLE);
		} else {
			Button_stepnext.setVisibility(View.GONE);
			Button_Publish.setVisibility(View.VISIBLE);
		}
		initView();
	}

	/**
	 * Walks rows in sorted order and appends originalId=score| for each, using list[i][2] to find
	 * the id. Any zero score clears the result and stops, so "" means incomplete; it is also ""
	 * when there are no students. Example: rows for students 2 and 0 scored 8 and 6 give
	 * idArray[2]+"=8|"+idArray[0]+"=6|".
	 */
	String ratepass() {
		String s = "";
		for (int i = 0; i < list.length; i++) {
			if (adappter.startNum[i] == 0) {
				s = "";
				break;
			}
			s = s + idArray[Integer.parseInt(list[i][2])] + "=" + adappter.startNum[i] + "|";
		}
		return s;
	}

	public void initView() {
		initArray();
		adappter = new MyAdappter(this, list);
		// Moves scores from original order into sorted rows: row i gets the score of student
		// list[i][2]. Both arrays have the length of nameArray.
		for (int i = 0; i < starrate.length; i++) {
			adappter.startNum[i] = starrate[Integer.parseInt(list[i][2])];
		}
		listData.setAdapter(adappter);
		listData.setOnScrollListener(scrollListener);
		rightAdapter = new RightAdapter(this, words);
		listRight.setAdapter(rightAdapter);
		listRight.setScrollbarFadingEnabled(false);
		listRight.setOnTouchListener(touchListener);

		// 右侧悬浮的TextView
		if (popupTextView != null) {
			// initView runs on every step, so the previous popup is taken off the window before a
			// new one is added.
			windowManager.removeView(popupTextView);
		}
		popupTextView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_popup_char_hint, null);
		popupTextView.setVisibility(View.INVISIBLE);
		lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.x = (w - 220) / 2;
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(popupTextView, lp);

		// Records the list's height on the first pre-draw and refreshes the index adapter, so its
		// cells get height viewHeight/27. Later listeners do nothing because hasMeasured stays
		// true; returning true lets drawing continue.
		ViewTreeObserver vto = listData.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (hasMeasured == false) {
					viewHeight = listData.getMeasuredHeight();
					listData.getMeasuredWidth();

					hasMeasured = true;
					if (rightAdapter != null)
						rightAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});

	}

	public void initArray() {
		if (nameArray != null) {
			list = new String[nameArray.length][3];
		} else {
			list = new String[0][3];
		}
		for (int i = 0; i < list.length; i++) {
			String key = cn2FirstSpell(nameArray[i]);
			// Only a key made of letters is used as the index letter; empty, null or other keys
			// fall under "#".
			if (key != null && !key.equals("") && key.trim().length() != 0) {
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(key + "").matches()) {
					list[i][0] = key;
				} else {
					list[i][0] = "#";
				}
			} else {
				list[i][0] = "#";
			}
			list[i][1] = nameArray[i];
			list[i][2] = "" + i;
		}
		srotArray();
	}

	/**
	 * Swaps whenever row i's key is >= row j's key, which leaves a smallest key at position i
	 * after each pass, giving ascending order. Rows with equal keys are also swapped, so order
	 * within a letter is not kept. "#" sorts before every letter.
	 */
	public void srotArray() {
		String[] tempString = null;
		for (int i = 0; i < list.length; i++) {
			for (int j = i; j < list.length; j++) {
				if (list[i][0].compareTo(list[j][0]) >= 0) {
					tempString = list[i];
					list[i] = list[j];
					list[j] = tempString;
				}
			}
		}
	}

	/**
	 * Uses only the first character of the name, which must be non-empty because arr[0] is read
	 * directly. Chars above 128 go through pinyin4j and yield the first letter of their first
	 * reading; others are used as they are. Non-word characters are stripped and the result is
	 * upper-cased, so a name starting with a digit gives "1", which initArray turns into "#". A
	 * char with no reading gives "".
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		if (arr[0] > 128) {
			try {
				String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[0],
						defaultFormat);
				if (_t != null) {
					pybf.append(_t[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else {
			pybf.append(arr[0]);
		}
		return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
	}

	/**
	 * Popup updates go through handler1 as message 1 carrying the index position.
	 */
	public void onChangeList(int id) {
		Message msg = new Message();
		msg.what = 1;
		Bundle date = new Bundle();
		date.putInt("id", id);
		msg.setData(date);
		handler1.sendMessage(msg);
	}

	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int id = msg.getData().getInt("id");
				// Out-of-range positions leave the text unchanged, but closing is still scheduled.
				if (id < words.length && id >= 0) {
					popupTextView.setText(words[id] + "");
					popupTextView.setVisibility(View.VISIBLE);
				}
				// isCanClose is true only after the finger lifts from the index, so the popup
				// hides one second after release and stays while pressed.
				if (isCanClose) {
					handler1.postDelayed(closePopup, 1000);
				}
				break;

			default:
				break;
			}
		}
	};
	private boolean isCanClose;

	private Runnable closePopup = new Runnable() {
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
	};

	
	/* <-- onScrollListener --> */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == 2) {
				isListenerScroll = true;
			} else if (scrollState == 0) {
				isListenerScroll = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// During a fling, highlights the index letter that matches the first visible row's
			// key.
			if (isListenerScroll) {
				String word = list[firstVisibleItem][0];
				for (int i = 0; i < words.length; i++) {
					if (words[i].equals(word)) {
						if (rightAdapter != null) {
							rightAdapter.selectId = i;
							rightAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.listIndex) {
				// Height of one index cell, using integer division of viewHeight by 27. Example:
				// viewHeight 540 gives 20, so a touch at y=130 gives id 6, the letter "F".
				float perWidth = viewHeight / words.length;

				int id = (int) (event.getY() / perWidth);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isCanClose = false;
					listRight.setBackgroundColor(Color
							.argb(0xff, 0x90, 0x90, 0x90));
					rightAdapter.textColor = Color.WHITE;
					rightAdapter.bgColor = Color.argb(0xff, 0x90, 0x90, 0x90);
					break;

				case MotionEvent.ACTION_UP:
					isCanClose = true;
					listRight.setBackgroundColor(Color.WHITE);
					rightAdapter.textColor = Color.BLACK;
					rightAdapter.bgColor = Color.WHITE;
					break;
				}

				// Jumps the list to the first row filed under the touched letter; letters with no
				// rows leave the list where it is.
				if (id >= 0 && id < words.length) {
					rightAdapter.selectId = id;
					Integer p = (Integer) adappter.alphaIndexer.get(words[id]);
					if (p != null) {
						listData.setSelection(p);
					}
				}
				rightAdapter.notifyDataSetChanged();
				onChangeList(id);
			}

			// Returning false leaves the touch to the ListView as well.
			return false;
		}
	};

	class RightAdapter extends BaseAdapter {
		private Context context;
		private String[] datas;
		private LayoutInflater inflater;

		public int textColor = Color.BLACK;
		public int bgColor = Color.WHITE;

		/**
		 * Position drawn with the highlight colour; set by touches on the index and by fling
		 * scrolling.
		 */
		public int selectId = 0;

		public RightAdapter(Context context, String[] datas) {
			super();
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_select_right_item,
						null);
				textView = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}

			if (selectId == position) {// 选中
				convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
				textView.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(bgColor);
				textView.setTextColor(textColor);
			}
			// Cell height is viewHeight/27; before the pre-draw measurement viewHeight is 0, so
			// cells have no height until the refresh.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,viewHeight/words.length);
			textView.setTextSize(10);
			textView.setLayoutParams(params);
			String word = datas[position];
			textView.setText(word);

			return convertView;
		}
	}

	class MyAdappter extends BaseAdapter {
		private Context context;
		private String[][] datas;
		private LayoutInflater inflater;
		/**
		 * Built from sorted rows: a key is recorded at the first row where it differs from the
		 * previous row, which works only because rows with equal keys are next to each other.
		 */
		private HashMap<String, Integer> alphaIndexer;// 存放每个第一次出现时候的position
		/**
		 * Score per sorted row, 0 when unset; read by ratepass and filled from starrate in
		 * initView.
		 */
		private int[] startNum;

		public MyAdappter(Context context, String[][] datas) {
			super();
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();

			for (int i = 0; i < datas.length; i++) {
				String key = datas[i][0];// Sorted 按ABCDE排序始终会用
				if (!key.equals(i - 1 >= 0 ? datas[i - 1][0] : "")) {// 上一个ID和自身ID不同
					alphaIndexer.put(datas[i][0], i);// 字母的第一个出现位置
				}
			}

			startNum = new int[datas.length];
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			Button alpha;
			MyRatingBar bar;
			TextView name;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.start_select_list_item_layout,
						null);
				holder = new ViewHolder();
				holder.alpha = (Button) convertView.findViewById(R.id.button1);
				holder.bar = (MyRatingBar) convertView.findViewById(R.id.myRatingBar1);
				holder.name = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String key = datas[position][0];// Sorted 按ABCDE排序始终会用
			String keyPre;
			if (position - 1 >= 0) {
				keyPre = datas[position - 1][0];
			} else {
				keyPre = "";
			}
			if (key.equals(keyPre)) {
				holder.alpha.setVisibility(View.GONE);
			} else {
				holder.alpha.setText(datas[position][0]);
				holder.alpha.setVisibility(View.VISIBLE);
			}
			holder.bar.setCurrSelectNum(startNum[position]);// 必须在设置setOnStartChangeListener前面，否则会使listVIew多次调用onStartChange
			// The tag tells the listener which row a recycled bar currently shows, so the score
			// lands in the right startNum slot.
			holder.bar.setTag(position);
			final TextView textNum = (TextView) convertView.findViewById(R.id.textNum);
			textNum.setText(startNum[position] + "/10");			
			holder.bar
					.setOnStartChangeListener(new MyRatingBar.OnStartChangeListener() {

						@Override
						public void onStartChange(MyRatingBar view) {
							startNum[(Integer) view.getTag()] = view
									.getCurrSeleteNum();
							textNum.setText(view
									.getCurrSeleteNum() + "/10");
						}
					});

			holder.alpha.setFocusable(false);
			holder.alpha.setFocusableInTouchMode(false);

			holder.name.setText(datas[position][1]);

			return convertView;
		}

		/**
		 * Rows are not clickable or selectable as list items.
		 */
		public boolean isEnabled(int position) {
			return false;
		}
	}

	public void Connect_Publish(View v) {
		// Does nothing when HeaderID is empty; a header that queryExits already finds is refused
		// with a warning.
		if (!School.HeaderID.equals("")) {
			if (School.RHeaderDBHelper.queryExits(School.HeaderName,
					School.ClassID, School.HeaderID) > 0) {
				School.showalertdilog(
						context,
						getString(R.string.warning),
						getString(R.string.cstep1)
								+ getString(R.string.alreadyexits),
						getString(R.string.dok));
			} else {
				str = "";
				subjectstr = "";
				skillstr = "";
				boolean pass = true;
				// The current step is saved first so the skill query below sees its latest scores.
				updatestr = ratepass();
				if (updatestr.equals("")) {
					pass = false;
				} else {
					values = new ContentValues();
					values.put("rating", updatestr);
					School.RSkillDBHelper.update(id, values);
					Cursor cursor1, cursor2;
					cursor1 = School.RSubjectDBHelper
							.query(School.ClassID + "_" + School.HeaderID);
					cursor1.moveToFirst();
					while ((!cursor1.isAfterLast())
							&& (cursor1.getString(1) != null)
							&& (cursor1.getString(2) != null)) {
						// For each subject row of ClassID_HeaderID, its skills are read from
						// ClassID_HeaderID_subjectColumn0. A skill with an empty rating blocks
						// publishing.
						subjectstr = "<^>" + cursor1.getString(1) + "<:>";
						cursor2 = School.RSkillDBHelper.query(School.ClassID
								+ "_" + School.HeaderID + "_"
								+cursor1.getString(0));
						skillstr = "";
						cursor2.moveToFirst();
						while ((!cursor2.isAfterLast())
								&& (cursor2.getString(1) != null)
								&& (cursor2.getString(2) != null)) {
							if (cursor2.getString(3) != null
									&& !cursor2.getString(3).equals("")) {
								skillstr = skillstr + cursor2.getString(1)
										+ "<&>" + cursor2.getString(3) + "<#>";
							} else {
								pass = false;
								System.out
										.println(School.ClassID + "_"
												+ School.HeaderID + "_"
												+ cursor1.getString(0));
							}
							cursor2.moveToNext();
						}
						cursor2.close();
						str = str + subjectstr + "<#>" + skillstr;
						cursor1.moveToNext();
					}
					cursor1.close();
					// Example: subject "Math" with skill "Read" rated "s1=8|" gives
					// <^>Math<:><#>Read<&>s1=8<&><#><^> after "|" is replaced and the closing <^>
					// is added.
					str = str.replace("|", "<&>");
					str = str + "<^>";
				}
				if (pass) {
					// The dialog cannot be cancelled, so it stays until handler gets result 1 or
					// 99.
					dialog = ProgressDialog.show(context,
							getString(R.string.loading),
							getString(R.string.wait));
					dialog.setCancelable(false);
					API_UploadRating = new API_UploadRating(handler, context,
							School.HeaderName, str);
					API_UploadRating.start();
				} else {
					School.showalertdilog(context,
							getString(R.string.warning),
							getString(R.string.pleasefitrateitem),
							getString(R.string.dok));
				}
			}
		}
	}

	/* <-- publish写Ｈandler --> */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the int "msg" from the bundle: 1 means the upload succeeded and leads to
			// RModeActivity, 99 shows the connection toast, and other values leave the dialog up.
			switch (msg.getData().getInt("msg")) {
			case 1:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				School.showToast(context,
						getString(R.string.publish) + getString(R.string.succseed));
				intent = new Intent(RatingActivity.this, RModeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 99:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				School.showToast(context, getString(R.string.plscnint));
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// The back key is consumed after back(); other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	/**
	 * Saves the current step only when complete; either way it returns to RCreate1Activity, and
	 * partial scores on this step are not stored.
	 */
	void back() {
		updatestr = ratepass();
		if (updatestr.equals("")) {
			intent = new Intent(this, RCreate1Activity.class);
			startActivity(intent);
			finish();
		} else {
			values = new ContentValues();
			values.put("rating", updatestr);
			School.RSkillDBHelper.update(id, values);
			intent = new Intent(RatingActivity.this, RCreate1Activity.class);
			startActivity(intent);
			finish();
		}
	}

	protected void onStart() {
		super.onStart();
		// Analytics sessions follow the activity's visible period.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The popup was added straight to the WindowManager, not to the layout, so it has to be
		// removed here.
		if (popupTextView != null) {
			windowManager.removeView(popupTextView);
		}
	}
}
