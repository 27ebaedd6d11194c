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

public class MStudentActivity extends Activity {
	Intent intent;
	private String[][] list=null;
	private int[] newState=null;
	WindowManager.LayoutParams lp;
	WindowManager windowManager;
	API_GetPtoStudent API_GetPtoStudent;
    private ListView listData;
    private ListView listRight;
    private MyAdappter adappter;
    private RightAdapter rightAdapter;
    private TextView popupTextView;
    private String words[] = new String[] { "#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };
	int count;
    private boolean isListenerScroll;
    School School;
	Context context;
    private boolean isCanClose;
    Dialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
		School = (School)getApplicationContext();
        setContentView(R.layout.mstudent);
		h=getWindowManager().getDefaultDisplay().getHeight();
		w=getWindowManager().getDefaultDisplay().getWidth();
        popupTextView = (TextView) LayoutInflater.from(this).inflate(
            R.layout.list_popup_char_hint, null);
        popupTextView.setVisibility(View.INVISIBLE);
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
        lp.x=(w-220)/2;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(popupTextView, lp);
        initView();
}
    
    public void initView(){
    	listData= (ListView)findViewById(R.id.listData);
    	listRight = (ListView) findViewById(R.id.listIndex);
    	 // 排序并生成列表
        initArray();
    	adappter = new MyAdappter(this,list);
    	listData.setAdapter(adappter);
    	listData.setOnScrollListener(scrollListener);
    	listData.setOnItemClickListener(onItemClickListener);
        
        
        rightAdapter = new RightAdapter(this, words);
        listRight.setAdapter(rightAdapter);
        listRight.setScrollbarFadingEnabled(false);
        listRight.setOnTouchListener(touchListener);
    	
        TextView titleView = (TextView) findViewById(R.id.pclass_TextView_title);
        // 根据ListView的高度，调整索引栏里每个Item的高度，使填满。子项在Adapter中被设置
        ViewTreeObserver vto = listData
            .getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    int h = listData
                        .getMeasuredHeight();
                    int w = listData
                        .getMeasuredWidth();
                    viewHeight = h;
                    hasMeasured = true;
                    if (rightAdapter != null)
                        rightAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }
    public void initArray(){
    	if(School.StudentName!=null){
    		list=new String[School.StudentName.length][5];
    		newState=new int[School.StudentNew.length];
    	}
    	else{
    		list=new String[0][5];
    	}
    	for(int i=0;i<list.length;i++){
    		newState[i]=i;
    		if (School.StudentName[i].equals("")) {
				list[i][0]="#";
				list[i][1]="";
            } else {
            	// 生成首字母缩写
            	String key=cn2FirstSpell(School.StudentName[i]);
                if (key == null || key.equals("") || key.trim().length()==0) {
					list[i][0]="#";
                } else {
                    Pattern p = Pattern.compile("^[A-Za-z]+$");
                    if (p.matcher(new StringBuffer().append(key).toString()).matches()) {
                    	list[i][0]= key;
                    } else {
                    	list[i][0]= "#";
                    }
                }
                list[i][1]=School.StudentName[i];
                list[i][2]=School.StudentID[i];
                if (School == null|School.smallPhotos[i].equals("")) {
                	list[i][3]="";
                } else {
                	list[i][3]=School.smallPhotos[i];
                }
                list[i][4]=School.StudentMessageCount[i];
			}
    	}
    	srotArray();
    }
    // 按首字母排序，newState随之交换
    public void srotArray(){
    	for(int i=0;i<list.length;i++){
    		for(int j=i;j<list.length;j++){
	    		int cmp=list[i][0].compareTo(list[j][0]);
	    		if(cmp>=0){
	    			String temp[]=list[i];
	    			list[i]=list[j];
	    			list[j]=temp;
	    			int tempState=newState[i];
	    			newState[i]=newState[j];
	    			newState[j]=tempState;
	    		}
    		}
    	}
    }
    public static String cn2FirstSpell(String pinyin) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = pinyin.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (arr[0] > 128) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[0],
                    defaultFormat);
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
	
    /**
     * click back
     * @param view
     */
    public void clickback(View view){
    	back();
    }
    // 返回键返回上一页，其余按键交给系统
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    void back(){
		if (isFinishing()) return;
		windowManager.removeView(popupTextView);
		intent = new Intent(MStudentActivity.this,MRStudentActivity.class);
		startActivity(intent);
		finish();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this,DataMessage_User.FlurryKey);
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    private int mFirstVisibleItem;// 第一项的位置
    private int mVisibleItemCount;// 可见的项数
    private boolean isFirstEnter = true;// 第一次进来的时候
    // 自定义的适配器
    class MyAdappter extends BaseAdapter {
        private Context context;
        private String[][] datas;
        private LayoutInflater inflater;
        private  HashMap<String,Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
        private String[] imageThumbUrls = null;//保存ListView全部图片的URL地址 
        private ImageLoader imageLoader;

	public String[] getImageThumbUrls() {
		return imageThumbUrls;
	}
	public void setImageThumbUrls(String[] imageThumbUrls) {
		this.imageThumbUrls = imageThumbUrls;
	}
        public MyAdappter(Context context, String[][] datas) {
            this.context = context;
            this.datas = datas;
            inflater = LayoutInflater.from(context);
            
              alphaIndexer = new HashMap<String, Integer>();
              imageThumbUrls=new String[datas.length];
                for (int i = 0; i < datas.length; i++) {
                  String keyCurr = datas[i][0];
                  String keyPre = i - 1 >= 0 ? datas[i - 1][0]
                    : "";
    
                  if (!keyCurr.equals(keyPre)) {
                          alphaIndexer.put(datas[i][0], i);
                  }
                  imageThumbUrls[i]=datas[i][3];
                }
                imageLoader=new ImageLoader(context,School.imagepath);
                imageLoader.stub_id=R.drawable.default_th;
          final int maxMemory = (int) Runtime.getRuntime().maxMemory(); 
          final int cacheSize = maxMemory / 8; 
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
                holder.alpha = (Button) convertView
                    .findViewById(R.id.button1);
                holder.name = (TextView) convertView
                    .findViewById(R.id.textView2);
                holder.newImage = (TextView) convertView.findViewById(R.id.pmainmenu_ImageView_tz);
                holder.myPhoto = (ImageView) convertView
                    .findViewById(R.id.myPhoto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 当前一个字母和前面相同的时候就隐藏首字母所在的Button
            String keyCurr = datas[position][0];
            String keyPre =  position - 1 >= 0 ? datas[position - 1][0] : "";
            if (keyCurr.equals(keyPre)) {
                holder.alpha.setVisibility(View.GONE);
            } else {
                holder.alpha.setText(datas[position][0]);
                holder.alpha.setVisibility(View.VISIBLE);
            }
			if (!School.StudentNew[newState[position]].equals("0")) {
                holder.newImage.setBackgroundResource(R.drawable.number_bg);
                String oo=School.StudentNew[newState[position]];
                if(oo.length()>2){
                	holder.newImage.setText("···");
                }
                else{
                holder.newImage.setText(School.StudentNew[newState[position]]);
                }
				holder.newImage.setPadding(5, 5, 5, 5);
			}
			else{
				holder.newImage.setBackgroundResource(R.drawable.btn_arr);
				holder.newImage.setText("");
			}
             holder.alpha.setFocusable(false);
            holder.alpha.setFocusableInTouchMode(false);
            holder.name.setText(datas[position][1]);
            holder.myPhoto.setTag(datas[position][3]);
            setImageView(datas[position][3],holder.myPhoto); 
            return convertView;
        }
        
   public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {   
      try {
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {   
        	  if(!imageThumbUrls[i].equals("")){
			          String imageUrl = imageThumbUrls[i];   
			          ImageView imageView = (ImageView) listData.findViewWithTag(imageUrl);   
			          imageLoader.DisplayImage(imageUrl, imageView);
        	  }
        }   
        }catch (Exception e) {  
            e.printStackTrace(); 
        	}
    }  
   private void setImageView(String imageUrl, ImageView imageView) {
	   imageLoader.DisplayImage(imageUrl, imageView);
    }
    }

    // 放在word外侧的列表，每个值的显示
    class RightAdapter extends BaseAdapter {
        public int textColor = Color.BLACK;
        public int bgColor = Color.WHITE;
        public int selectId = 0;

        private Context context;
        private String[] datas;
        private LayoutInflater inflater;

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
            TextView textView = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                    R.layout.list_select_right_item, null);
                textView = (TextView) convertView.findViewById(R.id.textView1);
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
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, viewHeight / words.length);
            textView.setTextSize(12);
            textView.setLayoutParams(ll);
            textView.setText(datas[position]);
            return convertView;
        }
        
    }

    // 在中间弹出当前字母的提示
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int id = msg.getData().getInt("id");
                if (id < words.length && id >= 0) {
                    popupTextView.setText(words[id]);
                    popupTextView.setVisibility(View.VISIBLE);
                }
                if (isCanClose) {
                    handler1.postDelayed(closePopup, 1000);
                }
            }
        }
    };
    // 关闭这个popup
    private Runnable closePopup = new Runnable() {

        @Override
        public void run() {
            popupTextView.setVisibility(View.INVISIBLE);
        }
    };

    private class ViewHolder {
        Button alpha;
        TextView name;
        TextView newImage;
        ImageView myPhoto;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			School.chatID = list[position][2];
			School.stye=11;
			School.ChatTT=list[position][1];
			School.StuMessageCount=list[position][4];
            School.addPath(School.chatID + "/");
			School.array_select++;
			School.chatback=5;
            windowManager.removeView(popupTextView);
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh.newImage.getText().toString().equals("")) {
				School.newID=0;
			} else {
				School.newID=1;
			}
            SQLitManager SQLitManager = new SQLitManager(
                context, String.valueOf(School.MID)
                + "_message_" + School.chatID);
            int count = SQLitManager
                .getCout();
            if (count > 0 && School.newID == 0) {
            	School.user_commentnew = 	SQLitManager
					.getArrayObjectTop(10);
            }
            SQLitManager.close();
			Intent intent = new Intent(MStudentActivity.this, ChatActivity.class);
	        startActivity(intent);
	        finish();
        }
    };

    private int h=0;
    private int viewHeight = 0;// ListView的高度
    private int w=0;
    private boolean hasMeasured = false;// 是否已经设置过Item的高度，避免重复设置
    
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.listIndex) {
                float height = viewHeight / words.length;
                int id = (int) (event.getY() / height);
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
                    Integer index = adappter.alphaIndexer
                    .get(words[id]);
                    if (index != null) {
                        listData
                        .setSelection(index);
                    }
                }
                rightAdapter.notifyDataSetChanged();
                onChangeList(id);
            }
            return false;
        }
    };
    
    public void onChangeList(int id) {
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        msg.setData(bundle);
        handler1.sendMessage(msg);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_FLING) {
                isListenerScroll = true;
            } else if (scrollState == SCROLL_STATE_IDLE) {
                isListenerScroll = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
            if (isListenerScroll) {
                String key = list[firstVisibleItem][0];
                for (int i = 0; i < words.length; i++) {
                    if (words[i].equals(key)&&rightAdapter!=null) {
                        rightAdapter.selectId = i;
                        rightAdapter.notifyDataSetChanged();
                    }
                }
            }
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
              if (adappter != null && isFirstEnter && visibleItemCount > 0) {
             		 isFirstEnter = false;
                  }
        }
    };
}
