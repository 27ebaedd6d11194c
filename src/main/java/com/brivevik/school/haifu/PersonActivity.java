/*
 * Shows the class's members as a contact list sorted by each name's first letter, with a touchable
 * letter strip on the right and a floating letter hint. initArray builds rows from the student
 * arrays on the shared application object and sorts them, and the list adapter then builds a
 * letter-to-first-row index from that sorted order. Touching the strip uses the index to jump the
 * list, while flinging the list highlights the current letter back in the strip. Avatars load
 * through ImageLoader for visible rows when scrolling settles. The hint view is added to the
 * window manager in onCreate and removed in back(), which returns to ChatActivity.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

import java.util.HashMap;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 班级成员列表
 */
public class PersonActivity extends Activity {

	Context context;
	School School;

	Intent intent;
	API_GetPtoStudent API_GetPtoStudent;
	Dialog dialog;
	int count;

	private ListView listData, listRight;
	MyAdappter adappter;
	/**
	 * Rows filled by initArray and handed to MyAdappter as the same array; columns follow the
	 * comment in initArray.
	 */
	private String[][] list = null;
	/**
	 * Twenty-seven index letters; '#' comes first because it sorts before 'A' in string order, so
	 * the strip order matches the sorted list.
	 */
	private String[] words = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private RightAdapter rightAdapter;
	/**
	 * True only while the list is in the fling state; onScroll then updates the highlighted
	 * letter.
	 */
	private boolean isListenerScroll;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;

	private TextView popupTextView;
	WindowManager windowManager;
	WindowManager.LayoutParams lp;
	private int h = 0;
	/**
	 * Measured height of the contact list, set once in onPreDraw; both the touch-to-letter mapping
	 * and each strip row height divide it by words.length.
	 */
	private int viewHeight = 0;
	private int w = 0;
	private boolean hasMeasured = false;

	private boolean isAllSelect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		School = (School) getApplicationContext();
		setContentView(R.layout.mstudent);

		h = getWindowManager().getDefaultDisplay().getHeight();
		w = getWindowManager().getDefaultDisplay().getWidth();
		popupTextView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_popup_char_hint, null);
		popupTextView.setVisibility(View.INVISIBLE);

		lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Horizontal offset of the hint, e.g. a 720-pixel-wide screen gives (720-220)/2 = 250.
		lp.x = (w-220)/2;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The hint lives in its own window that is neither focusable nor touchable, so touches
		// still reach the activity; it stays attached until back() removes it.
		windowManager.addView(popupTextView, lp);

		initView();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		listData = (ListView) findViewById(R.id.listData);
		listRight = (ListView) findViewById(R.id.listIndex);

		// initArray must run before the adapter is built, since MyAdappter computes its letter
		// index and image URL list from the already sorted rows.
		initArray();
		adappter = new MyAdappter(this, list);
		listData.setAdapter(adappter);
		listData.setOnScrollListener(scrollListener);
		listData.setOnItemClickListener(onItemClickListener);

		rightAdapter = new RightAdapter(this, words);
		listRight.setAdapter(rightAdapter);
		listRight.setScrollbarFadingEnabled(false);
		listRight.setOnTouchListener(touchListener);

		TextView title = (TextView) findViewById(R.id.pclass_TextView_title);
		title.setText(School.ClassName);

		ViewTreeObserver vto = listData.getViewTreeObserver();
		// The list has no height until its first layout, so the first pre-draw records it and
		// redraws the strip so its rows get real heights; returning true lets that draw proceed.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int height = listData.getMeasuredHeight();
					int width = listData.getMeasuredWidth();
					viewHeight = height;
					hasMeasured = true;
					if (rightAdapter != null) {
						rightAdapter.notifyDataSetChanged();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 生成数据
	 */
	public void initArray() {
		if (School.StudentName != null) {
			list = new String[School.StudentName.length][4];// 首字母，姓名，id，头像
		} else {
			// Without names the list has no rows, so the loop below does nothing.
			list = new String[0][3];
		}
		for (int i = 0; i < list.length; i++) {
			// Empty names go under "#"; their id and photo cells stay unset, and cn2FirstSpell is
			// skipped because it reads the first character.
			if (School.StudentName[i].equals("")) {
				list[i][0] = "#";
				list[i][1] = "";
			} else {
				// 其他字符
				String key = cn2FirstSpell(School.StudentName[i]);
				// Only a Latin-letter key is kept; a digit or symbol key, e.g. "3" from a name
				// starting with 3, falls under "#".
				if (key != null && !"".equals(key)
						&& key.trim().length() != 0) {
					String regex = "^[A-Za-z]+$";
					Pattern pattern = Pattern.compile(regex);
					if (pattern.matcher(key + "").matches()) {
						list[i][0] = key;
					} else {
						list[i][0] = "#";
					}
				} else {
					list[i][0] = "#";
				}

				list[i][1] = School.StudentName[i];
				list[i][2] = School.StudentID[i];
				if (School == null | School.smallPhotos[i].equals("")) {
					list[i][3] = "";
				} else {
					list[i][3] = School.smallPhotos[i];
				}
			}
		}

		srotArray();
	}

	/**
	 * 按首字母排序
	 */
	public void srotArray() {
		// Exchange sort on the key column: whenever row j's key is not greater than row i's they
		// swap, so after each outer pass row i holds a smallest remaining key. Keys [C, #, A]
		// become [#, A, C]. Rows with equal keys may change relative order but always end up
		// adjacent, which alphaIndexer relies on.
		for (int i = 0; i < list.length; i++) {
			for (int j = i; j < list.length; j++) {
				if (list[i][0].compareTo(list[j][0]) >= 0) {
					String[] strTemp = list[i];
					list[i] = list[j];
					list[j] = strTemp;
				}
			}
		}
	}

	/**
	 * 返回汉字拼音首字母
	 * 
	 * @param chinese
	 * @return String
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		// Only the first character is used, so the caller must pass a non-empty string.
		char currChar = chinese.charAt(0);
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Characters above 128 are looked up as Chinese and the first letter of the first
		// lowercase, toneless reading is kept, e.g. "王" gives "wang" and then "W"; with no reading
		// the result is empty.
		if (currChar > 128) {
			try {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(
						currChar, defaultFormat);
				if (temp != null) {
					pybf.append(temp[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else {
			pybf.append(currChar);
		}
		// Non-word characters are stripped and the result uppercased, so "a" becomes "A" and a
		// punctuation mark becomes "", which initArray files under "#".
		return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
	}

	/**
	 * 改变弹出
	 * 
	 * @param index
	 */
	public void onChangeList(int index) {
		// The hint update goes through handler1 rather than setting the view directly; the letter
		// index travels in the bundle under "id".
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("id", index);
		msg.setData(bundle);
		handler1.sendMessage(msg);
	}

	/**
	 * 处理
	 */
	private Handler handler1 = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int index = msg.getData().getInt("id");
				// Touches above or below the strip give indexes outside words, which leave the
				// hint text unchanged.
				if (index < words.length && index >= 0) {
					popupTextView.setText(words[index]);
					popupTextView.setVisibility(View.VISIBLE);
				}

				// isCanClose is false from finger down until it lifts, so the hint stays during a
				// drag and hides one second after release.
				if (isCanClose) {
					handler1.postDelayed(closePopup, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 抬起后关闭提示
	 */
	private boolean isCanClose;
	private Runnable closePopup = new Runnable() {
		@Override
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 点击消息
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View v,
				int position, long id) {
		}
	};

	/**
	 * 列表滚动监听事件
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only fling turns on strip updates; at idle the visible rows get their avatars, so
			// rows skimmed past are not fetched.
			if (scrollState == SCROLL_STATE_FLING) {
				isListenerScroll = true;
			} else if (scrollState == SCROLL_STATE_IDLE) {
				isListenerScroll = false;
				adappter.loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isListenerScroll) {
				// 更新索引条
				String str = list[firstVisibleItem][0];
				// The first visible row's key picks the letter to highlight; this loop finds its
				// position in words.
				for (int i = 0; i < words.length; i++) {
					if (words[i].equals(str)) {
						if (rightAdapter != null) {
							rightAdapter.selectId = i;
							rightAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			// The first onScroll with visible rows loads their avatars once, since no idle state
			// has been reported yet.
			if (adappter != null && isFirstEnter && visibleItemCount > 0) {
				adappter.loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.listIndex) {
				// Integer division gives each letter an equal band: with viewHeight 810 each band
				// is 30 pixels, and a touch at y = 95 gives id 3, "C".
				float perHeight = viewHeight / words.length;
				int id = (int) (event.getY() / perHeight);

				switch (event.getAction()) {
				// Finger down greys the strip and whitens its text; lifting restores black on
				// white. Moves change neither.
				case MotionEvent.ACTION_DOWN:
					isCanClose = false;
					listRight.setBackgroundColor(Color.argb(255, 144, 144, 144));
					rightAdapter.textColor = Color.WHITE;
					rightAdapter.bgColor = Color.argb(255, 144, 144, 144);
					break;
				case MotionEvent.ACTION_UP:
					isCanClose = true;
					listRight.setBackgroundColor(Color.WHITE);
					rightAdapter.textColor = Color.BLACK;
					rightAdapter.bgColor = Color.WHITE;
					break;
				}
				if (id >= 0 && id < words.length) {
					rightAdapter.selectId = id;
					// Letters with no members have no entry, so the list stays where it is.
					Integer idI = adappter.alphaIndexer.get(words[id]);
					if (idI != null) {
						listData.setSelection(idI);
					}
				}
				rightAdapter.notifyDataSetChanged();
				onChangeList(id); // 弹出字母提示
			}
			// Returning false leaves the event to the strip's own handling.
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		// The back key is consumed here; other keys go to the default handling.
		return KeyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(KeyCode, event);
	}

	public void clickback(View v) {
		back();
	}

	void back() {
		// Guards against a second call, e.g. the back key and the back button both firing, which
		// would remove the hint view twice.
		if (isFinishing()) return;
		windowManager.removeView(popupTextView);
		// Steps back one level of the shared navigation state and drops the path entry of the
		// level being left.
		School.array_select--;
		School.removeDataPath(School.array_select + 1);

		String room;
		// Types 9 and 10 read from the "chat" store, all others from "message"; the database name
		// joins MID, room and chatID.
		if (School.stye == 10 | School.stye == 9) {
			room = "chat";
		} else {
			room = "message";
		}
		SQLitManager sqlif = new SQLitManager(context, School.MID + "_"
				+ room + "_" + School.chatID);
		School.user_commentnew.clear();
		// The recent-comment list is always cleared, but refilled with the top ten stored entries
		// only when newID is 0.
		if (School.newID == 0) {
			School.user_commentnew = sqlif.getArrayObjectTop(10);
		}
		sqlif.close();
		intent = new Intent(this, ChatActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 生成adappter
	 */
	class MyAdappter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private String[][] datas;
		/**
		 * Maps each key to the position of its first row, e.g. keys [#, A, A, C] give {#:0, A:1,
		 * C:3}; this works only because rows are sorted.
		 */
		private HashMap<String, Integer> alphaIndexer;

		private String[] imageThumbUrls = null;
		private ImageLoader imageLoader;

		public MyAdappter(Context context, String[][] list) {
			this.context = context;
			this.datas = list;
			inflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();

			// Photo URLs in row order, so loadBitmaps can index them by list position.
			imageThumbUrls = new String[list.length];
			// 建立字母索引
			for (int i = 0; i < list.length; i++) {
				// 当前汉语拼音首写字母
				String currentStr = list[i][0];
				// 前面的字母
				String previewStr = (i - 1) >= 0 ? list[i - 1][0] : "";
				if (!currentStr.equals(previewStr)) {
					alphaIndexer.put(list[i][0], i);
				}
				imageThumbUrls[i] = list[i][3];
			}

			imageLoader = new ImageLoader(context,School.imagepath);
			imageLoader.stub_id = R.drawable.default_th;
		}

		public String[] getImageThumbUrls() {
			return imageThumbUrls;
		}

		public void setImageThumbUrls(String[] imageThumbUrls) {
			this.imageThumbUrls = imageThumbUrls;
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.person_item, null);
				holder = new ViewHolder();
				holder.alpha = (Button) convertView.findViewById(R.id.button1);
				holder.name = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.myPhoto = (ImageView) convertView
						.findViewById(R.id.myPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取首字母
			String currentStr = datas[position][0];
			// A letter header shows only on the first row of each group: in [#, A, A] rows 0 and 1
			// show "#" and "A", row 2 hides it.
			String previewStr = (position - 1) >= 0 ? datas[position - 1][0]
					: "";
			if (currentStr.equals(previewStr)) {
				holder.alpha.setVisibility(View.GONE);
			} else {
				holder.alpha.setText(datas[position][0]);
				holder.alpha.setVisibility(View.VISIBLE);
			}

			// Header buttons are made unfocusable so row clicks still reach the list.
			holder.alpha.setFocusable(false);
			holder.alpha.setFocusableInTouchMode(false);
			holder.name.setText(datas[position][1]);
			// The URL tag lets loadBitmaps find this image view later through findViewWithTag.
			holder.myPhoto.setTag(datas[position][3]);
			setImageView(datas[position][3], holder.myPhoto);

			return convertView;
		}

		/**
		 * Loads avatars for positions firstVisibleItem up to but not including firstVisibleItem +
		 * visibleItemCount; empty URLs are skipped, and any exception ends the loop and is
		 * printed.
		 */
		public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
			try {
				for (int i = firstVisibleItem; i < firstVisibleItem
						+ visibleItemCount; i++) {
					if(!(imageThumbUrls[i].equals(""))){
						String imageUrl = imageThumbUrls[i];
						ImageView imageView = (ImageView) listData.findViewWithTag(imageUrl);
				        imageLoader.DisplayImage(imageUrl, imageView);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void setImageView(String str, ImageView imageView) {
			imageLoader.DisplayImage(str, imageView);
		}

		private class ViewHolder {
			Button alpha;
			TextView name;
			ImageView myPhoto;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans the visible period, opened here with the key from
		// DataMessage_User and ended in onStop.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * 右侧导航适配器
	 * 
	 */
	class RightAdapter extends BaseAdapter {

		/**
		 * Position of the highlighted letter, set by the scroll and touch listeners before they
		 * call notifyDataSetChanged.
		 */
		public int selectId = 0;
		/**
		 * Colours for unselected rows, switched by touchListener between black on white and white
		 * on grey.
		 */
		public int textColor = Color.BLACK;
		public int bgColor = Color.WHITE;
		private Context context;
		private LayoutInflater inflater;
		private String[] datas;

		public RightAdapter(Context context, String[] array) {
			this.context = context;
			this.datas = array;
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

			TextView holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_select_right_item,
						null);
				holder = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (TextView) convertView.getTag();
			}

			// The selected letter always gets a translucent blue background with white text,
			// whatever the strip's touch state.
			if (selectId == position) {
				convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
				holder.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(bgColor);
				holder.setTextColor(textColor);
			}

			// Each row is viewHeight / 27 tall so the strip fills the list's height; before
			// measurement this is 0.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, viewHeight
							/ words.length);
			holder.setTextSize(12);
			
			
			holder.setLayoutParams(layoutParams);
			holder.setText(datas[position]);
			return convertView;
		}
	}

}
