/*
 * Lists the classes held in School's parallel arrays and keeps them refreshed while the screen is
 * resumed. A background thread calls Messegeclick every School.Rtime seconds. Polling is gated by
 * isconnect, which Messegeclick clears and handler codes 3 and 100 set again. As a result, a new
 * API_GetMClass starts only after the last one answered with one of those codes. Code 3 reloads
 * the arrays from School and refreshes the adapter. Tapping a class with ClassCountItem1 "0"
 * fetches its students through API_GetMRStudent, and codes 1 and 1000 then open a student screen.
 * Any other class opens ChatActivity after chat fields are set on School.
 */
package com.brivevik.school.haifu;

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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class MClassActivity extends Activity {
	LayoutInflater inflater;
	Context context;
	School School;
	Dialog dialog;
	Intent intent;
	MClassAdapter adapter;
	/**
	 * Parallel arrays indexed by list position; the adapter counts ClassNameItem, so the others
	 * must be at least as long.
	 */
	String[] ClassNameItem;
	String[] ClassCountItem1;
	String[] ClassCountItem2;
	String[] ClassIDItem;
	String[] StudentMessageCount;
	ListView mclass_list;
	API_GetMRStudent API_GetMRStudent;
	API_GetMClass API_GetMClass;
	Thread connect;
	/**
	 * Loop condition for mRunnable0; cleared in onPause to end the polling thread.
	 */
	boolean mrunnable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mrunnable=false;
		context=this;
		//螢幕長亮
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School=(School)getApplicationContext();
		setContentView(R.layout.mclass);
		mclass_list=(ListView)findViewById(R.id.mclass_list);
		// References are shared with School, not copied; with any of the three arrays null, no
		// adapter is set until code 3 arrives.
		ClassName=School.ClassName;
		ClassNameItem=School.ClassNameItem;
		ClassCountItem1=School.ClassCountItem1;
		ClassCountItem2=School.ClassCountItem2;
		StudentMessageCount=School.StudentMessageCount;
		ClassIDItem=School.ClassIDItem;
		if(ClassNameItem!=null&&ClassCountItem1!=null&&ClassCountItem2!=null){
			adapter=new MClassAdapter();
			mclass_list.setAdapter(adapter);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are set before the thread starts, so the first request fires at once and not
		// after one sleep.
		mrunnable=true;
		isconnect=true;
		newRunConnect();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting wakes the thread from sleep; it then finds mrunnable false and leaves the
		// loop.
		if(connect!=null){
			mrunnable=false;
			connect.interrupt();
			connect=null;
		}
	}
	public void clickback(View v){
		back();
	}
	void back(){
		switch (School.userst) {
		case 1:
		case 4:
			intent=new Intent(this,PMainMenuActivity.class);
			break;
		case 2:
		case 3:
			intent=new Intent(this,MainMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
	/**
	 * Row view holder stored as the row's tag so recycled rows skip findViewById.
	 */
	public class Item {
		TextView textInfo;
		TextView mNewImage;
	}
	public class MClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ClassNameItem.length;
		}

		@Override
		public Object getItem(int position) {
			return ClassNameItem[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy of position so the click listener can index the arrays.
			final int tpi=position;
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView =inflater.inflate(R.layout.mclass_item,null);
				convertView.setTag(item);
				item.mNewImage=(TextView)convertView.findViewById(R.id.pmainmenu_ImageView_tz);
				item.textInfo=(TextView)convertView.findViewById(R.id.textInfo);
			}else{
				item=(Item)convertView.getTag();
			}
			// Writes into the array shared with School, so the English label stays in School's
			// array as well.
			if(ClassNameItem[position].equals("老师们")){
				if(getString(R.string.language_cn).equals("en")){
					ClassNameItem[position]="Teachers";
				}
			}
			item.textInfo.setText(ClassNameItem[tpi]);
			// Recycled rows may hold an old count, so the text is cleared first. A count of "7"
			// shows 7, "120" shows "···", and "0" shows the arrow with no padding.
			item.mNewImage.setText("");
			if(!ClassCountItem2[tpi].equals("0")){
				item.mNewImage.setBackgroundResource(R.drawable.number_bg);
				String info=ClassCountItem2[tpi];
				if(info.length()>2){
					item.mNewImage.setText("···");
				}else{
					item.mNewImage.setText(ClassCountItem2[tpi]);
				}
				item.mNewImage.setPadding(5, 5, 5, 5);
			}else{
				item.mNewImage.setBackgroundResource(R.drawable.btn_arr);
				item.mNewImage.setPadding(0, 0, 0, 0);
			}
			item.textInfo.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					System.out.println("ClassCountItem1["+tpi+"]="+ClassCountItem1[tpi]);
					// "0" here takes the student fetch path; any other value opens the chat for
					// that class.
					if(ClassCountItem1[tpi].equals("0")){
						School.addPath(ClassIDItem[tpi]+"/");
						dialog=ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
						dialog.setCancelable(false);
						School.ClassID=ClassIDItem[tpi];
						API_GetMRStudent=new API_GetMRStudent(handler,context);
						API_GetMRStudent.start();
					}else{
						try { 
							// Non-numeric counts fall back to 0, which sends the chat screen to
							// the stored messages below.
							School.newID=Integer.parseInt(ClassCountItem2[tpi]);
						} catch(Exception e) {
							School.newID=0;
						} 
						School.chatID=ClassIDItem[tpi];
						School.stye=12;
						School.ChatTT=ClassNameItem[tpi];
						School.StuMessageCount=StudentMessageCount[tpi];
						School.addPath(School.chatID+"/");
						School.chatback=2;
						School.array_select++;
			    		//如果沒有新資料,從資料庫取出最後10筆留言
			    		if(School.newID==0){
			    			// The store is opened under a name built from MID and chatID and
			    			// closed right after the read.
			    			SQLitManager s=new SQLitManager(context,School.MID+"_message_"+School.chatID);
			    			School.user_commentnew=s.getArrayObjectTop(10);
			    			s.close();
			    		}
						Intent intent=new Intent(MClassActivity.this,ChatActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Starts a thread only when none is alive, so resuming again never runs two polling loops.
	 */
	public void newRunConnect() {
		if (connect == null||!connect.isAlive()) {
			connect = null;
			connect = new Thread(mRunnable0);
			connect.start();
		}
	}
	Runnable mRunnable0 = new Runnable() {
		public void run() {
			while (mrunnable) {
				if(isconnect){
					Messegeclick();
				}
				try {
					// With Rtime 5 the loop wakes every 5000 ms, but it only sends a request when
					// isconnect has been set again.
					Thread.sleep(School.Rtime*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	boolean isconnect=false;
	public void Messegeclick(){
		// Cleared before the request starts, so polling ticks during a pending request do nothing.
		isconnect=false;
		API_GetMClass=new API_GetMClass(handler,context,School.array_select);
		API_GetMClass.start();
	}
	String ClassName="";
	final Handler handler = new Handler() {
  		public void handleMessage(Message msg) {
  	         Bundle bundle = msg.getData();  //從data中捉出資料
  	         int what = bundle.getInt("msg");
  	         switch (what) {
  	         case 1:
  	        	// Bumped like in the chat path before leaving this screen.
  	        	School.array_select++;
  	     		if(dialog!=null){
  	     			if(dialog.isShowing()) dialog.dismiss();
  	     		}
  	         	intent=new Intent(MClassActivity.this,MStudentActivity.class);
  	         	startActivity(intent);
  	         	finish();
  	         	break;
  	         case 3:
   	        	// Re-reads School's arrays; the first non-null set creates the adapter, and later
   	        	// ones only notify it.
   	        	ClassName=School.ClassName;
   	        	ClassNameItem=School.ClassNameItem;
   	        	ClassCountItem1=School.ClassCountItem1;
   	        	ClassCountItem2=School.ClassCountItem2;
   	        	StudentMessageCount=School.StudentMessageCount;
   	        	ClassIDItem=School.ClassIDItem;
   	        	if(ClassNameItem!=null&&ClassCountItem1!=null&&ClassCountItem2!=null){
   	        		if(adapter==null){
   	        			adapter=new MClassAdapter();
   	        			mclass_list.setAdapter(adapter);
   	        		}else{
   	        			adapter.notifyDataSetChanged();
   	        		}
   	        		
   	        	}
   	        	//回復排程
   	        	isconnect=true;
   	        	break;
  	         case 100:
  	        	// Polling resumes after a connection error; code 99 leaves it paused.
  	        	isconnect=true;
   	        	if(dialog!=null){
   	        		if(dialog.isShowing()) dialog.dismiss();
   	        	}
	         	School.showalertdilog(context,getString(R.string.warning),getString(R.string.cnerror),getString(R.string.dok));
   	        	break;
  	         case 99:
  	     		if(dialog!=null){
  	     			if(dialog.isShowing()) dialog.dismiss();
  	     		}
  	     		School.showToast(context,getString(R.string.plscnint));
  	     		break;
  	        case 1000:
  	        	School.array_select++;
  	        	if(dialog!=null){
 	     			if(dialog.isShowing()) dialog.dismiss();
 	     		}
 	         	intent=new Intent(MClassActivity.this,MRStudentActivity.class);
 	         	startActivity(intent);
 	         	finish();
 	         	break;
  	         // Any other code only closes the progress dialog.
  	         default:
  	     		if(dialog!=null){
  	     			if(dialog.isShowing()) dialog.dismiss();
  	     		}
  	        	break;
  	         }
  	         
   		}
  	};
  	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
