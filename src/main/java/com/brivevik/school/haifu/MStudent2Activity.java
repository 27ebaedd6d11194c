/*
 * Shows the current class's entries from the shared School application object as a list grouped by
 * the capital initial of each name, with a tappable A–Z index strip beside it. initArray copies
 * the School arrays into rows, derives each row's initial through cn2FirstSpell and sorts the rows
 * while newState keeps each row's original School index. MyAdappter builds a letter-to-first-row
 * map from the sorted rows, and the touch listener on the index strip uses it to jump the list and
 * flash the letter in a popup window. Scroll callbacks keep the strip's highlight in step and
 * start image loading for visible rows. Tapping a row stores its details in School, opens
 * ChatActivity and closes this screen.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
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

public class MStudent2Activity extends Activity {
	Context context;
	/**
	 * Each row holds five columns: initial key ("#" or a letter), name, ID, message count, and
	 * small photo URL.
	 */
	private String[][] list = null;
	/**
	 * Parallel to list: newState[row] is the row's original index into the School arrays, kept in
	 * step by every swap in srotArray.
	 */
	private int[] newState=null;
	private ListView listData;
	private ListView listRight;
	private TextView popupTextView;
	WindowManager windowManager;
	WindowManager.LayoutParams lp;
	/**
	 * 27 index labels; a label's position is both the index strip row and the id passed to
	 * onChangeList.
	 */
	private String[] words = { "#", "A", "B", "C", "D", "E", "F", "G", "H",  
			 "I", "J", "K", "L", "M" , "N", "O", "P", "Q", "R","S", "T", 
			 "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Set on finger-up and cleared on finger-down, so the letter popup is hidden only after the
	 * finger leaves the strip.
	 */
	private boolean isCanClose;
	 private int mFirstVisibleItem;
     private int mVisibleItemCount;
     private boolean isListenerScroll;
     private RightAdapter rightAdapter;
     private MyAdappter adappter;
     /**
      * Lets onScroll trigger the first image load once, as soon as any rows are visible.
      */
     private boolean isFirstEnter = true;
     private int screenHeight = 0;
     /**
      * Measured height of listData, zero until the first pre-draw; the index strip divides it
      * evenly among the 27 labels.
      */
     private int viewHeight = 0;
     private int screenWidth = 0;
     int count;
     private boolean hasMeasured = false;
     Intent intent;
     private boolean isAllSelect = true;
     School School;
     API_GetPtoStudent  API_GetPtoStudent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context=this;
		School = (School)getApplicationContext();
		setContentView(R.layout.mstudent);
		
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
        popupTextView = (TextView)LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
        popupTextView.setVisibility(View.INVISIBLE);
        lp = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.WRAP_CONTENT, 
                                    WindowManager.LayoutParams.WRAP_CONTENT, 
                                    WindowManager.LayoutParams.TYPE_APPLICATION,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                                    PixelFormat.TRANSLUCENT);
        // Centres the popup horizontally, taking its width as 220 pixels.
        lp.x = (screenWidth - 220) / 2;
        windowManager = (WindowManager)this.getSystemService("window");
        // The popup is a separate window owned by this activity, so every path that finishes the
        // screen removes it first.
        windowManager.addView(popupTextView, lp);
        
        initView();
        
	}
	public void initView(){
		listData = (ListView) findViewById(R.id.listData);
		listRight = (ListView) findViewById(R.id.listIndex);
		
		initArray();
		
		adappter = new MyAdappter(this, list);
		listData.setAdapter(adappter);
		listData.setOnScrollListener(scrollListener);
		listData.setOnItemClickListener(onItemClickListener);
		rightAdapter = new RightAdapter(this, words);
		listRight.setAdapter(rightAdapter);
		listRight.setScrollbarFadingEnabled(false);
		
		listRight.setOnTouchListener(touchListener);
		TextView title  = (TextView) findViewById(R.id.pclass_TextView_title);
		title.setText(School.ClassName);
		
        // Heights are unknown until layout, so the first pre-draw pass records the list height and
        // redraws the strip with row heights based on it.
        ViewTreeObserver vto = listData.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
 
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                	
                    int height = listData.getMeasuredHeight();
                    listData.getMeasuredWidth();
                    viewHeight = height;
                    hasMeasured = true;

                    if (rightAdapter != null) {
                    	// Rebuilding the strip's rows makes them use the new viewHeight instead of
                    	// zero.
                    	rightAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
	}
	
	
	/**
	 * With no class names, list becomes empty, the loop body never runs, and newState stays null.
	 */
	public void initArray() {
		if (School.ClassNameItem != null) {
			String[][] array = new String[School.ClassNameItem.length][5];
			list = array;
			
			int[] newState1 = new int[School.ClassCountItem2.length];
			newState = newState1;
		} else {
			String[][] array = new String[0][5];
			list = array;
		}
		for (int i = 0; i < list.length; i++) {
			newState[i] = i;
			
			// An empty name skips the pinyin lookup, which reads the first character, and goes
			// straight into the "#" group.
			if (School.ClassNameItem[i].equals("")) {
				list[i][0] = "#";
				list[i][1] = "";
				list[i][2] = School.ClassIDItem[i];
				list[i][3] = School.StudentMessageCount[i];
				list[i][4] = School.ClassPhotoSmall[i];
			} else {
				String key = cn2FirstSpell(School.ClassNameItem[i]);
				if(key==null||key.equals("")||key.trim().length()==0){
					list[i][0] = "#";
				}else{
					
					Pattern pattern=Pattern.compile("^[A-Za-z]+$");
			        // Only pure letters keep their key; a digit such as "3" survives cn2FirstSpell
			        // but is turned into "#" here.
			        if(pattern .matcher(key+"").matches()){
			        	list[i][0] = key;
			        }else{
			        	list[i][0] = "#";
			        }
					
				}
				 
				
				list[i][1] = School.ClassNameItem[i];
				list[i][2] = School.ClassIDItem[i];
				list[i][3] = School.StudentMessageCount[i];
				if (School==null|School.ClassPhotoSmall[i].equals(""))
					list[i][4] = "";
				else
					list[i][4] = School.ClassPhotoSmall[i];
			}
		}
		srotArray();
	}

	/**
	 * Swaps whenever row i's key is not below row j's, so after pass i the smallest remaining key
	 * sits at i. "#" (0x23) sorts before "A" (0x41), which places that group first, matching
	 * words[0]. Equal keys are also swapped, so order within a letter is not preserved, but rows
	 * with the same key end up contiguous.
	 */
	public void srotArray() {
		for (int i = 0; i < list.length; i++) {
			for (int j = i; j < list.length; j++) {
				if (list[i][0].compareTo(list[j][0]) >= 0) {
					String[] tempString = list[i];
					list[i] = list[j];
					list[j] = tempString;
					int tempState =  newState[i];
					newState[i] = newState[j];
					newState[j] = tempState;
				}
			}
		}
	}
	/**
	 * 取首字的汉语拼音首字母（大写），非汉字保留原字符
	 * @param chinese
	 *            汉字
	 * @return 首字母
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Characters above 128 go through pinyin: the first reading's first letter is taken, so a
		// character read "zhang" yields "z" and then "Z". A character with no reading returns null
		// and gives "".
		if (arr[0] > 128) {
			try {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(
						arr[0], defaultFormat);
				if (temp != null) {
					pybf.append(temp[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else {
			pybf.append(arr[0]);
		}
		// \W strips everything except letters, digits and underscore, so "#x" yields "" and "7"
		// stays "7". The input must have at least one character.
		return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
	}

	
	/**
	 * Sends the index id as a message to handler1 instead of updating the popup directly from the
	 * touch callback.
	 */
	public void  onChangeList(int id){
		 Message msg = new Message();
		 msg.what = 1;
		 Bundle bundle = new Bundle();
		 bundle.putInt("id",id);
		 msg.setData(bundle);
		 handler1.sendMessage(msg);
	}
	
	private Handler handler1 = new Handler(){
        public void handleMessage(Message msg) {
                if (msg.what == 1) {
                	Bundle data = msg.getData();
                	int id = data.getInt("id");
                	// Ids outside 0..26 come from touches above or below the strip; they leave the
                	// popup text as it was.
                	if(id<words.length&&id>=0){
                		popupTextView.setText(words[id]); 
                		popupTextView.setVisibility(View.VISIBLE);
                	}
                	if(isCanClose){
                		// Each finger-up schedules another hide 1000 ms later; earlier pending
                		// hides are not cancelled.
                		handler1.postDelayed(closePopup, 1000);   
                	}
                }
        }
	};
	
	private Runnable closePopup = new Runnable() {

		@Override
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
		
	};
	

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try {
            		// newState maps the sorted position back to the School index. A value that
            		// does not parse as an integer gives newID 0.
            		School.newID=Integer.parseInt(School.ClassCountItem2[newState[position]]); 
            	 }
            	    catch (Exception e) {
            	    School.newID=0; 
            	}
            	School.chatID=list[position][2];
            	School.stye=11;
            	School.ChatTT=list[position][1];
            	
            	School.chatback=4;
            	School.StuMessageCount=list[position][3];
            	
            	School.addPath(School.chatID+"/");
    			School.array_select ++ ;
    			System.out.println("School.array_select="+School.array_select);
    			// The popup window must be detached before finish, or the activity's window would
    			// still hold it.
    			windowManager.removeView(popupTextView);
            	
    			// Only when the unread count is zero are the latest 10 stored messages loaded from
    			// the table named MID + "_message_" + chatID.
    			if(School.newID==0){
    				SQLitManager SQLitManager1=new SQLitManager(context,School.MID+"_message_"+School.chatID);
    				School.user_commentnew=SQLitManager1.getArrayObjectTop(10);
    				SQLitManager1.close();
    		
    			}
            	
            	Intent intent = new Intent(MStudent2Activity.this,ChatActivity.class);
    			startActivity(intent);
    			finish();
   

            }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A fling makes onScroll follow the list with the strip highlight; idle stops
                    // that and loads images for the rows then visible.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                            isListenerScroll = true;
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            isListenerScroll = false;
                            adappter.loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                    }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (isListenerScroll) {
                            // The first visible row's key is looked up in words, and that label
                            // becomes the highlighted strip row.
                            String word = list[firstVisibleItem][0];
                            for (int i = 0; i < words.length; i++) {
                                    if (words[i].equals(word) && rightAdapter != null) {
                                            rightAdapter.selectId = i;
                                            rightAdapter.notifyDataSetChanged();
                                    }
                            }
                    }

                    mFirstVisibleItem = firstVisibleItem;
                    mVisibleItemCount = visibleItemCount;
                    
                    if (adappter != null && isFirstEnter && visibleItemCount > 0) {

                        adappter.loadBitmaps(firstVisibleItem, visibleItemCount);
                        isFirstEnter = false;
                     }
            }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    if (!(v.getId()==R.id.listIndex)) return false;

                    // Integer division happens before the float conversion. For example,
                    // viewHeight 810 gives ih 30, and a touch at y 95 gives id 3, the label "C".
                    float ih = viewHeight/words.length;
                    int id = (int) (event.getY() / ih);
                    switch (event.getAction()) {
                    // Action 0 is down: the strip turns grey with white text while pressed. Action
                    // 1 is up: it returns to white with black text.
                    case 0:
                    	isCanClose = false;
                    	listRight.setBackgroundColor(Color.argb(255, 144, 144, 144));
                    	rightAdapter.textColor = Color.WHITE;
                    	rightAdapter.bgColor = Color.argb(255, 144, 144, 144);
                    	break;
                    case 1:
                    	isCanClose = true;
                    	listRight.setBackgroundColor(Color.WHITE);
                    	rightAdapter.textColor = Color.BLACK;
                    	rightAdapter.bgColor = Color.WHITE;
                    	break;
                    }
                    if (id >= 0 && id < words.length) {
                    	rightAdapter.selectId = id;
                            // Letters with no rows have no map entry, so the list does not move
                            // for them.
                            Integer selectPosition = adappter.alphaIndexer.get(words[id]);
                            if (selectPosition != null) {
                            	listData.setSelection(selectPosition);
                            }
                    } 
                    rightAdapter.notifyDataSetChanged();
                    onChangeList(id);
                    // Returning false leaves the event to the ListView's own handling.
                    return false;
            }
    };

    

	
    

    /**
     * Adapter for the sorted rows; it also keeps a map from each key to the first row holding it,
     * and one URL per row for image loading.
     */
    class MyAdappter extends BaseAdapter {
        private Context					context;
        private String[][]         	    datas;
        private LayoutInflater			inflater;
        private HashMap<String, Integer> alphaIndexer;
        private String[] imageThumbUrls = null;
        private ImageLoader				imageLoader;

        
        
        public String[] getImageThumbUrls() {
			return imageThumbUrls;
		}

		public void setImageThumbUrls(String[] imageThumbUrls) {
			this.imageThumbUrls = imageThumbUrls;
		}

		public MyAdappter(Context context, String[][] datas) {
            this.context	= context;
            this.datas		= datas;
            
            inflater		= LayoutInflater.from(context);
            alphaIndexer 	= new HashMap<String, Integer>();
            this.imageThumbUrls = new String[datas.length];
            for (int i = 0; i < datas.length; i++) {
            	 
                    String keyCurr = datas[i][0];
                    String keyPre;
					// Rows are sorted, so comparing with the previous key records only the first
					// row of each group, for example "A"→0 and "B"→3 when rows 0–2 are all "A".
					keyPre = (i-1) >=0 ? datas[i-1][0] : "" ;
                    if (!keyCurr.equals(keyPre)) {
                            alphaIndexer.put(datas[i][0], i);
                    }
                    imageThumbUrls[i] = datas[i][4];
            }
            imageLoader = new ImageLoader(MStudent2Activity.this, School.imagepath);
            imageLoader.stub_id=R.drawable.default_th;
            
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
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mstudent_item, null);
				holder = new ViewHolder();
                holder.alpha	= (Button) convertView.findViewById(R.id.button1);
                holder.name		= (TextView) convertView.findViewById(R.id.textView2);
                holder.newImage		= (TextView) convertView.findViewById(R.id.pmainmenu_ImageView_tz);
                holder.myPhoto  = (ImageView) convertView.findViewById(R.id.myPhoto);
                convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            String keyCurr = datas[position][0];
            String keyPre;
			 keyPre = (position-1) >=0 ? datas[position-1][0] : "" ;
            // The letter header button is shown only on the first row of its group, using the same
            // previous-row comparison as the constructor.
            if (keyCurr.equals(keyPre)) {
                    holder.alpha.setVisibility(View.GONE);
            } else {
                    holder.alpha.setText(datas[position][0]);
                    holder.alpha.setVisibility(View.VISIBLE);
            }
            
            // A nonzero count shows a numbered badge; counts longer than two characters, such as
            // "120", show "···" instead. Zero shows an arrow with no text.
            if(!School.ClassCountItem2[newState[position]].equals("0")){
            	holder.newImage
				.setBackgroundResource(R.drawable.number_bg);
            	String info=School.ClassCountItem2[newState[position]];
            	if(info.length()>2)
            		holder.newImage.setText("···");
            	else
            		holder.newImage.setText(info);
            	holder.newImage.setPadding(5, 5, 5, 5);
            }else{
            	holder.newImage
				.setBackgroundResource(R.drawable.btn_arr);
            	holder.newImage.setText("");
            }
            holder.alpha.setFocusable(false);
            holder.alpha.setFocusableInTouchMode(false);
            holder.name.setText(datas[position][1]);
            // Tagging the photo view with its URL lets loadBitmaps find the view through
            // findViewWithTag.
            holder.myPhoto.setTag(datas[position][4]);
            setImageView(datas[position][4],holder.myPhoto);
            return convertView;
		}

		/**
		 * Goes through the visible range and skips empty URLs; any exception is printed and ends
		 * the rest of the loop.
		 */
		public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
            try {
                    for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    	if(!imageThumbUrls[i].equals("")){
                                String imageUrl = imageThumbUrls[i];
                                ImageView imageView = (ImageView) listData.findViewWithTag(imageUrl);
                                imageLoader.DisplayImage(imageUrl, imageView);
                    	}
                    	
                    }
            } catch (Exception e) {
                    e.printStackTrace();
            }
    	}
		
		private class ViewHolder {
			Button alpha;
			TextView name;
			TextView newImage;
			ImageView myPhoto;
		}
		
		  private void setImageView(String imageUrl,ImageView imageView) {
              imageLoader.DisplayImage(imageUrl, imageView);
		  }
    	
	}
    
    
    /**
     * Adapter for the index strip. The touch listener sets textColor and bgColor for unselected
     * rows, while the row at selectId is always drawn translucent blue with white text.
     */
    class  RightAdapter extends BaseAdapter {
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
                    TextView textView;
                    
                    if (convertView == null) {
                	     	View view = inflater.inflate(R.layout.list_select_right_item, null);
                            
                            textView = (TextView) view.findViewById(R.id.textView1);
                            convertView=view;
                            convertView.setTag(textView);
                            
                           
                    } else {
                    	 textView = (TextView) convertView.getTag();
                    }

                    if (selectId == position) {
                    	convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
                    	textView.setTextColor(Color.WHITE);
                    } else {
                    	convertView.setBackgroundColor(bgColor);
                    	textView.setTextColor(textColor);
                    	
                    }

                    // Row height is viewHeight/27, so the rows fill the measured list height. It
                    // is zero before the first pre-draw.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			                        LinearLayout.LayoutParams.FILL_PARENT,
			                        viewHeight/words.length );
                    
                    textView.setTextSize(12);
                    textView.setLayoutParams(lp);
                    textView.setText(datas[position]);
                    return convertView;
            }
    	}
  //按下键盘按钮时
  		public boolean onKeyDown(int keyCode, KeyEvent event) {
  		switch (keyCode) {
  		case KeyEvent.KEYCODE_BACK :
  			back();
  			break;
  		}
  		// Back is consumed, returning true, after back() runs; other keys go to the default
  		// handling.
  		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  		}
  		
  		public void clickback(View v){
  			back();
  		}
  		 
  		void back(){
  			// Prevents a second removeView and navigation when back is triggered again while the
  			// activity is already finishing.
  			if (isFinishing()) return;
  			System.out.println("School.array_select="+School.array_select);
  			
  			windowManager.removeView(popupTextView);
  			// Returns to MRStudentActivity explicitly and closes this screen rather than relying
  			// on the back stack.
  			intent = new Intent(MStudent2Activity.this,MRStudentActivity.class);
  			startActivity(intent);
  			finish();
  			
  		}
  		
  		
  		
  		@Override
  		protected void onStart() {
  			super.onStart();
  			// Each analytics session opened here is closed in onStop, so starts and ends stay
  			// paired across visibility changes.
  			FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
  		}
  	    @Override    
  	    protected void onStop() {    
  	        super.onStop();    
  	        FlurryAgent.onEndSession(this);    
  	    }       
}
