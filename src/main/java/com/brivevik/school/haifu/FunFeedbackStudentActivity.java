package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.parser.EmojiParser;
import com.brivevik.school.haifu.parser.ParseMsgUtil;

public class FunFeedbackStudentActivity extends Activity {
	Context context;
	Dialog dialog;
	View textEntryView;
	LayoutInflater inflater;
	School School;
	LinearLayout LinearLayout_Main;
	TextView FeedbackStudent_tt;
	API_GetFunLastUser API_GetFunLastUser;
	ImageLoader imageloader;
	SQLitManager SQLitManager;
 
	String[] RStudentName; 
	String[] RStudentID;
	String[] RStudentNew;   
	String[] RStudentMessageCount;
	String[] RsmallPhotos;
	String[] RStudentLastMessage  ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context); 
		School =  (School)getApplicationContext();
		imageloader =  new ImageLoader(context,School.imagepath);
		setContentView(R.layout.mrstudent);
		LinearLayout_Main = (LinearLayout) findViewById(R.id.mrstudent_LinearLayout_mainView);
		FeedbackStudent_tt = (TextView) findViewById(R.id.mrstudent_tt);
		FeedbackStudent_tt.setText(R.string.setting6);
		findViewById(R.id.mrstudent_addpost).setVisibility(View.GONE);
		
	}
	public void initView() { 
		
		RStudentName = School.RStudentName;
		  RStudentID = School.RStudentID;
		  RStudentNew=School.RStudentNew ;
		  RStudentMessageCount = School.RStudentMessageCount;
		  RsmallPhotos=School.RsmallPhotos;
		  RStudentLastMessage =School.RStudentLastMessage ;
		
		     
		LinearLayout_Main.removeAllViews();
		
		if (RStudentID != null && RStudentID.length > 0) {
			
			for (int i = 0; i < RStudentID.length; i++) {
				
				View textEntryView = inflater.inflate( R.layout.item_chatroom,null);
				 final int tpi=i;
				TextView mNewImage = (TextView)textEntryView.findViewById(R.id.item_chatroom_tz);     
				TextView mTweetImage = (TextView)textEntryView.findViewById(R.id.text_tweet);
				TextView textInfo = (TextView)textEntryView.findViewById(R.id.text_Info);
				ImageView imagephoto = (ImageView) textEntryView.findViewById(R.id.item_chatroom_photo);
				textInfo.setText(RStudentName[i]);
				mNewImage.setText("");
				String strtext =EmojiParser.getInstance(context).parseEmoji(RStudentLastMessage[i]);
				mTweetImage.setText(ParseMsgUtil.convetToHtml(strtext , context)); 
				imageloader.DisplayImage(RsmallPhotos[i] ,  imagephoto ); 
				
				if (!RStudentNew[i].equals("0")) {
					
					mNewImage.setBackgroundResource(R.drawable.number_bg);
					String info = RStudentNew[i];
					
				
					if (info.length() > 2) {
						
						mNewImage.setText("\u00b7\u00b7\u00b7");
					}else {
						
						mNewImage.setText(RStudentNew[i]);	
					}
					
					mNewImage.setPadding(5, 5, 5, 5);
				}
				
				textEntryView.findViewById(R.id.item_chatroom_layout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						School.chatID = RStudentID[tpi];  
						School.stye=12;
						School.ChatTT =RStudentName[tpi];
						School.StuMessageCount=RStudentMessageCount[tpi];
						School.chatback = 3;
						School.addPath(School.chatID+"/");
						School.array_select = School.array_select + 1;
						intent = new Intent(FunFeedbackStudentActivity.this, FunFeedbackMessageActivity.class);
						startActivity(intent);		
						finish();
					}
				});
				
 
				LinearLayout_Main.addView(textEntryView);
				
				
			}
			
			
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		mrunnable = true;
		isconnect = true;
		newRunConnect();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		if (connect != null) { 
			mrunnable = false;
			connect.interrupt();
			connect = null; 
		}
		
	}
	public void clickback(View v) {
		back();
	}

	
	void back(){
			School.array_select = School.array_select - 1;
			School.removeDataPath(School.array_select + 1);
			intent = new Intent(this,
					SettingsActivity.class);
			startActivity(intent);
			finish();
				
	}
	Thread connect;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {//get the message
			case 1:
				break;
			case 3:
				break;
			case 15: {
				int newID = msg.getData().getInt("newID");
				if (newID > 0) { 
					School.user_commentnew = SQLitManager.getArrayObjectTop(10);
				}
				SQLitManager.close();
				Intent intent = new Intent(FunFeedbackStudentActivity.this, FunFeedbackMessageActivity.class);
				startActivity(intent);
				FunFeedbackStudentActivity.this.finish();
				break;
			}
			case 99: {
				if (isConnect) {
					SQLitManager.close();
					Intent intent = new Intent(FunFeedbackStudentActivity.this, FunFeedbackMessageActivity.class);
					startActivity(intent);
					FunFeedbackStudentActivity.this.finish();
				} else {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					School.showToast(context, getString(R.string.plscnint) );
				}
				break;
			}
			case 100: {
				if (isConnect) {
					
					SQLitManager.close();
					Intent intent = new Intent(FunFeedbackStudentActivity.this, FunFeedbackMessageActivity.class);
					startActivity(intent);
					FunFeedbackStudentActivity.this.finish();
				} else { 
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					School.removeDataPath(School.array_select+1);
				}
				break;
			}
			case 1000: {
			
				initView();
				isconnect=true;
				break;
			}
			
			default:
				if (dialog!=null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
  

	boolean isconnect = false, mrunnable = false;
	long Time = 2000;
	boolean isConnect = false;
	// Polls the user list every Time ms while a previous request has completed
	Runnable mRunnable0 = new Runnable() {

		public void run() {
			while (mrunnable) {
				if (isconnect) {
					Messegeclick();
				}
				try {
					Thread.sleep(Time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void newRunConnect() {
		if (connect == null || !connect.isAlive()) {
			connect = null;
			connect = new Thread(mRunnable0);
			connect.start();
		}
	 
			
	}
	public void Messegeclick() {
		isconnect = false;
		API_GetFunLastUser = new API_GetFunLastUser(handler, context, School.array_select, getString(R.string.language_cn)); 
		
		API_GetFunLastUser.start();
}
	
	
	Intent intent;
	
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
