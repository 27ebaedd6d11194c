/*
 * Runs one attendance screen for a class, and the "Category" extra picks which one: arrival (1)
 * and departure (2) show a single-column list of students with tick toggles, while the morning
 * check (3) shows an alphabetically sorted list with three health-state buttons, a remark link and
 * an A–Z side index. Each change is written straight into the student list held by the application
 * object, and counters kept in this activity feed the summary line through setNotificationText.
 * The letter index links three things: listarray, a first-letter array sorted together with the
 * student list; the adapter's letter-to-position map; and a floating popup added to the window
 * manager. Uploading and leaving start request threads that are handed mHandler.
 */
package com.brivevik.school.haifu.kindersnips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.School;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSSignActivity extends Activity{

	//view
	
	TextView notification_text;
	/**
	 * Holds the arrival or departure list; it is assigned only when style is 1 or 2.
	 */
	ListView mGridView;
	/**
	 * The student list and its letter index are assigned only when style is 3.
	 */
	ListView mlist;
	ListView mlist_index;
	/**
	 * Holds one first-letter key per student, index-aligned with School.studendArray after
	 * srotArray runs; a name whose first letter is not Latin gets "#".
	 */
	String[] listarray;
	MStudenterListAdapter Listadapter;
	MStudenterGridAdapter Gridadapter;
	TextView mclass_tt;
	
	LinearLayout listlayout;
	LayoutInflater inflater;
	Context context;
	ImageLoader imageloader;
	Dialog dialog;
	/**
	 * Holds 1 for arrival, 2 for departure or 3 for morning check, read from the "Category" extra
	 * with 1 as the default.
	 */
	int style;
	
	School School;
	
	int h;
	int w;
	/**
	 * Holds the 27 index labels. "#" comes first because it sorts before 'A' under
	 * String.compareTo, so the index order matches the order srotArray produces.
	 */
	private String[] words = {"#","A", "B", "C", "D", "E", "F", "G", "H","I","J","K","L",
    		"M", "N", "O", "P", "Q", "R","S","T","U","V","W","X","Y","Z" };
	
	private boolean hasMeasured = false;
	
	/**
	 * Stores the measured height of the data list. It stays 0 until the first pre-draw, and it is
	 * used both to size index rows and to map touch positions to letters.
	 */
	private int viewHeight = 0;
	
	private int mFirstVisibleItem;
	
	private int mVisibleItemCount;
	
	/**
	 * This flag is true only between the start of a fling and the list going idle. During that
	 * time the index highlight follows the list, but not while the user drives the list from the
	 * index.
	 */
	private boolean isListenerScroll;
	
	/**
	 * This stays false while a finger is on the index; handler1 schedules the popup to hide only
	 * once it is true.
	 */
	private boolean isCanClose;
	
	private TextView popupTextView;
	
	WindowManager.LayoutParams lp;
	WindowManager windowManager;
	
	
	AlertDialog.Builder alertDialog;
	/**
	 * Shows a dialog whose single button only closes it; the builder is kept in the alertDialog
	 * field.
	 */
	void showalertdilog(Context context,String title,String text,String bt_text){
		
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(text);
		alertDialog.setNegativeButton(bt_text, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

				
			}
		});
		alertDialog.show();
		
	}
	
	
	//class
	
	class ListItem{
		ImageView img;
		TextView name;
		TextView show_check;
		TextView show_Remark;
		Button alpha;
		
		Button check1;
		Button check2;
		Button check3;
		Button checktext;
		
		/**
		 * Copies the student's HealthStatus: 0 means unset and 1–3 are the three states.
		 * setCheckButton reads it.
		 */
		int check;
		
	}
	class GridItem{
		ImageView img;
		TextView name;
		ImageView check;
		/**
		 * Mirrors the flag shown for the current style: ComeTime in arrival, LeaveTime in
		 * departure.
		 */
		boolean is;
	}
	
	/**
	 * peoplenumber1 is counted once by checkNumber. peoplenumber2 starts at 0 and tracks ticks set
	 * minus ticks cleared on the grid during this visit.
	 */
	int peoplenumber1 ;
	int peoplenumber2;
	/**
	 * These count students whose HealthStatus is 1, 2 and 3. The check button handlers move one
	 * unit from the old state's counter to the new one.
	 */
	int peoplestate_number1;
	int peoplestate_number2;
	int peoplestate_number3;

	
	public class MStudenterListAdapter extends BaseAdapter{
		
		String[] datas;
		/**
		 * Maps each key to the first row that carries it, so the side index can jump to the start
		 * of a letter's run.
		 */
		private HashMap<String, Integer> alphaIndexer;
		
		public MStudenterListAdapter(Context context,String[] data)
		{
			datas = data;
			alphaIndexer = new HashMap<String, Integer>();
			alphaIndexer = new HashMap<String, Integer>();
			// A key is stored only when it differs from the one before it. For the sorted keys
			// {"#","A","A","B"} this gives #→0, A→1, B→3.
			for (int i = 0; i < datas.length; i++)
			{
				String keyCurr;
				String keyPre = "";
				
				keyCurr = datas[i];
				keyPre = (i - 1) >= 0 ? datas[i - 1] : "";				
				if (!keyCurr.equals(keyPre)){
					alphaIndexer.put(datas[i], i);
				}
			}
			
		}
		@Override
		public int getCount() {
			// Rows come from the shared list rather than datas; both have the same length because
			// initArray sizes listarray from that list.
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
		public View getView(int position, View convertView, ViewGroup parent) {
		
			final ListItem item;
		    final int	tpi=position;
			
			if(convertView==null){
		    	
				item = new ListItem();
				
		    	// The inflater field is set in onCreate before this adapter is created.
		    	convertView = inflater.inflate(R.layout.kslist_item, null);
		    	convertView.setTag(item);
		    	item.img = (ImageView) convertView.findViewById(R.id.kslist_item_img);
		    	item.name = (TextView) convertView.findViewById(R.id.kslist_item_name);
		    	item.show_check = (TextView) convertView.findViewById(R.id.kslist_item_show_check_text);
		    	item.check1 = (Button) convertView.findViewById(R.id.kslist_item_check1);
		    	item.check2 = (Button) convertView.findViewById(R.id.kslist_item_check2);
		    	item.check3 = (Button) convertView.findViewById(R.id.kslist_item_check3);
		    	item.checktext = (Button) convertView.findViewById(R.id.kslist_item_check_text);
		    	item.alpha = (Button)convertView.findViewById(R.id.button1);
		    	
		    	// The buttons carry the holder so their listeners can reach this row's views.
		    	item.check1.setTag(item);
		    	item.check2.setTag(item);
		    	item.check3.setTag(item);
	
		    	item.show_Remark = (TextView) convertView.findViewById(R.id.kslist_item_r_text);
		    	
		    	item.show_check.setTextColor(Color.rgb(255,255,255));
    	
		    }else {
		    	item = (ListItem) convertView.getTag();
		    	
		    }
		    
			// The letter header shows only on the first row of each run of equal keys; the rows
			// after it hide it.
			String keyCurr = datas[position];
			String keyPre = position - 1 >= 0 ? datas[position - 1] : "";

			if (keyCurr.equals(keyPre)){
			
				item.alpha.setVisibility(View.GONE);
			} else{
			
				item.alpha.setText(datas[position]);
				item.alpha.setVisibility(View.VISIBLE);
			}

		    item.name.setText(School.studendArray.get(position).StudentName);
		    item.check = School.studendArray.get(position).HealthStatus;
		    setCheckButton(item);
		    imageloader.DisplayImage(School.studendArray.get(position).StudentImg, item.img);
		    
		    // New listeners are attached on every bind so that tpi matches the row now shown in
		    // the recycled view.
		    item.check1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ListItem item = (ListItem) v.getTag();
					
				    // Moves one count from the old state to state 1. For example, going from 2 to
				    // 1 gives number1 +1 and number2 −1. When the state is already 1, the default
				    // case leaves the counts unchanged.
				    switch(School.studendArray.get(tpi).HealthStatus)
				    {
				    
				    case 0:
				    	peoplestate_number1++;
				    	break;
				    	
				    case 2:
				    	peoplestate_number1++;
				    	peoplestate_number2--;
				    	break;
				    	
				    case 3:
				    	peoplestate_number1++;
				    	peoplestate_number3--;
				    	break;
				    	
				    default:
				    	break;
				    }
				    
					// The new state is stored in the shared list first, then copied to the holder
					// so setCheckButton recolours this row.
					School.studendArray.get(tpi).HealthStatus = 1;
					item.check = School.studendArray.get(tpi).HealthStatus;
					setCheckButton(item);

					
					setNotificationText();
				}
		    });
		    item.check2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ListItem item = (ListItem) v.getTag();
					
				    switch(School.studendArray.get(tpi).HealthStatus)
				    {
				    
				    case 0:
				    	peoplestate_number2++;
				    	break;
				    	
				    case 1:
				    	peoplestate_number2++;
				    	peoplestate_number1--;
				    	break;
				    	
				    case 3:
				    	peoplestate_number2++;
				    	peoplestate_number3--;
				    	break;
				    	
				    default:
				    	break;
				    }
					School.studendArray.get(tpi).HealthStatus = 2;
					item.check = School.studendArray.get(tpi).HealthStatus;
					setCheckButton(item);
					
					setNotificationText();
				}
		    });
		    // This follows the same transitions as check1, targeting state 3.
		    item.check3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ListItem item = (ListItem) v.getTag();
				    switch(School.studendArray.get(tpi).HealthStatus)
				    {
				    
				    case 0:
				    	peoplestate_number3++;
				    	break;
				    	
				    case 1:
				    	peoplestate_number3++;
				    	peoplestate_number1--;
				    	break;
				    	
				    case 2:
				    	peoplestate_number3++;
				    	peoplestate_number2--;
				    	break;
				    	
				    default:
				    	break;
				    }
					School.studendArray.get(tpi).HealthStatus = 3;
					item.check = School.studendArray.get(tpi).HealthStatus;
					setCheckButton(item);
					
					setNotificationText();
				
				}
		    });
		    item.checktext.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
								
					// Passes the row index and current remark; onActivityResult writes the edited
					// remark back to the same index.
					Intent intent = new Intent(KSSignActivity.this,KSRemarkActivity.class);
					intent.putExtra("index",tpi);
					intent.putExtra("remark_text", School.studendArray.get(tpi).Remark);
					startActivityForResult(intent,1);
					
				}
		    	
		    });
			return convertView;
		}
		
		 
	}
	public class MStudenterGridAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final GridItem item;
		    final int	tpi=position;
			
			if(convertView == null){
		    	
				item = new GridItem();
		    	convertView = inflater.inflate(R.layout.ksgrid_item, null);
		    	convertView.setTag(item);
		    	item.img = (ImageView) convertView.findViewById(R.id.ksgrid_item_img);
		    	item.name = (TextView) convertView.findViewById(R.id.ksgrid_item_name);
		    	item.check = (ImageView) convertView.findViewById(R.id.ksgrid_item_check);
		    	
		    }else{
		    	item = (GridItem) convertView.getTag();
		    }
		    
		     // The tick image shows red for arrival and gray for departure when the flag is set,
		     // and white when it is not.
		     item.name.setText(School.studendArray.get(position).StudentName);
		    
		     imageloader.stub_id = R.drawable.default_th2;
			 imageloader.DisplayImage(School.studendArray.get(position).StudentImg, item.img);
			 
			 if (style == 1 ) {
				 item.is = School.studendArray.get(position).ComeTime;
			 }
			 else if(style == 2 ){
				 item.is = School.studendArray.get(position).LeaveTime;
			 }

			 if(item.is){
				 
				 
				if(style == 1 )
					 item.check.setImageResource(R.drawable.tick_red);
				else 
					item.check.setImageResource(R.drawable.tick_gray);
			 }else{
				 item.check.setImageResource(R.drawable.tick_white);
			 }
			 
			 convertView.setOnClickListener(new View.OnClickListener(){
		    	
						@Override
						public void onClick(View v) {
							
							
							
							
							GridItem item = (GridItem) v.getTag();
							
							// On arrival, ComeTime flips on each tap.
							if(style == 1){
								
								School.studendArray.get(tpi).ComeTime = !(School.studendArray.get(tpi).ComeTime);
								item.is = School.studendArray.get(tpi).ComeTime;
								
								
							}else {
								
								// A student not yet marked as arrived cannot be marked as left.
								// The warning is shown and neither the flags nor the counters
								// change.
								if(School.studendArray.get(tpi).ComeTime == false){
					 						
									School.showalertdilog(context, getString(R.string.warning), getString(R.string.ks_leave_dialog), getString(R.string.dok));
									return;
												
								}
								
								School.studendArray.get(tpi).LeaveTime = (School.studendArray.get(tpi).LeaveTime == false)? true:false;
								item.is = School.studendArray.get(tpi).LeaveTime;
								
							}
							
							System.out.println("OnItemClick=>arg2 ="+tpi+",item.is="+item.is);
							
							// The counter follows the toggle direction: setting a tick adds 1 and
							// clearing it subtracts 1, so tapping the same row twice leaves
							// peoplenumber2 unchanged.
							if(item.is){
								peoplenumber2 ++;
								
								
								if(style == 1 )
									 item.check.setImageResource(R.drawable.tick_red);
								else 
									item.check.setImageResource(R.drawable.tick_gray);
							}else{
								peoplenumber2 --;
								item.check.setImageResource(R.drawable.tick_white);
							}
							
							setNotificationText();
							 
						}
		     });
    
			return convertView;
		}
		 
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// The application object holds the student list that every adapter, counter and upload
		// reads and writes.
		School = (School)getApplicationContext();
		
		style = getIntent().getIntExtra("Category",1);
		  
		imageloader = new ImageLoader(context, School.imagepath);
		imageloader.stub_id = R.drawable.default_th2;
		
		h=getWindowManager().getDefaultDisplay().getHeight();
		w=getWindowManager().getDefaultDisplay().getWidth();
		
		// The counters start from zero here because checkNumber only adds to them.
		peoplenumber1 = 0;
		peoplenumber2 = 0;
		peoplestate_number1 = 0;
		peoplestate_number2 = 0;
		peoplestate_number3 = 0;
		
		checkNumber();		
		
		
		// The letter popup is a standalone window view, hidden until an index letter is touched.
		// Its flags keep it from taking touches or focus away from the list beneath.
		popupTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
		popupTextView.setVisibility(View.INVISIBLE);
		
		lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// This centres the popup horizontally from the screen width; for example, with w = 720,
		// lp.x is (720 − 220) / 2 = 250.
		lp.x=(w-220)/2;
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(popupTextView, lp);
        
		
		setContentView(R.layout.kssign);
		
		
		notification_text = (TextView)findViewById(R.id.kssign_notification_text);
		mclass_tt = (TextView)findViewById(R.id.kssign_tt);
		listlayout = (LinearLayout)findViewById(R.id.kssign_listlayout);
		
		// This must be set before any adapter's getView runs, because every row is inflated with
		// it.
		inflater=LayoutInflater.from(context);
		
		System.out.println("style==>"+style);
		 // This runs after checkNumber has filled the counters and notification_text has been
		 // found.
		 setNotificationText();
		
		switch(style){
		
			case 1:
				mclass_tt.setText(R.string.ksenter);
				
				Gridadapter = new MStudenterGridAdapter();
				View gridview = inflater.inflate(R.layout.ksgridview, null);
				mGridView = (ListView)gridview.findViewById(R.id.ksgridView);
				mGridView.setCacheColorHint(Color.parseColor("#00000000"));
				mGridView.setDividerHeight(0);
				mGridView.setAdapter(Gridadapter);
				listlayout.addView(gridview);
				
				TextView entertext = (TextView)findViewById(R.id.kssign_updata);
				entertext.setText(R.string.ks_enter_updata);
				
				break;
				
			case 2:
				mclass_tt.setText(getString(R.string.ksleave));
				
				Gridadapter = new MStudenterGridAdapter();
				View gridview2 = inflater.inflate(R.layout.ksgridview, null);
				mGridView = (ListView)gridview2.findViewById(R.id.ksgridView);
				mGridView.setCacheColorHint(Color.parseColor("#00000000"));
				mGridView.setDividerHeight(0);
				mGridView.setAdapter(Gridadapter);
				listlayout.addView(gridview2);
				
				TextView lefttext = (TextView)findViewById(R.id.kssign_updata);
				lefttext.setText(R.string.ks_leave_updata);
				break;
				
			case 3:
				
				TextView checktext = (TextView)findViewById(R.id.kssign_updata);
				checktext.setText(R.string.ks_morningcheck_updata);
				mclass_tt.setText(getString(R.string.ksmorningcheck_tt));
				
				View listview = inflater.inflate(R.layout.kslistview, null);
				mlist = (ListView)listview.findViewById(R.id.kslistData);
				mlist_index = (ListView)listview.findViewById(R.id.kslistIndex);

				// initArray must run before the adapter is built. Its sort reorders
				// School.studendArray, and the constructor reads listarray to build the letter
				// map.
				initArray();
				Listadapter = new MStudenterListAdapter(this, listarray);
				mlist.setAdapter(Listadapter);
				
				mlist.setOnScrollListener(scrollListener);
				
	            rightAdapter = new RightAdapter(this, words);
				
	            mlist_index.setAdapter(rightAdapter);
	            mlist_index.setScrollbarFadingEnabled(false);
	            
	            mlist_index.setOnTouchListener(touchListener);
	            
	            
	            ViewTreeObserver vto = mlist.getViewTreeObserver();
	            // On the first pre-draw this records the list's measured height once, then
	            // refreshes the index so each letter row can be sized from it. Returning true lets
	            // the frame draw.
	            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						if(!hasMeasured){
							
							int pheight = mlist.getMeasuredHeight();
							mlist.getMeasuredWidth();
							
							
							viewHeight = pheight;
							hasMeasured = true;
							
							
							if(rightAdapter != null)
								rightAdapter.notifyDataSetChanged();
								
						}
						return true;
					}
				});
	            
				listlayout.addView(listview);
				break;
				
				default:
					break;
			}
		
	}
	
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// This dispatches on the int stored under "msg" in the message bundle, not on
			// msg.what. Codes 99, 100 and unknown values close the wait dialog; 26 and 31 leave
			// for the class screen.
			switch(msg.getData().getInt("msg")){
			
			case 26:
					Intent intent = new Intent(KSSignActivity.this,KSClassActivity.class);
					intent.putExtra("Manange",style);
					startActivity(intent);
					finish();
				break;
			
			case 99:
					if(dialog!=null){
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
					Toast.makeText(context, getString(R.string.plscnint), Toast.LENGTH_SHORT).show();
				break;
				
			case 100:
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
                showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
						
				break;
			case 31:
				Toast.makeText(context, getString(R.string.ks_scusses_update), Toast.LENGTH_LONG).show();
				back();
				break;
				
			case 1:
				
				break;
			default:
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				break;
			
			}
		
			
		}
		
		
	};
	/**
	 * The wait dialog cannot be cancelled by the user; mHandler dismisses it.
	 */
	public void ShowWaitDialog(){
    	
    	dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
    	dialog.setCancelable(false);
    }
	public void initArray() {

		// A null or empty student list yields an empty key array, so the loop and the sort do
		// nothing.
		if(School.studendArray != null && School.studendArray.size()>0)
			listarray = new String[School.studendArray.size()];
		else listarray	= new String[0];
			
		for (int i = 0; i < listarray.length; i++)
		{
			

			// The empty-name test comes first because cn2FirstSpell reads the first character of
			// its input.
			if(School.studendArray.get(i).StudentName.equals("")){
				listarray[i] = "#";
			}else if(cn2FirstSpell(School.studendArray.get(i).StudentName) == null ||cn2FirstSpell(School.studendArray.get(i).StudentName).equals("")||cn2FirstSpell(School.studendArray.get(i).StudentName).trim().length()==0){
				listarray[i] = "#";
			}
			else {
				String item = cn2FirstSpell(School.studendArray.get(i).StudentName);
				// Only keys made purely of Latin letters are kept; "3" from a name starting with a
				// digit becomes "#".
				Pattern pat=Pattern.compile("^[A-Za-z]+$");
				Matcher mat=pat.matcher(item+"");
				if(mat.matches())
				listarray[i] = item;
				else listarray[i] = "#";
			}	
		}
		srotArray();
	}
	/**
	 * This sorts listarray in ascending order and swaps School.studendArray entries in step with
	 * it. For every pair with j ≤ k, it swaps when key j ≥ key k. For example, {"C","A","B"}
	 * becomes {"A","C","B"} and then {"A","B","C"}.
	 */
	public void srotArray(){
		String temp;
		StudentItem temps;
		for (int j = 0; j < listarray.length; j++){

			for (int k = j; k < listarray.length; k++){
				
				if (listarray[j].compareTo(listarray[k]) >= 0)
						{
					temp = listarray[j];
					temps =School.studendArray.get(j);
					
					listarray[j] = listarray[k];
					School.studendArray.set(j, School.studendArray.get(k));
					
					listarray[k] = temp;

					School.studendArray.set(k,temps);
					
						}	
			}
		}
	}
	
	
	/**
	 * Returns the uppercase first letter for the first character only. A character above 128 is
	 * looked up as Hanyu Pinyin and the first letter of its first reading is taken; any other
	 * character is kept as is. For example, "li" gives "L". The input must have at least one
	 * character.
	 */
	public static String cn2FirstSpell(String chinese) {
	        StringBuffer pybf = new StringBuffer();
	        char[] arr = chinese.toCharArray();
	        char ch=arr[0];

	        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
	        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	       
	            if (ch > 128) {
	                try {
	                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(ch, defaultFormat);
	                    // A null result means pinyin4j had no reading, so the buffer stays empty
	                    // and the caller maps "" to "#".
	                    if (temp != null) {
	                    	
	                        pybf.append(temp[0].charAt(0));
	                    }
	                } catch (BadHanyuPinyinOutputFormatCombination e) {
	                    e.printStackTrace();
	                }
	                
	            } else {
	                pybf.append(ch);
	            }

	        // \W removes non-word characters, so a leading "-" becomes "" while digits and letters
	        // survive.
	        return pybf.toString().replaceAll("\\W", "").trim().toUpperCase();
	    }
	
	/**
	 * Fills the style's string resource by replacing placeholder tokens with the counters. Any
	 * other style sets empty text.
	 */
	public void setNotificationText(){
		
		String text= "";
		
		switch(style){
		
		case 1:
			text =getString(R.string.kssign_enter_text).replace("vv",""+peoplenumber1).replace("zz",""+peoplenumber2);
			
		
			break;
		case 2:
			text =getString(R.string.kssign_leave_text).replace("vv",""+peoplenumber1).replace("zz",""+peoplenumber2);
			break;
		case 3:
			// Morning check also shows the total class size in "pp" and the three health-state
			// counts.
			text =getString(R.string.kssign_morningcheck_text).replace("vv",""+peoplenumber1).replace("pp",School.studendArray.size()+"").replace("~~",peoplestate_number1+"").replace("!!", peoplestate_number2+"").replace("@@", peoplestate_number3+"");
			
			break;
			default:
				break;
		}
		
		notification_text.setText(text);
		
	}
	RightAdapter rightAdapter;
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 if(scrollState == SCROLL_STATE_FLING)
			 {
				 isListenerScroll = true;
			 }
			 else if(scrollState == SCROLL_STATE_IDLE)
			 {
				 isListenerScroll = false;
			 }
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
			// While a fling is running, the index highlight moves to the letter of the first
			// visible row.
			if(isListenerScroll){
				
				String word = listarray[firstVisibleItem];
				
				for(int i = 0;i<words.length;i++)
				{
					if(words[i].equals(word))
						if(rightAdapter != null){
						rightAdapter.selectId = i;
						rightAdapter.notifyDataSetChanged();
					}
				}				
			}
			 mFirstVisibleItem = firstVisibleItem;
			 mVisibleItemCount = visibleItemCount;
		}
	};
	
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float y;
			int id;

			if (v.getId() == R.id.kslistIndex)
			{
				// Each index row is viewHeight/27 pixels tall, using integer division. For
				// example, with a height of 540 each row is 20, so a touch at y = 65 gives id 3,
				// which is "C".
				float perHeitht = viewHeight / words.length;
				y = event.getY();
				id = (int) (y / perHeitht);
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						
						// A press greys the whole index and blocks the popup from closing; lifting
						// the finger restores white and allows the delayed close.
						isCanClose = false;
						
						mlist_index.setBackgroundColor(Color.argb(255,144,144,144));
						rightAdapter.textColor = Color.WHITE;
						rightAdapter.bgColor = Color.argb(255,144,144,144);
						break;
						
					case MotionEvent.ACTION_UP:
						mlist_index.setBackgroundColor(Color.WHITE);
						rightAdapter.textColor = Color.BLACK;
						rightAdapter.bgColor = Color.WHITE;
						isCanClose = true;
						
						break;
						
					default:
						break;
		
				}
				// Touches outside the index's letter range are ignored. A letter with no students
				// has no map entry, so the list does not move.
				if (id >= 0 && id < words.length)
				{
					rightAdapter.selectId = id;
					Integer position = Listadapter.alphaIndexer.get(words[id]);
					if(position!=null)
                    mlist.setSelection(position);
				}
				
				
				rightAdapter.notifyDataSetChanged();
				// The popup update is still posted for an out-of-range id, but handler1 ignores
				// the letter and only schedules the close.
				onChangeList(id);
				
			}

			// Returning false leaves the touch to the index ListView's own handling.
			return false;
		}
	};

	
	public void onChangeList(int id){
		
		System.out.println("id="+id);
		
		Message msg=new Message();
		msg.what=1;
		Bundle bundle=new Bundle();
		bundle.putInt("id",id);
		msg.setData(bundle);
		 // This goes through handler1 so the popup is updated on the main thread's message queue.
		 handler1.sendMessage(msg);
		
	}
	private Handler  handler1=new Handler(){
		 public void handleMessage(Message msg) {
		    	if(msg.what==1){
		    		int position=msg.getData().getInt("id");
		    		if(position < words.length&&position>=0){
		    		String first=words[position];
		    			popupTextView.setText(first);
		    			popupTextView.setVisibility(View.VISIBLE);

		    		}
		    		
		    		// Once the finger is lifted, the popup hides one second later through
		    		// closePopup.
		    		if(isCanClose)
		    		handler1.postDelayed(closePopup, 1000);
		    		
		    	}
		    }
	};
	
	private Runnable closePopup = new Runnable() {
		
		@Override
		public void run() {
			popupTextView.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Counts from the current student list: students not yet arrived (1), not yet left (2), or
	 * arrived (3). Morning check also counts each health state. Case 3 falls through into default,
	 * which only breaks.
	 */
	public void checkNumber(){
		
	
		for(StudentItem item : School.studendArray)
		{
			switch(style){
			
			case 1:
				if(item.ComeTime == false)
					peoplenumber1 ++;
				break;
			case 2:
				if(item.LeaveTime == false)
					peoplenumber1 ++;
				break;
			case 3:
				if(item.ComeTime == true)
					peoplenumber1 ++;
				if(item.HealthStatus == 1)
					peoplestate_number1 ++;
				if(item.HealthStatus == 2)
					peoplestate_number2 ++;
				if(item.HealthStatus == 3)
					peoplestate_number3 ++;
			default:
				break;
			}
		}
	}
	
	/**
	 * Colours the three buttons and the status label from item.check. The chosen state gets green,
	 * orange or red; the others are gray with black text. State 0 hides the label.
	 */
	public void setCheckButton(ListItem item)
	{
		switch(item.check)
		{
		case 0:
			item.show_check.setVisibility(View.INVISIBLE);
			item.show_check.setText("");
			
			item.check1.setBackgroundResource(R.drawable.gray);
			item.check1.setTextColor(Color.rgb(0,0,0));
			
			item.check2.setBackgroundResource(R.drawable.gray);
			item.check2.setTextColor(Color.rgb(0,0,0));
			
			item.check3.setBackgroundResource(R.drawable.gray);
			item.check3.setTextColor(Color.rgb(0,0,0));
			break;
			
		case 1:
			item.show_check.setVisibility(View.VISIBLE);
			item.show_check.setBackgroundResource(R.drawable.green);
			item.show_check.setText(getString(R.string.ks_state_1));
			
			item.check1.setBackgroundResource(R.drawable.green);
			item.check1.setTextColor(Color.rgb(255,255,255));
			
			item.check2.setBackgroundResource(R.drawable.gray);
			item.check2.setTextColor(Color.rgb(0,0,0));
			
			item.check3.setBackgroundResource(R.drawable.gray);
			item.check3.setTextColor(Color.rgb(0,0,0));
			break;
		case 2:
			item.show_check.setVisibility(View.VISIBLE);
			item.show_check.setBackgroundResource(R.drawable.orange);
			item.show_check.setText(getString(R.string.ks_state_2));
			
			item.check1.setBackgroundResource(R.drawable.gray);
			item.check1.setTextColor(Color.rgb(0,0,0));
			
			item.check2.setBackgroundResource(R.drawable.orange);
			item.check2.setTextColor(Color.rgb(255,255,255));
			
			item.check3.setBackgroundResource(R.drawable.gray);
			item.check3.setTextColor(Color.rgb(0,0,0));
			break;
			
		case 3:
			item.show_check.setVisibility(View.VISIBLE);
			item.show_check.setBackgroundResource(R.drawable.red);
			item.show_check.setText(getString(R.string.ks_state_3));
			
			item.check1.setBackgroundResource(R.drawable.gray);
			item.check1.setTextColor(Color.rgb(0,0,0));
			
			item.check2.setBackgroundResource(R.drawable.gray);
			item.check2.setTextColor(Color.rgb(0,0,0));
			
			item.check3.setBackgroundResource(R.drawable.red);
			item.check3.setTextColor(Color.rgb(255,255,255));
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// Opens the analytics session for the time this screen is visible; onStop closes it.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		// The pending close is removed first, then the popup is detached. It was added to the
		// window manager directly and does not go away with the activity's layout.
		handler1.removeCallbacks(closePopup);
		windowManager.removeView(popupTextView);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Back is consumed and replaced by clickback. Returning true for it keeps the default
		 // back handling from finishing the activity.
		 switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clickback(null);
			break;
		default:
			break;
		}
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		 }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if(resultCode==RESULT_OK){
			
			// A result can only come from a morning-check row, which exists only in style 3, so
			// Listadapter is set. The index falls back to 0 if the extra is absent.
			String remark = data.getStringExtra("remark_text");
			
			if(remark != null){
				School.studendArray.get(data.getIntExtra("index", 0)).Remark = remark;
				
				Listadapter.notifyDataSetChanged();
			
			}
				
			System.out.println("remark_text="+remark);
			System.out.println("index="+data.getIntExtra("index", 0));
		}
	}
	
	
	
	API_GetKSClass API_GetKSClass;
	/**
	 * Starts a request thread that is given mHandler; the activity stays open until mHandler
	 * reacts to a message.
	 */
	public void clickback(View v){
		
		API_GetKSClass = new API_GetKSClass(mHandler, context);
		API_GetKSClass.start();
		
	}
	
	API_SetKSStudentThreeStatus API_SetKSStudentThreeStatus;
	public void clickupdata(View v){

		// Asks for confirmation before uploading. Only the "backyes2" button sends; the other one
		// just closes the dialog.
		AlertDialog.Builder builder =new AlertDialog.Builder(context);
		
		builder.setMessage(getString(R.string.ks_text_dialog));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes2),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface mdialog, int which) {

				JSONArray array = new JSONArray();
				try{
					
						
					// Builds one object per student carrying both flags, the health state and the
					// remark; the server call also receives style. If a put throws, the array
					// built so far is still sent.
					for(StudentItem item : School.studendArray){
						
					JSONObject object = new JSONObject();
						object.put("StudentID", item.StudentID);
						object.put("ComeFlag",item.ComeTime);
						object.put("LeaveFlag",item.LeaveTime);
						object.put("HealthStatus",item.HealthStatus);
						object.put("Remark",item.Remark);

						array.put(object);
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				// The wait dialog is shown before the thread starts, so a fast reply to mHandler
				// still finds it to dismiss.
				ShowWaitDialog(); 
				API_SetKSStudentThreeStatus = new API_SetKSStudentThreeStatus(mHandler, context,style,array);
				API_SetKSStudentThreeStatus.start();
				
			}});
		builder.setPositiveButton(getString(R.string.backno2), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,	int which) {
			}});
		builder.create().show();

	}
	
 /**
  * Returns to the class screen, passing style under "Manange", and finishes this one.
  */
 void back() {
		Intent intent = new Intent(KSSignActivity.this,KSClassActivity.class);
		intent.putExtra("Manange",style);
		startActivity(intent);
		finish();

	}
	
	/**
	 * Draws the A–Z side index. Each row's height comes from viewHeight, and its colours come from
	 * selectId plus the textColor and bgColor that the touch listener switches.
	 */
	class RightAdapter extends BaseAdapter{

		private Context context;
		private String[] datas;
		public int textColor = Color.BLACK;
		public int bgColor = Color.WHITE;
		private LayoutInflater inflater;
		public int selectId = 0;
		
		
		public RightAdapter(Context context,String[] datas)
		{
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
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_select_right_item,null);
				textView = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(textView);
			}
			else
				textView = (TextView) convertView.getTag();

			// The selected letter always keeps its blue highlight with white text, whether or not
			// the index is pressed.
			if (selectId == position)
			{
				convertView.setBackgroundColor(Color.argb(150, 25, 100, 255));
				textView.setTextColor(Color.WHITE);
			}
			else
			{
				convertView.setBackgroundColor(bgColor);
				textView.setTextColor(textColor);
			}
			// Each letter row gets viewHeight/27 pixels. For example, 540 gives 20 per row; before
			// measurement the height is 0.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewHeight / (words.length));
			textView.setTextSize(12);
			textView.setLayoutParams(params);
			textView.setText(datas[position]);
			return convertView;
		}

	}
	
}
