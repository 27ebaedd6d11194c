/*
 * Shows the students held by the shared School application object as a checklist grouped by the
 * first letter of each name (pinyin initial for Chinese names), with a tappable A–Z and '#' index
 * strip and a floating letter popup, and sends the ticked student ids through API_GetPtoStudent.
 * onCreate adds the popup overlay, then initView calls initArray, which builds rows of [letter,
 * name, id] and sorts them together with the saved check flags before MyAdappter indexes the first
 * row of each letter. doneClick joins the ticked ids and starts the request; its outcome returns
 * as a code in handler. Touches on the strip scroll the list and post the letter to handler1.
 * Success and back both step School.array_select down and reopen PClassActivity.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.util.HashMap;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PStudentActivity extends Activity {
	School School;
	Dialog dialog;
	API_GetPtoStudent API_GetPtoStudent;
	Context context;
	String sendstr;

	int count;
	Intent intent;
	API_GetPClass API_GetPClass;

	private ListView listData;
    private ListView listRight;
    private String[][] list = null;
    private MyAdappter adappter;
    private boolean[] stateList = null;
    private String[] words = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private boolean isListenerScroll;
    private RightAdapter rightAdapter;
    private int h = 0;
    private int viewHeight = 0;
    private int w = 0;
	Button Button_all;
	Button Button_done;
    private boolean hasMeasured = false;// 加载一次的标志位
    private boolean isAllSelect = true;
 // 弹出窗口显示
    private TextView popupTextView;
    private boolean isCanClose;
    final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The code is read from the bundle key "msg", not from msg.what: 100 shows an error
			// alert, 2 means the send succeeded, 99 shows a toast.
			switch (msg.getData().getInt("msg")) {
			case 100:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
				break;
			case 2:
				// array_select is decremented first, so removeDataPath receives the value it had
				// before this step.
				School.array_select--;
				System.out.println("School.array_select=" + School.array_select);
				School.removeDataPath(School.array_select+1);
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				// The number of ticked students counted in doneClick is stored as text for the
				// class at index School.tpslt.
				School.ClassCountItem1[School.tpslt] = count + "";
				School.isSelectall = true;
				// isO tracks whether any class has a non-zero count: a class becoming non-zero
				// sets it directly, while a class dropping to "0" forces a rescan of every class.
				// For example, counts {"0","3"} with this class set to "0" still leave isO true.
				if (!School.isO
						&& !School.ClassCountItem1[School.tpslt].trim()
								.equals("0")) {
					School.isO = true;
				} else if (School.isO
						&& School.ClassCountItem1[School.tpslt].trim().equals(
								"0")) {
					School.isO = false;
					for (int i = 0; i < School.ClassNameItem.length; i++) {
						if (!School.ClassCountItem1[i].trim().equals("0")) {
							School.isO = true;
						}
					}
				}
				School.showToast(context,getString(R.string.publish)+getString(R.string.succseed));
				intent = new Intent(PStudentActivity.this, PClassActivity.class);
				startActivity(intent);
				PStudentActivity.this.finish();
				break;
			case 99:
				if (dialog != null) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			}
		}
	};
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int id = msg.getData().getInt("id");
				// The index is computed from a touch position, so dragging above or below the
				// strip can yield values outside 0..26, which are not shown.
				if (id < words.length && id >= 0) {
					popupTextView.setText(words[id]);
					popupTextView.setVisibility(View.VISIBLE);
				}
				// A close is scheduled only once the finger has been lifted (ACTION_UP sets
				// isCanClose), so the letter stays visible while dragging.
				if (isCanClose) {
					handler1.postDelayed(closePopup, 1000); // 一秒后关闭popup
				}
			}
		}
	};
	WindowManager windowManager;
	WindowManager.LayoutParams lp;
	private Runnable closePopup = new Runnable() {
		@Override
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * This activity's own select-all flag drives the label of Button_all, separately from
	 * School.isSelectall.
	 */
	boolean isSelectall = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		School = (School) getApplicationContext();
		setContentView(R.layout.pstudent);
		h = getWindowManager().getDefaultDisplay().getHeight();
		w = getWindowManager().getDefaultDisplay().getWidth();
		Button_all = (Button) findViewById(R.id.pstudent_Button_all);
		Button_done = (Button) findViewById(R.id.pstudent_Button_done);
		// When School.userst is above 1 the select-all and done buttons are hidden, and getView
		// makes the checkboxes not clickable.
		if(School.userst>1){
			Button_all.setVisibility(View.GONE);
			Button_done.setVisibility(View.GONE);
		}
		popupTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
	    popupTextView.setVisibility(View.INVISIBLE);
		// The popup is a separate window that neither takes touches nor focus, so gestures still
		// reach the list beneath it.
		lp = new WindowManager.LayoutParams(
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.TYPE_APPLICATION,
	                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	                PixelFormat.TRANSLUCENT);
		// Horizontal offset derived from the screen width; for example, w = 720 gives x = (720 -
		// 220) / 2 = 250.
		lp.x = (w - 220) / 2; 
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    // Added here and removed in onDestroy; the two calls must stay paired.
	    windowManager.addView(popupTextView, lp);
		
		initView();
	}
	public void initView() {
		listData = (ListView) findViewById(R.id.listData);
        listRight = (ListView) findViewById(R.id.listIndex);
		// stateList refers to the same array as School.StudentStatus, so the swaps in srotArray
		// reorder School.StudentStatus as well and keep it aligned with the sorted rows.
		stateList = School.StudentStatus;
		// Must run before the adapter is built, because MyAdappter computes its letter index from
		// the sorted list.
		initArray();
		adappter = new MyAdappter(this, list);
		boolean ischanged = false;
        // When School.isSelectall is false, every box is checked and the saved flags are ignored;
        // otherwise the saved flags are copied, and a single unchecked student switches the button
        // to the select-all label.
        if(!School.isSelectall){
        	ischanged = true;
        }
		if (School.StudentStatus != null) {
			for (int i = 0; i < School.StudentStatus.length; i++) {
				if (stateList != null) {
					if (ischanged) {
						// The loop runs over School.StudentStatus while isCheckeds is sized from
						// School.StudentName, so the two arrays must have the same length.
						adappter.isCheckeds[i] = true;
					} else {
						adappter.isCheckeds[i] = stateList[i];
						if(stateList[i]==false){isSelectall=false;}
						}
					}
			}
			if (!isSelectall) {
				Button_all.setText(R.string.clickall);
			} else {
				Button_all.setText(R.string.unclickall);
			}
		}
        listData.setAdapter(adappter);
        listData.setOnScrollListener(scrollListener);
        rightAdapter = new RightAdapter(this,words);
        listRight.setAdapter(rightAdapter);
        listRight.setScrollbarFadingEnabled(false);
        listRight.setOnTouchListener(touchListener);
        ViewTreeObserver vto = listData.getViewTreeObserver(); 
        // viewHeight is 0 until the list is measured, which gives index rows a height of 0; on the
        // first pre-draw the height is captured once and the strip is redrawn so its 27 rows fill
        // that height.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					viewHeight = listData.getMeasuredHeight();
					listData.getMeasuredWidth();
					hasMeasured = true;
					if (rightAdapter != null) {
							rightAdapter.notifyDataSetChanged();
					}
				}
				return true;
			}
		});
        
		
	}
	class MyAdappter extends BaseAdapter {
		private String[][] datas;
		private Context context;
		private HashMap<String, Integer> alphaIndexer; 
		private boolean[] isCheckeds;
		private LayoutInflater inflater;

		public MyAdappter(Context context, String[][] datas) {
	        this.context = context;
	        this.datas = datas;
	        this.inflater = LayoutInflater.from(context);
	        // The list is sorted, so equal letters are adjacent and each letter maps to its first
	        // row; for example, letters [#, A, A, B] give {#:0, A:1, B:3}.
	        alphaIndexer = new HashMap<String, Integer>();
	        for (int i = 0; i < datas.length; i++) {
	            String keyCurr = datas[i][0];
	            String keyPre = (i - 1) >= 0 ? datas[i - 1][0] : "";
	            if (!keyCurr.equals(keyPre)) {
	                alphaIndexer.put(datas[i][0], i);
	            }
	        }
	        // Every flag starts false; initView fills them in from the saved state.
	        this.isCheckeds = new boolean[datas.length];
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
			TextView name;
			CheckBox box;

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pstudentitem, null);
				holder = new ViewHolder();
				holder.alpha = (Button) convertView.findViewById(R.id.button1);
				holder.name = (TextView) convertView.findViewById(R.id.textView2);
				holder.box = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String keyCurr = datas[position][0];
	        String keyPre;
	        if (position - 1 >= 0) {
	            keyPre = datas[position - 1][0];
	        } else {
	            keyPre = "";
	        }
	        // The letter header appears only on the first row of each group.
	        if (keyCurr.equals(keyPre)) {
	            holder.alpha.setVisibility(View.GONE);
	        } else {
	            holder.alpha.setText(datas[position][0]);
	            holder.alpha.setVisibility(View.VISIBLE);
	        }
	        holder.box.setChecked(isCheckeds[position]);
	        // Each row's position is stored on its checkbox so the click handler finds the correct
	        // flag even when views are recycled.
	        holder.box.setTag(position);
	        if(School.userst>1){
	        	holder.box.setClickable(false);
	        }else{
	        	holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
					}
				});
	        }
	        holder.box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored flag is toggled to follow the checkbox's own visual toggle; it is
					// this array, not the view, that doneClick reads.
					isCheckeds[(Integer) v.getTag()] = !isCheckeds[(Integer) v.getTag()];
				}
			});
	        // The header button is kept from taking focus from the row.
	        holder.alpha.setFocusable(false);
	        holder.alpha.setFocusableInTouchMode(false);
	        holder.name.setText(datas[position][1]);
			return convertView;
			
		}
	}
	/**
	 * Sets every flag to the opposite of the current mode, updates the button label, then redraws
	 * the list.
	 */
	public void chooseAllClick(View v){
		if(isSelectall==false){
			for(int i=0;i<adappter.isCheckeds.length;i++){
				adappter.isCheckeds[i]=true;
			}
			Button_all.setText(R.string.unclickall);
			isSelectall=true;
		}
		else{
			for(int i=0;i<adappter.isCheckeds.length;i++){
				adappter.isCheckeds[i]=false;
			}
			Button_all.setText(R.string.clickall);
			isSelectall=false;
		}
		adappter.notifyDataSetChanged();
	}
	/**
	 * Ticked ids are joined with '^' on both sides; for example, ticked ids 7 and 9 give "^7^9^"
	 * with count 2, and no ticks give "". The progress dialog cannot be cancelled and is dismissed
	 * by handler once API_GetPtoStudent reports a code.
	 */
	public void doneClick(View v){
		count = 0;
		sendstr = "^";
		for (int i = 0; i < list.length; i++) {	
			if (adappter.isCheckeds[i] == true) {
				sendstr = sendstr + list[i][2] + "^";
				count++;
			}
		}
		if (sendstr.equals("^")) {
			sendstr = "";
		}
		dialog = ProgressDialog.show(context, getString(R.string.loading),
				getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetPtoStudent = new API_GetPtoStudent(handler,context,School.PTitleID, School.PClassID,sendstr);
		API_GetPtoStudent.start();
		
	}
	/**
	 * Builds one row [index letter, display name, id] per student, assuming School.StudentID is at
	 * least as long as School.StudentName.
	 */
	public void initArray() {
        if (School.StudentName != null) {
        	list = new String[School.StudentName.length][3];
        } else {
        	list = new String[0][3];
        }
        for (int i = 0; i < list.length; i++) {
        	// An empty name is filed under '#' and shown blank, and it is never passed to
        	// cn2FirstSpell.
        	if(School.StudentName[i].equals("")){
        		list[i][0]="#";
            	list[i][1]="";
            	list[i][2] = School.StudentID[i];
        	}else{
        		String key = cn2FirstSpell(School.StudentName[i]);
                if (key == null || key.equals("") || key.trim().length() == 0) {
                	list[i][0] = "#";
                } else {
                    // Only a pure ASCII letter key is accepted. A name starting with '3' yields
                    // "3", which fails the pattern and falls under '#'.
                    Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                    if (pattern.matcher(key + "").matches()) {
                    	list[i][0] = key;
                    } else {
                    	list[i][0] = "#";
                    }
                }
            	list[i][1] = School.StudentName[i];
            	list[i][2] = School.StudentID[i];
             }
		}
        srotArray();
        
    }
    /**
     * For each i, every later row whose letter is less than or equal is swapped in, so position i
     * ends with the smallest letter. '#' sorts before 'A' by character code. Swapping on equality
     * means students sharing a letter are not kept in their original order. stateList is swapped
     * alongside.
     */
    public void srotArray() {
        for (int i = 0; i < list.length; i++) {
            for (int j = i; j < list.length; j++) {
                if (list[i][0].compareTo(list[j][0]) >= 0) {
                	String[] temp = list[i];
                	list[i] = list[j];
                	list[j] = temp;
                	boolean tempState=stateList[i];
                	stateList[i]=stateList[j];
                	stateList[j]=tempState;
                }
            }
        }
    }
    /**
     * Only the first character is used. A character above code 128 takes the first letter of its
     * first pinyin reading, or nothing if pinyin4j returns null. Any other character is used as
     * is. Non-word characters are then stripped, and the result is uppercased, so 'b' gives "B"
     * and '-' gives "". The caller must pass a non-empty string.
     */
    public static String cn2FirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (arr[0] > 128) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[0], defaultFormat);
                if (temp != null) {
                    pybf.append(temp[0].charAt(0));
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } else {
            pybf.append(arr[0]);
        }
        return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
    }
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The highlight follows the list only from a fling until the list comes to rest; drag
            // scrolling does not change the flag.
            if (scrollState == SCROLL_STATE_FLING) {
                isListenerScroll = true;
            } else if (scrollState == SCROLL_STATE_IDLE) {
                isListenerScroll = false;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isListenerScroll) {
                // The letter of the top visible row is matched against the index letters to
                // highlight the corresponding entry.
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
                // Strip row height uses integer division before conversion to float; for example,
                // viewHeight 540 gives 20, and a touch at y = 65 maps to id 3, "C".
                float perWidth = viewHeight / words.length;
                int id = (int) ((event.getY()) / perWidth);
                switch (event.getAction()) {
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
                    // The list jumps only if some student has that letter; otherwise only the
                    // strip highlight moves.
                    Integer itemId = adappter.alphaIndexer.get(words[id]);
                    if (itemId != null) {
                        listData.setSelection(itemId);
                    } 
                }
                rightAdapter.notifyDataSetChanged();
                // The id is posted even when out of range; handler1 performs the bounds check.
                onChangeList(id);
            }
            // Returning false lets the index ListView handle the touch as well.
            return false;
        }
    };
    /**
     * Draws the 27 index letters, each viewHeight/27 tall. The selectId row gets a fixed blue
     * highlight, and the other rows use textColor and bgColor, which the touch listener switches
     * while the strip is being pressed.
     */
    class RightAdapter extends BaseAdapter {
        private Context context;
        private String[] datas;
        private LayoutInflater inflater;
        public int textColor = Color.BLACK;
        public int bgColor = Color.WHITE;
        public int selectId = 0;

        public RightAdapter(Context context,String[] datas) {
            this.context = context;
            this.datas = datas;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return datas.length;
        }
        @Override
        public Object getItem(int pos) {
            return datas[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
        	TextView textView;
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.list_select_right_item, null);
            	textView = (TextView) convertView.findViewById(R.id.textView1);
            	convertView.setTag(textView);
            } else {
            	textView = (TextView) convertView.getTag();
            }
            if (selectId == pos) {
            	convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
            	textView.setTextColor(Color.WHITE);
            } else {
            	convertView.setBackgroundColor(bgColor);
            	textView.setTextColor(textColor);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewHeight / words.length);
            textView.setTextSize(12);
            textView.setLayoutParams(params);
            textView.setText(datas[pos]);
            return convertView;
        }

    }
    /**
     * Sends the index to handler1 as message 1 with the id stored under the bundle key "id".
     */
    public void onChangeList(int id) {
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        msg.setData(bundle);
        handler1.sendMessage(msg);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        // Back is always consumed here so it goes through back() instead of the default finish.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    public void clickback(View v) {
        back();
    }
    /**
     * Follows the same navigation as a successful send, without touching the class counts.
     */
    void back() {
        School.array_select--;
        School.removeDataPath(School.array_select+1);
        intent = new Intent(PStudentActivity.this, PClassActivity.class);
		startActivity(intent);
		PStudentActivity.this.finish();
    }
	@Override
	protected void onStart() {
	super.onStart();
	// The Flurry session covers only the time the activity is started.
	FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
	// The overlay window was added directly to the WindowManager, so it is removed here before the
	// activity is torn down.
	windowManager.removeView(popupTextView);
	super.onDestroy();
	}
}
