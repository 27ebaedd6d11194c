/*
 * Runs the home menu screen, reading and writing shared state on the School application object.
 * onCreate builds two ViewPagers, a looping link banner and a school image pager with dot
 * indicators; onResume redraws the badge counters. Most menu clicks add a sub-path to School, show
 * a non-cancellable progress dialog and start an API_ request object with `handler`. `handler`
 * switches on the Bundle's "msg" int, usually dismissing the dialog, opening the next activity and
 * finishing this one. While isRuning is true, handler2 re-arms message 120 every Rtime seconds,
 * starts a menu update request each time and advances the banner every second tick.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.data.PageItem;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.kindersnips.API_GetKSClass;
import com.brivevik.school.haifu.kindersnips.KSClassActivity;
import com.brivevik.school.haifu.myadapter.LogoImagePagerAdapter;
import com.brivevik.school.haifu.myadapter.LogoViewPagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PMainMenuActivity extends Activity {
	
	/**
	 * Each API field keeps only the most recently started request of its type, and every click
	 * replaces it.
	 */
	API_GetNotClass API_GetNotClass;
	API_GetMTeacher API_GetMTeacher;
	API_GetPTitle API_GetPTitle;
	API_GetCTitle API_GetCTitle;
	API_GetMClass API_GetMClass;
	API_GetMStuSmallClass API_GetMStuSmallClass;
	API_GetCClass API_GetCClass;
	API_GetFClass API_GetFClass;
	API_GetKSClass API_GetKSClass;
	API_DownloadMySchool API_DownloadMySchool;
	API_GetMenuUpdate API_GetMenuUpdate;
	API_GetWallImagePath API_GetWallImagePath;
	API_GetSchoolInfo API_GetSchoolInfo;
	
	/**
	 * Gates handler2's polling chain: onResume sets it true, and onStop sets it false so the chain
	 * stops re-arming.
	 */
	boolean isRuning = true;
	School school;
	Dialog dialog;
	Context context;
	Intent intent;	
	
	ImageButton ImageButton_New;
	ImageButton webButton_New;
	TextView TextView_Name;
	TextView TextView_ID;	
	ImageView ImageView_MyFace;
	ImageLoader loader;
	ImageLoader loader2;
	ImageLoader loader3;
	TextView TongZhiFlag;
	TextView ClassTZFlag;
	TextView DongTaiFlag;
	TextView ClassDTFlag;
	TextView RiliFlag;
	TextView FukuanFlag;
	TextView NurseFlag;
	TextView MenuFlag;
	TextView JJTongZhiFlag;
	
	ViewPager btn_viewPager;
	ViewPager image_viewPager;

	ArrayList<PageItem> imgListViews;
	ArrayList<PageItem> imgListViews2;
	/**
	 * Year, month and day strings of today's date, filled by Calenderclick.
	 */
	String times[];

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		school=((School) getApplicationContext());
		
		// array_select is reset to 0 first, so removeDataPath receives 1; handler case 99 repeats
		// the same pair.
		school.array_select=0;
		inPage=0;
		school.removeDataPath(school.array_select+1);
		// All three loaders use LOGO_PATH. loader feeds the link banner, loader2 the image pager,
		// and loader3 the big logo; only loader3 gets the mlogo stub image.
		loader=new ImageLoader(this,
				School.LOGO_PATH);
		loader2=new ImageLoader(this,
				School.LOGO_PATH);
		loader3=new ImageLoader(this,
				School.LOGO_PATH);
		loader3.stub_id=R.drawable.mlogo;
		// setContentView must come before initViewPager and initImagePager, because both look up
		// views with findViewById.
		setContentView(R.layout.pmainmenu);
  		initViewPager();
		initImagePager();
		
		ImageButton_New=(ImageButton) findViewById(R.id.pmainmenu_setting_new);
		
		ImageView_MyFace=(ImageView)findViewById(R.id.pmainmenu_ImageButton_icon);
		TextView_ID=(TextView)findViewById(R.id.pmainmenu_TextView_id);
		TextView_Name=(TextView)findViewById(R.id.pmainmenu_TextView_name);
		TongZhiFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_tz);
		DongTaiFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_dt);
		ClassTZFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_classN);
		ClassDTFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_ClassA);
		JJTongZhiFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_jjtz);
		NurseFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_dc);
		MenuFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_menu);
		
		TextView VersionText=(TextView) findViewById(R.id.VersionNumber_text);
		VersionText.setText("VER:"+school.VersionName);
		
		RiliFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_rl);
		FukuanFlag=(TextView) findViewById(R.id.pmainmenu_ImageView_fk);
		
		if(school.MPhotoBitmap!=null)
			ImageView_MyFace.setImageBitmap(school.MPhotoBitmap);
		
		TextView_ID.setText(school.UID);
		
		// A null or empty MName both show an empty name field.
		if(school.MName==null||school.MName.equals(""))
		{
				TextView_Name.setText("");
		}
		else
		{
			TextView_Name.setText(school.MName);
		}
		
		// mkdir creates only the last directory level, so the parent path must already exist.
		File file= new File(school.datapath.get(0) + school.datapage);
		if (!file.exists())
			file.mkdir();
			
		file= new File(school.imagepath+ school.imagepage);
		if (!file.exists())
			file.mkdir();
		
			// A null logourl hides the logo overlay. Otherwise its logo image is drawn as the
			// overlay background.
			if (school.logourl == null) {
				findViewById(R.id.logobig_layout).setVisibility(View.GONE);
			} else {
				ImageView logoimg = ((ImageView) findViewById(R.id.logobig_1_logo));
				loader3.DisplayImageBackground(school.logourl.getLogoImage(), logoimg);
				// Setting a listener makes the overlay clickable, so taps on it are consumed
				// instead of reaching the menu underneath; the listener itself does nothing.
				findViewById(R.id.logobig_layout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});

			}
		}
		
		/**
		 * Any pending 120 is removed before one is sent immediately, so repeated resumes never
		 * leave two polling chains running.
		 */
		protected  void  onResume() {
			isRuning = true;
			reflashNew();
			handler2.removeMessages(120);
			handler2.sendEmptyMessage(120);
	        super.onResume();
	    };
	    protected void onStop(){
	    	isRuning = false;
	    	// With isRuning already false, this 120 reaches handler2's else branch, which does not
	    	// re-arm, so polling stops.
	    	handler2.sendEmptyMessage(120);
	    	super.onStop();
	    	FlurryAgent.onEndSession(this);
	    }
	    /**
	     * Starts the Flurry session with DataMessage_User.FlurryKey; onStop ends it.
	     */
	    protected void onStart(){
	    	super.onStart();
	        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	    }
		
		/**
		 * Every badge follows the same rule: null or "0" hides it, a value up to two characters is
		 * shown as is, and anything longer shows three middle dots. For example, "7" and "12" show
		 * as is, while "150" shows the dots.
		 */
		void reflashNew()
		{
			if(school.TongZhiFlag!=null&&!(school.TongZhiFlag.equals("0")))
			{
				if(school.TongZhiFlag.length()>2)
				{
					TongZhiFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					TongZhiFlag.setText(school.TongZhiFlag);
				TongZhiFlag.setVisibility(View.VISIBLE);
			}
			else
				TongZhiFlag.setVisibility(View.GONE);
		
		

			if(school.DongTaiFlag!=null&&!(school.DongTaiFlag.equals("0")))
			{
				if(school.DongTaiFlag.length()>2)
				{
					DongTaiFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					DongTaiFlag.setText(school.DongTaiFlag);
				DongTaiFlag.setVisibility(View.VISIBLE);
			}
			else
				DongTaiFlag.setVisibility(View.GONE);
		
		

			if(school.ClassTZFlag!=null&&!(school.ClassTZFlag.equals("0")))
			{
				if(school.ClassTZFlag.length()>2)
				{
					ClassTZFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					ClassTZFlag.setText(school.ClassTZFlag);
				ClassTZFlag.setVisibility(View.VISIBLE);
			}
			else
				ClassTZFlag.setVisibility(View.GONE);
		

			if(school.ClassDTFlag!=null&&!(school.ClassDTFlag.equals("0")))
			{
				if(school.ClassDTFlag.length()>2)
				{
					ClassDTFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					ClassDTFlag.setText(school.ClassDTFlag);
				ClassDTFlag.setVisibility(View.VISIBLE);
			}
			else
				ClassDTFlag.setVisibility(View.GONE);
		
			if(school.NurseFlag!=null&&!(school.NurseFlag.equals("0")))
			{
				if(school.NurseFlag.length()>2)
				{
					NurseFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					NurseFlag.setText(school.NurseFlag);
				NurseFlag.setVisibility(View.VISIBLE);
			}
			else
				NurseFlag.setVisibility(View.GONE);
		
			if(school.MenuFlag!=null&&!(school.MenuFlag.equals("0")))
			{
				if(school.MenuFlag.length()>2)
				{
					MenuFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					MenuFlag.setText(school.MenuFlag);
				MenuFlag.setVisibility(View.VISIBLE);
			}
			else
				MenuFlag.setVisibility(View.GONE);
			
			if(school.JJTongZhiFlag!=null&&!(school.JJTongZhiFlag.equals("0")))
			{
				if(school.JJTongZhiFlag.length()>2)
				{
					JJTongZhiFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					JJTongZhiFlag.setText(school.JJTongZhiFlag);
				JJTongZhiFlag.setVisibility(View.VISIBLE);
			}
			else
				JJTongZhiFlag.setVisibility(View.GONE);
			
			if(school.RiliFlag!=null&&!(school.RiliFlag.equals("0")))
			{
				if(school.RiliFlag.length()>2)
				{
					RiliFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					RiliFlag.setText(school.RiliFlag);
				RiliFlag.setVisibility(View.VISIBLE);
			}
			else
				RiliFlag.setVisibility(View.GONE);
			
			if(school.FukuanFlag!=null&&!(school.FukuanFlag.equals("0")))
			{
				if(school.FukuanFlag.length()>2)
				{
					FukuanFlag.setText("\u00b7\u00b7\u00b7");
				}
				else
					FukuanFlag.setText(school.FukuanFlag);
				FukuanFlag.setVisibility(View.VISIBLE);
			}
			else
				FukuanFlag.setVisibility(View.GONE);
			
			
			// The settings marker appears when either GonggaoFlag or FankuiFlag is non-null,
			// non-empty and not "0". INVISIBLE keeps its layout space, unlike the GONE used for
			// the badges.
			if((school.GonggaoFlag!=null&&!school.GonggaoFlag.equals("")&&!(school.GonggaoFlag.equals("0")))||(school.FankuiFlag!=null&&!school.FankuiFlag.equals("")&&!(school.FankuiFlag.equals("0"))))
			{
				ImageButton_New.setVisibility(View.VISIBLE);
			}
			else
			{
				ImageButton_New.setVisibility(View.INVISIBLE);
			}
			
		}
		
		/**
		 * With more than one entry in listurl, the banner is built with twice as many items,
		 * cycling through the list. With one or no entry, the banner is hidden and the single
		 * webButton_New is used instead.
		 */
		public void initViewPager() {
			 
				imgListViews = new ArrayList<PageItem>();
	   
		if(school.listurl!=null&&school.listurl.size()>1)
		{
			
		        for (int i = 0; i < school.listurl.size()*2; i++) {
		        	ImageView img = new ImageView(this);
		        	// i % size repeats the URLs in order. With 3 URLs, the 6 items map to entries
		        	// 0,1,2,0,1,2.
		        	PageItem item = new PageItem(img,school.listurl.get(i%school.listurl.size()));
		        	img.setTag(item.getItemUrl());
		        	img.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View v) {
		        			// The tag set above carries the ItemUrl, so one shared listener body
		        			// serves every banner image.
		        			ItemUrl pageitem=(ItemUrl) v.getTag();
		        			if(School.detect(context))
		        			{
		        			Message msg = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("path",pageitem.getFile(School.LOGO_PATH+school.imagepage, pageitem.getLogoImage()).getPath());
								// A null or blank link falls back to the logo image URL. Clicks do
								// nothing when School.detect(context) is false.
								if(pageitem.getLink()==null||pageitem.getLink().trim().equals(""))
								{
									b.putString("url",pageitem.getLogoImage());
								}
								else
								b.putString("url",pageitem.getLink());
								b.putString("login",pageitem.getLogin());
							
								b.putInt("msg",62);
								msg.setData(b);
							handler.sendMessage(msg);
		        			}
		        		}
		        	});
		            imgListViews.add(item);
		        }
			
		btn_viewPager = (ViewPager) findViewById(R.id.pmainmenu_viewpager_btn);
		btn_viewPager.setVisibility(View.VISIBLE);
	    LogoViewPagerAdapter adViewPager = new LogoViewPagerAdapter(imgListViews,loader);  
		btn_viewPager.setAdapter(adViewPager);
		btn_viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						// Any scroll, including a user swipe, resets the tick counter, so the next
						// automatic advance is two handler2 ticks away.
						ob=0;
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Integer.MAX_VALUE / 2 is 1073741823. With 6 items, subtracting 1073741823 % 6 = 3 gives
		// 1073741820, a multiple of the item count.
		int index = Integer.MAX_VALUE/2;
		index = index - index % imgListViews.size();// 取中间位置，使默认可以向左滑动
		btn_viewPager.setCurrentItem(index);
		
		
		webButton_New=(ImageButton)findViewById(R.id.pmainmenu_photowebview);
		webButton_New.setVisibility(View.INVISIBLE);
		}
		else
		{
			btn_viewPager = (ViewPager) findViewById(R.id.pmainmenu_viewpager_btn);
			btn_viewPager.setVisibility(View.GONE);
			
			webButton_New=(ImageButton)findViewById(R.id.pmainmenu_photowebview);
			webButton_New.setVisibility(View.VISIBLE);
			// Exactly one entry: its small image file is decoded as the button background. No
			// entry: a fixed drawable is used and no click listener is set.
			if (school.listurl!=null&&school.listurl.size()>0) {
				
				webButton_New.setTag(school.listurl.get(0));
					
				Drawable background = new BitmapDrawable(context.getResources(),ItemUrl.decodeFile(school.listurl.get(0).getFile(School.LOGO_PATH+school.imagepage, school.listurl.get(0).getSmallImage())));				
				webButton_New.setBackgroundDrawable(background);
				webButton_New.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View v) {
		        			if(School.detect(context))
		        			{
		        			// Unlike the banner click, this sends the link as is, with no
		        			// logo-image fallback and no "login" value.
		        			Message msg = handler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("path",
									school.listurl.get(0)
											.getFile(School.LOGO_PATH+school.imagepage,
													school.listurl.get(0).getLogoImage()).getPath());
							b.putString("url", school.listurl.get(0).getLink());							
							b.putInt("msg",62);
							msg.setData(b);
							handler.sendMessage(msg);
		        			}
		        		}
		        	});
			}
			else
				webButton_New.setBackgroundResource(R.drawable.pmbtnbottom);
			
		}

	}
		/**
		 * Appends one fill-parent ImageView item per school_listurl entry without clearing
		 * imglist. A null or empty list leaves imglist unchanged.
		 */
		public void creatImagePager(ArrayList<PageItem> imglist){
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);	 
			if (school.school_listurl!=null&&school.school_listurl.size()>0) {
			 for (int i = 0; i < school.school_listurl.size(); i++) {
				ImageView img = new ImageView(context);
				img.setLayoutParams(params);
				PageItem item=null;
				
				item = new PageItem(img,school.school_listurl.get(i));
				imglist.add(item);
			 }
			}
		}
		View page_layout;
		/**
		 * Adds one dot view per image to pmainmenu_page_layout, with the first marked active. The
		 * pager and its dot-swapping listener are created only when there is at least one image;
		 * otherwise the pager area is hidden and the pmtop background is shown.
		 */
		public void initImagePager() {
		 
			imgListViews2 = new ArrayList<PageItem>();
			creatImagePager(imgListViews2); 
			page_layout=findViewById(R.id.pmainmenu_viewpager_layout);
			LinearLayout view= (LinearLayout)findViewById(R.id.pmainmenu_page_layout);
			for (int i = 0; i < imgListViews2.size(); i++) {
				ImageView img1 = new ImageView(this);	 
			   
				PageItem item;
				      item = imgListViews2.get(i);	
				      item.setInImage((ImageView)img1);		
				 if(i==0)
					 item.getInImage().setImageResource(R.drawable.dot1a);
				 else
					 item.getInImage().setImageResource(R.drawable.dot1);
					 
				 
				 view.addView(img1);			 
			 }

			if(imgListViews2.size() > 0){
				page_layout.setVisibility(View.VISIBLE);
		image_viewPager = (ViewPager) findViewById(R.id.pmainmenu_viewpager_view);
		
		LogoImagePagerAdapter adViewPager = new LogoImagePagerAdapter(imgListViews2,loader2);  
		image_viewPager.setAdapter(adViewPager);
		image_viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
			// The bounds check guards both list reads. inPage is read before it is overwritten, so
			// the previously active dot is reset first.
			if(position<imgListViews2.size()&&position>=0) {
							PageItem item=imgListViews2.get(inPage);
							item.getInImage().setImageResource(R.drawable.dot1);
			 
							PageItem item1=imgListViews2.get(position);
						item1.getInImage().setImageResource(R.drawable.dot1a);
							
			image_viewPager.setCurrentItem(position%imgListViews2.size());
							inPage=position;
			 }
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		image_viewPager.setCurrentItem(0);
			}else{
				page_layout.setVisibility(View.GONE);
				int id=R.drawable.pmtop;
				((ImageView)findViewById(R.id.pmainmenu_viewpager_bg)).setBackgroundResource(id);
			}
	}
  		/**
  		 * Index of the highlighted dot in imgListViews2. It starts at 0, matching the dot set
  		 * active in initImagePager.
  		 */
  		int inPage=0;
	  /**
	   * finish() removes the menu after opening the account screen, and settingsClick does the
	   * same.
	   */
	  public void mbtnAccountclick(View v){
	    	intent = new Intent(this, AccountActivity.class);
	 		startActivity(intent);
	 		this.finish();    	
	    }
		


		  /**
		   * Users with userst 4 are ignored here and in most other menu actions.
		   */
		  public void Calenderclick(View v){
			  if(school.userst!=4){
				  school.addDataPath("calender/");
				  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				  // The yyyy-MM-dd string is split on "-". Integer.valueOf drops the month's
				  // leading zero for imonth, but the "year-month" string sent to API_GetCTitle
				  // keeps it.
				  times	= sdf.format(new Date()).split("-");
				  school.iyear=Integer.valueOf(times[0]);
				  school.imonth=Integer.valueOf(times[1]);
				  dialog = ProgressDialog.show(context,
						  getString(R.string.loading),
						  getString(R.string.wait));
					dialog.setCancelable(false);	
					
					API_GetCTitle = new API_GetCTitle(handler, context,times[0]+"-"+times[1],1);
					API_GetCTitle.start();	
				  
				}
		  }

		  
		  /**
		   * Pushes its path with addDataPath, like Calenderclick, while most other actions use
		   * addPath.
		   */
		  public void Paymentclick(View v){
			  if(school.userst!=4){
					school.addDataPath("payment/");
					dialog = ProgressDialog.show(context,
							getString(R.string.loading),
							getString(R.string.wait));
					dialog.setCancelable(false);	
						
							
								API_GetPTitle = new API_GetPTitle(handler, context);
								API_GetPTitle.start();		
							
				
			  }	 
		  }  
		  
		  

		/**
		 * The request's result arrives as a "msg" code in handler, which then opens the matching
		 * screen.
		 */
		public void Messegeclick(View v) {
			if (school.userst != 4) {
				school.addPath("messege/");
				dialog = ProgressDialog.show(context,
						getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);	
				
						
							API_GetMClass = new API_GetMClass(handler, context);
							API_GetMClass.start();
			}
		}		  

		  
		  public void TeacherManagerclick(View v){
			  if(school.userst!=4){
				  		school.addPath("teachermanager/");
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);	
							
								API_GetMTeacher = new API_GetMTeacher(handler, context);
								API_GetMTeacher.start();
							
					
				}		
		  }  
		  	

		  
		  
		  
		  public void StuSmallClick(View v){
			  if(school.userst!=4){
						school.addPath("stusmall/");
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);	
							
								API_GetMStuSmallClass = new API_GetMStuSmallClass(handler, context);
								API_GetMStuSmallClass.start();
					
				}
		  }
		  
		  
		  public void cclassClick(View v){
			  if(school.userst!=4){
				  	school.addPath("class/");
						dialog = ProgressDialog.show(context,
								getString(R.string.loading),
								getString(R.string.wait));
						dialog.setCancelable(false);	
							
								API_GetCClass = new API_GetCClass(handler, context);
								API_GetCClass.start();
					
				}
		  }

		
		public void settingsClick(View v) {
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			this.finish();
		}


		/**
		 * The note database name is MID followed by "_note", stye, "_" and classid. For example,
		 * stye 3 and classid "0" give MID + "_note3_0". After loading all rows, the top 5 are kept
		 * in User_message.
		 */
		public void getSQLite(String classid) {
			school.SQLitNoteManager = SQLitNoteManager.getInter(
					context.getApplicationContext(), school.MID
							+ "_note"
							+ school.stye + "_"+classid);
			
			school.SQLitNoteManager.setRID(school.MRID);
			school.SQLitNoteManager.getArrayObjectAll();
			school.User_message = school.SQLitNoteManager.getArrayObjectTop(5);

		} 
		  
		  /**
		   * When School.detect is true, the notes screen always opens. When it is false, the
		   * screen opens only if the cached top messages are non-empty; otherwise message 99 shows
		   * a toast and undoes the path.
		   */
		  public void gotoNotActivity(){
			  if(school.userst!=4){
				   
						school.ClassNameItem = new String[] { context.getString(R.string.all) };
						if (School.detect(context)) {
							school.array_select = 1;
							school.Class_Index = -1;
							getSQLite("0");
							
							intent = new Intent(this, NoteActivity.class);
	
							startActivity(intent);
							this.finish();
						} else {
							getSQLite("0");
							if (school.User_message.size() > 0) {
								
								school.array_select = 1;
								school.Class_Index = -1;
								// The cached list is only used as an emptiness test; it is
								// replaced with an empty list before opening.
								school.User_message=new  ArrayList<>() ;
									intent = new Intent(this, NoteActivity.class);
	
									startActivity(intent);
									this.finish();
	
							} else {
								Message msg = handler.obtainMessage();
								Bundle b = new Bundle();	
								b.putInt("msg", 99);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						}
				  
			 }	 
		  }
	  
		  /**
		   * mbtn1click through mbtn7click differ only in path and stye. Each sets its own stye
		   * number before gotoNotActivity, and that number selects the note database in getSQLite.
		   */
		  public void mbtn1click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot1/");
				school.stye = 1;
				gotoNotActivity();
			}
		}

		public void mbtn2click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot2/");
				school.stye = 2;
				gotoNotActivity();
			}

		}

		public void mbtn3click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot3/");
				school.stye = 3;
				gotoNotActivity();
			}
		}
		public void mbtn4click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot4/");
				school.stye = 4;
				gotoNotActivity();
			}

		}
		public void mbtn5click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot5/");
				school.stye = 5;
				gotoNotActivity();
			}

		}
		public void mbtn6click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot6/");
				school.stye = 6;
				gotoNotActivity();
			}

		}
		public void mbtn7click(View v) {
			if (school.userst != 4) {
				school.addPath("Schoolnot7/");
				school.stye = 7;
				gotoNotActivity();
			}

		}
		
		/**
		 * No path is pushed here. Handler cases 20 and 21 both open SchoolProfileActivity.
		 */
		public void schoolprofileclick(View v) {
			if (school.userst != 4) {
				dialog = ProgressDialog
						.show(context, getString(R.string.loading),
								getString(R.string.wait));
				dialog.setCancelable(false);
					
							API_GetSchoolInfo = new API_GetSchoolInfo(handler,
									context);
							API_GetSchoolInfo.start();
	
				
			}
		}

		public void Ratingclick(View v) {
			if (school.userst != 4) {
				school.addPath("rating/");
				dialog = ProgressDialog.show(context,
						getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);
				// The request object is not kept in a field, unlike the other actions.
				new API_GetRClass(handler, context).start();
			}
		}

		/**
		 * Not gated by userst, so every user type can start this request.
		 */
		public void PhotoWallclick(View v) {
			school.addPath("photowall/");
			dialog = ProgressDialog.show(context,
					getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetWallImagePath = new API_GetWallImagePath(handler, context);
			API_GetWallImagePath.start();
		}

		/**
		 * No path is pushed. Handler case 26 opens KSClassActivity with extra "Manange" set to 4.
		 */
		public void KSclick(View v) {
			if (school.userst != 4) {
				dialog = ProgressDialog.show(context,
						getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);
				API_GetKSClass = new API_GetKSClass(handler, context);
				API_GetKSClass.start();
			}
		}
		/**
		 * Opens the screen directly, with no request or progress dialog, passing stye 0.
		 */
		public void ExamineClick(View v) {
			school.ClassNameItem = new String[] { context.getString(R.string.all) };
			school.Class_Index = -1;
			intent = new Intent(this, ExamineNoteActivity.class);
			intent.putExtra("stye", 0);

			startActivity(intent);
			this.finish();
		}


		public void cannelLogoclick(View v) {
			findViewById(R.id.logobig_layout).setVisibility(View.GONE);
			
			// Clearing the shared logourl also keeps the overlay hidden on the next onCreate.
			school.logourl=null;
		}

		public void Logoclick(View v) {
			// Only a link longer than 3 characters is opened with ACTION_VIEW. Any other link
			// leaves the overlay shown and the tap has no effect.
			if (school.logourl.getLink() != null&&school.logourl.getLink().length()>3) {
				Uri uri = Uri.parse(school.logourl.getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				findViewById(R.id.logobig_layout).setVisibility(View.GONE);
				school.logourl=null;
			}
		}

		/**
		 * Dispatches on the Bundle's "msg" int rather than msg.what. Codes that open a screen also
		 * finish this activity, and unknown codes are ignored.
		 */
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				switch (b.getInt("msg")) {
				case 25:
					 
						school.array_select = 1;
						// Makes sure the data path at index 1 exists before the notes screen
						// opens, then clears User_message.
						File file = new File(school.datapath.get(school.array_select));
						if (!file.exists()) {
							file.mkdirs();
						}
						file = new File(school.datapath.get(school.array_select));
						if (!file.exists()) {
							file.mkdirs();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						school.User_message= new ArrayList<>() ;
							intent = new Intent(context, NoteActivity.class);

							startActivity(intent);
							finish();
					
					break;
				// Only closes the progress dialog and stays on the menu.
				case 61:
					
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;

				case 12:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, FClassActivity.class);

					startActivity(intent);
					finish();
					break;	
					
				case 15:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, MStuSmallClassActivity.class);

					startActivity(intent);
					finish();
					break;	
					
				// Sent by handler2 every second tick to step the banner one page forward.
				case 30:
					btn_viewPager.setCurrentItem(btn_viewPager.getCurrentItem()
							+ 1);
					break;

				case 21:

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, SchoolProfileActivity.class);

					startActivity(intent);
					finish();

					break;
				case 10:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, CClassActivity.class);

					startActivity(intent);
					finish();
					break;
				case 8:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, RClassActivity.class);

					startActivity(intent);
					finish();
					break;
				case 7:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this,
							PhototWallActivity.class);

					startActivity(intent);
					finish();
					break;

				case 3:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				
						intent = new Intent(PMainMenuActivity.this, MClassActivity.class);

						startActivity(intent);
						finish();
					
					break;

				case 11:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, CTitleActivity.class);

					startActivity(intent);
					finish();
					break;
				case 13:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this,
							PTitleActivity.class);

					startActivity(intent);
					finish();
					break;
				case 14:
					school.array_select = 1;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					intent = new Intent(PMainMenuActivity.this, MTeacherActivity.class);	

					startActivity(intent);
					finish();
					break;

				// Forwards the url, login and path strings from the click Bundle. The
				// single-button click puts no "login", so that extra is null.
				case 62:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					intent = new Intent(PMainMenuActivity.this, WebButton_NewActivity.class);	

						intent.putExtra("url", msg.getData().getString("url"));
						intent.putExtra("login", msg.getData().getString("login"));
						intent.putExtra("path", msg.getData().getString("path"));
					startActivity(intent);
					finish();
					break;
				// Undoes the offline notes attempt: shows the toast, resets array_select to 0 and
				// removes data path 1, as onCreate does.
				case 99:
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						school.showToast(context, getString(R.string.plscnint));
						school.array_select = 0;
						school.removeDataPath(school.array_select+1);
						break;
				case 20:
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						intent = new Intent(PMainMenuActivity.this, SchoolProfileActivity.class);

						startActivity(intent);
						finish();
						break;
				// Removes the data path at array_select + 1 for whatever array_select currently
				// holds.
				case 100:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					school.showalertdilog(context, getString(R.string.warning),
							getString(R.string.cnerror), getString(R.string.dok));	
					
					school.removeDataPath(school.array_select+1);
						break;
			
				case 26:
					dialog.dismiss();
					intent = new Intent(PMainMenuActivity.this, KSClassActivity.class);
										intent.putExtra("Manange",4);
					startActivity(intent);
					finish();
					break;
				// Redraws the badges from the current School fields.
				case 111:
					reflashNew();
					break;
				}

			}
		};
		/**
		 * Counts handler2 ticks since the last banner advance or scroll.
		 */
		int ob = 0;
		// Polls for menu badge updates every Rtime seconds while visible; advances the banner every second poll
		Handler handler2 = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Only what == 120 is handled. Both the polling tick and the stop signal use this
	        	// code, and isRuning tells them apart.
	        	if (msg.what == 120) {
	        		if (isRuning) {
	        			
	        			 API_GetMenuUpdate = new API_GetMenuUpdate(handler, context);
	     	    		 API_GetMenuUpdate.start();
	        			// Re-arms after Rtime * 1000 ms; for example, Rtime 30 gives 30000 ms.
	        			// Each tick starts a new update request, replacing the field's reference.
	        			handler2.sendEmptyMessageDelayed(120, school.Rtime * 1000);
	        			 ob++;
	        	        	// The banner advances on every second tick, so with Rtime 30 it moves
	        	        	// about once a minute unless a scroll resets ob.
	        	        	if(ob>=2)
	        	        	{
	        	        		ob=0;
	        	        		Message msgg = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putInt("msg", 30);
								msgg.setData(b);
								handler.sendMessage(msgg);
	        	        	}
						} else {
						    if(API_GetMenuUpdate!=null && API_GetMenuUpdate.isAlive()){
						    	API_GetMenuUpdate.interrupted();
	        	    		}
								// The chain is not re-armed in this branch, so polling resumes
								// only when onResume sends 120 again.
								API_GetMenuUpdate = null;
						}
	        		}
	        }
	  };

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		        switch (keyCode)
		         {
		         case KeyEvent.KEYCODE_BACK:
		        	 school.exitdialog(context);
		        	 break;

		         }



		         // For Back, this returns true after exitdialog, so the default back action that
		         // would finish the activity does not run. Other keys fall through to super.
		         return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}	

	
}
