/*
 * Shows the current class's students as a list sorted by the first letter of each name, with a
 * 27-entry index strip (# and A to Z) beside it and a floating letter hint added straight to the
 * window manager. initArray builds rows of [key, name, id] from School's parallel StudentName and
 * StudentID arrays and sorts them. That same array then backs the list adapter, its letter-to-row
 * map and the click handler. Tapping a row stores the student id, shows a blocking progress dialog
 * and starts API_GetFInfo, whose reply through handler opens FInfoActivity or reports an error.
 * The hint window is removed from the window manager on both exits, before the activity finishes.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FStudentActivity extends Activity  {
	Context context;
	School School;
	WindowManager windowManager;
	WindowManager.LayoutParams lp;
	Intent intent;
	API_GetFInfo API_GetFInfo;
	Dialog dialog=null;
	int count=0;
	private ListView listData,listRight;
	private String[][] list =null;
	/**
	 * Index strip labels; a label's position is the id used by the touch listener, by
	 * RightAdapter.selectId and by handler1, and '#' collects names that have no letter key.
	 */
	private String[] words={"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * h and w are the screen size read in onCreate; viewHeight is the measured list height, which
	 * stays 0 until the first pre-draw and sets the height of each index row.
	 */
	private int h=0,viewHeight=0,w=0;
	private boolean hasMeasured = false;
	private boolean isAllSelect = true;
	private TextView popupTextView;
	private RightAdapter rightAdapter;private MyAdappter adappter;
	/**
	 * isListenerScroll is true only from a fling until the next idle state; isCanClose turns true
	 * when the finger lifts off the index strip, which lets the hint hide itself.
	 */
	private boolean isListenerScroll,isCanClose;

	TextView fclass_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//insure screen on 
		context=this;
		School=(School) getApplicationContext();
		setContentView(R.layout.mstudent);
		h = this.getWindowManager().getDefaultDisplay().getHeight();
		w = this.getWindowManager().getDefaultDisplay().getWidth();
		// The letter hint lives in its own window that ignores touches and focus, so it floats
		// over the list without taking input, and it starts invisible.
		popupTextView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
		popupTextView.setVisibility(View.INVISIBLE);
		lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Horizontal offset worked out from the screen width, e.g. w = 720 gives x = 250.
		lp.x = (w -220)/2;
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		windowManager.addView(popupTextView, lp);
		initView();
	}
	public void initView() {
		listData = (ListView) findViewById(R.id.listData);
		listRight = (ListView) findViewById(R.id.listIndex);
	
		// Must run before the adapter is built, because MyAdappter keeps this same array and
		// builds its letter index only once, in its constructor.
		initArray();//init array and list
		adappter = new MyAdappter(this, list);
		listData.setAdapter(adappter);
		listData.setOnScrollListener(scrollListener);
		listData.setOnItemClickListener(onItemClickListener);
		
		rightAdapter = new RightAdapter(this,words);
		listRight.setAdapter(rightAdapter);
		listRight.setScrollbarFadingEnabled(false);
		listRight.setOnTouchListener(touchListener);
		
		// The list has no height until layout, so the first pre-draw records it and redraws the
		// index strip to size its rows; later passes change nothing and always let drawing
		// proceed.
		ViewTreeObserver vto = listData.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int height = listData.getMeasuredHeight();
					int width = listData.getMeasuredWidth();
					viewHeight = height;
					hasMeasured = true;
					if(rightAdapter!=null){
						rightAdapter.notifyDataSetChanged();
					}
				}
				return true;
			}
		});
		fclass_title = (TextView) findViewById(R.id.pclass_TextView_title);
		
		fclass_title.setText(School.ClassName);
		

	}

	/**
	 * Receives the API_GetFInfo result as an int under "msg"; it is created with the activity on
	 * the UI thread, so it may touch views and dialogs.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int val = data.getInt("msg");  
			switch (val) {
			// Success moves one level deeper, takes the hint window off the window manager before
			// leaving, and replaces this screen with FInfoActivity.
			case 22:
				School.array_select ++;
				windowManager.removeView(popupTextView);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(FStudentActivity.this,FInfoActivity.class);
				startActivity(intent);
				FStudentActivity.this.finish();
				break;
			// Failures show a toast (99) or an alert (100) and call removeDataPath with
			// array_select+1, the level a successful load would have moved to.
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				School.removeDataPath(School.array_select+1);
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),getString(R.string.cnerror), getString(R.string.dok));
				School.removeDataPath(School.array_select+1);
				break;
				
				
			default:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	//init array
	public void initArray(){
		
		// A null name array gives an empty list, so the loop below does not run.
		if(School.StudentName!=null){
			String[][] list2 = new String[School.StudentName.length][3];
			this.list=list2;	
		}else{
			String[][] list2 = new String[0][3];
			this.list=list2;
		}

		for(int z=0;z<list.length;z++){
			// Empty names sort under '#'; any other name gets the letter from cn2FirstSpell, or
			// '#' when that result is empty or not a letter, e.g. "7" for a name that starts with
			// a digit.
			if(School.StudentName[z].equals("")){
				list[z][0]="#";
				list[z][1]="";
			}else{
				String key=cn2FirstSpell(School.StudentName[z]);
				if(key!=null&&!key.equals("")&&key.trim().length()!=0){
					Pattern p = Pattern.compile("^[A-Za-z]+$");
					Matcher m = p.matcher(key+ "");
					if(m.matches()){
						list[z][0]=key;
					}else{
						list[z][0]="#";
					}
				}else{
					list[z][0]="#";
				}
				list[z][1]=School.StudentName[z];
				list[z][2]=School.StudentID[z];
			}
		}
		
		// Sorting happens here, before any adapter reads the array.
		srotArray();
		

	}
	//stort array
	public void srotArray(){
		// For each i, scans j from i and swaps whenever row i's key is >= row j's, so row i ends
		// up with the smallest remaining key; e.g. keys C,A,B become A,C,B at i = 0 and A,B,C at i
		// = 1. '#' sorts before the letters by character code, and rows with equal keys may change
		// order.
		for(int i=0;i<list.length;i++){
			for(int j=i;j<list.length;j++){
				if(list[i][0].compareTo(list[j][0])>=0){
					String[] temp = list[i];
					list[i]=list[j];
					list[j]=temp;
				}
			}
		}
	}
	
	/**
	 * 首个汉字转换为汉语拼音首字母，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		// Precondition: a non-empty string, since only the first character is read; characters
		// above 128 go through pinyin4j, and any other character is kept as is.
		char[] arr2 = chinese.toCharArray();
		char ch = arr2[0];
		
		if (ch > 128) {
			try {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(
						ch, defaultFormat);
				
				// pinyin4j returns null for a character it has no reading for, which leaves the
				// result empty.
				if (temp != null) {
					pybf.append(temp[0].charAt(0));
					
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else {
			pybf.append(ch);
		}
		
		
		// \W drops anything that is not a letter, digit or underscore before the upper-casing, so
		// "anna" gives "A" and "-x" gives an empty string.
		return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			// position indexes the sorted list, which is the adapter's own array, so the clicked
			// row and the stored id match.
			School.StuID=list[position][2];
			School.addPath(School.StuID+"/");
			// Not cancelable, so the user waits for the handler's reply, which dismisses it.
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetFInfo= new API_GetFInfo(handler,context);
			API_GetFInfo.start();
		}
	};
	
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only flings move the index highlight, and the flag clears when scrolling stops.
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				isListenerScroll = true;
			} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				isListenerScroll = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isListenerScroll) {
				// Finds the first visible row's key among the index labels and highlights that
				// letter.
				String name = list[firstVisibleItem][0];
				for (int i = 0; i < words.length; i++) {
					if (words[i].equals(name)) {
						if (rightAdapter != null) {
							rightAdapter.selectId = i;
							rightAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Draws the 27 index labels as rows of equal height and highlights selectId; the touch
	 * listener switches textColor and bgColor while the strip is pressed.
	 */
	class RightAdapter extends BaseAdapter {

		private Context context;
		private String[] datas;
		private LayoutInflater inflater;
		public int textColor = Color.BLACK;
		public int bgColor = Color.WHITE;
		public int selectId = 0;

		public RightAdapter(Context context, String[] datas) {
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_select_right_item,
						null);
				TextView t = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(t);
			}
			TextView textView = (TextView) convertView.getTag();
			if (selectId == position) {
				convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
				textView.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(bgColor);
				textView.setTextColor(textColor);
			}
			// Row height is viewHeight / 27 with integer division, e.g. 540 px gives 20 px rows,
			// and it is 0 before the list is measured.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, viewHeight / words.length);
			textView = (TextView) convertView.findViewById(R.id.textView1);
			textView.setTextSize(12);
			textView.setLayoutParams(params);
			textView.setText(datas[position]);
			return convertView;
		}

	}

	/**
	 * Shows each student with a letter header on the first row of each key run, and maps each key
	 * to that first row for the index strip.
	 */
	class MyAdappter extends BaseAdapter{
		private Context context;
		private String[][] datas;
		private LayoutInflater inflater;
		private HashMap<String, Integer> alphaIndexer;
		
		public MyAdappter(Context context,String[][] datas){
			super();
			this.context=context;
			this.datas=datas;
			inflater=LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();
			// Rows are sorted, so each key forms one run; e.g. keys #,A,A,C give {#:0, A:1, C:3},
			// and letters with no students are absent.
			for(int i=0;i<datas.length;i++){
				String keyCurr=datas[i][0];
				String keyPre;
				if(i-1>=0){
					keyPre=datas[i-1][0];
				}else{
					keyPre="";
				}
				if(!keyCurr.equals(keyPre)){
					alphaIndexer.put(datas[i][0], i);
				}
			}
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
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fstudent_item, null);
				holder=new ViewHolder();
				holder.alpha=(Button) convertView.findViewById(R.id.button1);
				holder.name=(TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			String keyCurr=datas[position][0];
			String keyPre;
			if(position-1>=0){
				keyPre=datas[position-1][0];
			}else{
				keyPre="";
			}
			// The header shows only where the key differs from the row above.
			if(keyCurr.equals(keyPre)){
				holder.alpha.setVisibility(View.GONE);
			}else{
				holder.alpha.setText(datas[position][0]);
				holder.alpha.setVisibility(View.VISIBLE);
			}
			// The header button must not take focus, or the row would stop getting item clicks.
			holder.alpha.setFocusable(false);
			holder.alpha.setFocusableInTouchMode(false);
			holder.name.setText(datas[position][1]);
			return convertView;
		}
		private class ViewHolder{
			Button alpha;
			TextView name;
		}
		
	}
	/**
	 * Shows the letter for id in the hint, and ids outside 0..26 leave the text unchanged; once
	 * the finger has lifted, it also hides the hint one second later.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int id = (Integer) (msg.getData().getInt("id"));
				if (id < words.length && id >= 0) {
					popupTextView.setText(words[id]);
					popupTextView.setVisibility(View.VISIBLE);
				}
				if (isCanClose) {
					handler1.postDelayed(closePopup, 1000);
				}
			}
		};
	};
	
	private Runnable closePopup = new Runnable() {
		@Override
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
	};

	public void onChangeList(int selectId) {
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("id", selectId);
		msg.setData(bundle);
		handler1.sendMessage(msg);
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.listIndex) {
				// Each index row is viewHeight / 27 pixels tall, so the touch y picks the row;
				// e.g. 20 px rows and y = 65 give id 3, which is "C".
				float perWidth = viewHeight / words.length;
				int id = (int) (event.getY() / perWidth);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While the strip is pressed it turns grey, and isCanClose stays false so the
					// hint remains visible.
					isCanClose = false;
					listRight.setBackgroundColor(Color.argb(255, 144, 144, 144));
					rightAdapter.textColor = Color.WHITE;
					rightAdapter.bgColor = Color.argb(255, 144, 144, 144);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					isCanClose = true;
					listRight.setBackgroundColor(Color.WHITE);
					rightAdapter.textColor = Color.BLACK;
					rightAdapter.bgColor = Color.WHITE;
					break;
				}
				// An out-of-range id (a touch above or below the strip) changes no selection; a
				// letter with no students moves only the highlight.
				if (id < 0 || id >= words.length) {

				} else {
					rightAdapter.selectId = id;
					Integer indexId = adappter.alphaIndexer.get(words[id]);
					if (indexId != null) {
						listData.setSelection(indexId);
					}
				}
				rightAdapter.notifyDataSetChanged();
				onChangeList(id);
			}
			// Returns false so the ListView also handles the touch.
			return false;
		}
	};
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			back();
			break; 
		}
		// Back is always consumed here after back(), and other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v){//to past view
		back();
	}

	void back(){
		// Skips a second back while finishing, which would remove the hint view again.
		if (isFinishing()) return;
		windowManager.removeView(popupTextView);
		// Steps one level up and goes back to FClassActivity.
		School.array_select --;
		School.removeDataPath(School.array_select+1);
		intent=new Intent(FStudentActivity.this,FClassActivity.class);
		startActivity(intent);
		this.finish();
	}
	@Override
	protected void onStart() {
	    super.onStart();
        // The analytics session runs from onStart to onStop.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
          super.onStop();
          FlurryAgent.onEndSession(this);
	}
}
