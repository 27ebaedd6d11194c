/*
 * Shows one student's ratings from arrays held on the shared School application object. The screen
 * has a header selector, a subject selector and, for the chosen subject, a list of skills, each
 * with a score out of ten drawn as stars. Moving the header starts API_GetVReportDetail on another
 * thread; its result comes back through handler code 111, which commits the new header and
 * redraws. The average button starts API_GetVReportStudentA, and code 112 opens VRatingAActivity.
 * The back key routes by School.userst.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

public class VRatingActivity extends Activity{
	School School;
	Context context;
	Intent intent;
	Dialog dialog;
	
	TextView TextView_Header,TextView_Subject,TextView_SID,TextView_SNAME,TextView_SCLASS;
	ImageButton ImageButton_HL,ImageButton_HR,ImageButton_SL,ImageButton_SR;
	API_GetVReportDetail API_GetVReportDetail;
	API_GetVReportStudentA API_GetVReportStudentA;
	
	/**
	 * headerslt is the header index on screen and subjectslt is the subject index within it.
	 * tpheaderslt holds the header index asked for while a load runs, and becomes headerslt only
	 * when message 111 arrives.
	 */
	int headerslt,subjectslt,tpheaderslt;
	ImageLoader imageLoader;
	ImageView mImageView;
	String CardID;
	LinearLayout LinearLayout_Main;
	LayoutInflater inflater;
	View textEntryView;
	Button Button_Ave;
	/**
	 * Holds the ten star ImageView ids of one vratingitem row, in order, so index i is star i+1.
	 */
	int starid[] = {R.id.vratingitem_ImageView_star1,R.id.vratingitem_ImageView_star2,R.id.vratingitem_ImageView_star3,
			R.id.vratingitem_ImageView_star4,R.id.vratingitem_ImageView_star5,R.id.vratingitem_ImageView_star6,
			R.id.vratingitem_ImageView_star7,R.id.vratingitem_ImageView_star8,R.id.vratingitem_ImageView_star9,R.id.vratingitem_ImageView_star10};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException unless the application object is a School.
        School = (School) getApplicationContext();
        
        imageLoader = new ImageLoader(this, School.imagepath);
        setContentView(R.layout.vrating);
        LinearLayout_Main = (LinearLayout) findViewById(R.id.vrating_LinearLayout_mainView);
        // tpheaderslt starts equal to headerslt, so a failed load leaves both at the same header.
        headerslt=School.tpslt;
        tpheaderslt=headerslt;
        subjectslt=0;
        TextView_Header=(TextView) findViewById(R.id.vrating_TextView_header);
        TextView_Subject=(TextView) findViewById(R.id.vrating_TextView_subject);
        TextView_SID=(TextView) findViewById(R.id.vrating_TextView_id);
        TextView_SNAME=(TextView) findViewById(R.id.vrating_TextView_name);
        TextView_SCLASS=(TextView) findViewById(R.id.vrating_TextView_class);
        
        // An empty student number hides the field entirely instead of showing a blank.
        if(School.StNo.equals(""))
        	TextView_SID.setVisibility(View.GONE);
        else
        	TextView_SID.setText(School.StNo);
        
        mImageView=(ImageView) findViewById(R.id.vrating_ImageView_icon);
    	imageLoader.DisplayImage(School.StPhoto, mImageView);
    	
        TextView_SNAME.setText(School.StName);
        TextView_SCLASS.setText(School.StClass);
        
        ImageButton_HL=(ImageButton) findViewById(R.id.vrating_ImageButton_headerleft);
        ImageButton_HR=(ImageButton) findViewById(R.id.vrating_ImageButton_headerright);
        Button_Ave = (Button) findViewById(R.id.vrating_Button_class);
        Button_Ave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the selected subject's skill names and scores into VRating_SName and
				// VRating_SSkill for the next screen. Both are sized from the VRating_SkillA row,
				// so the VRating_SkillName row must be at least as long.
				School.VRating_SName=new String[School.VRating_SkillA[subjectslt].length];
				School.VRating_SSkill=new String[School.VRating_SkillA[subjectslt].length];
				for(int ii=0;ii<School.VRating_SName.length;ii++)
				{
					School.VRating_SName[ii]=School.VRating_SkillName[subjectslt][ii];
					School.VRating_SSkill[ii]=School.VRating_SkillA[subjectslt][ii];
				}
				School.addPath(School.VRating_SubjectID[subjectslt]+"/");
				
				// A non-cancelable dialog blocks further taps until the handler dismisses it on a
				// result or an error code.
				dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		        dialog.setCancelable(false);
				API_GetVReportStudentA = new API_GetVReportStudentA(handler,context, School.VRating_SubjectID[subjectslt]);
				API_GetVReportStudentA.start();
			}
		});
        
        ImageButton_SL=(ImageButton) findViewById(R.id.vrating_ImageButton_subjectleft);
        ImageButton_SR=(ImageButton) findViewById(R.id.vrating_ImageButton_subjectright);
        reflash();
        
    }
    
    /**
     * Redraws the whole screen from headerslt and subjectslt: arrow visibility and listeners, the
     * header and subject texts, and the skill rows. It runs from onCreate, from the subject arrows
     * and from handler code 111.
     */
    void reflash(){
    	
    	// Header arrows appear only with two or more headers. With three headers, index 0 shows
    	// only the right arrow, index 2 shows only the left, and index 1 shows both.
    	if(School.VRating_HeaderName!=null && School.VRating_HeaderName.length>1)
        {
    		if(headerslt>0){
            	ImageButton_HL.setVisibility(View.VISIBLE);
            	ImageButton_HL.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Starts from the committed index, so the requested header is always one
						// step from the one on screen.
						tpheaderslt=headerslt;
						if(tpheaderslt>0)
						{
							tpheaderslt--;
							dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
					        dialog.setCancelable(false);
					        // Sets the School data path to one built from CardID and StID before
					        // requesting another header's detail.
					        School.setPath(School.CardID+"_"+School.StID+"/");
							System.out.println("path="+School.CardID+"_"+School.StID+"/");
							API_GetVReportDetail = new API_GetVReportDetail(handler, context,School.VRating_HeaderID[tpheaderslt]);
							API_GetVReportDetail.start();
						}
					}
				});
            }
            else
            	ImageButton_HL.setVisibility(View.INVISIBLE);
            
            if(headerslt<School.VRating_HeaderName.length-1){
            	ImageButton_HR.setVisibility(View.VISIBLE);
            	ImageButton_HR.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tpheaderslt=headerslt;
						if(tpheaderslt<School.VRating_HeaderName.length-1)
						{
							tpheaderslt++;
							
							dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
					        dialog.setCancelable(false);
					        System.out.println("onClick School.array_select="+School.array_select);
					        System.out.println("onClick School.datapath.size()="+School.datapath.size());
							School.setPath(School.CardID+"_"+School.StID+"/");
							System.out.println("path="+School.CardID+"_"+School.StID+"/");

							API_GetVReportDetail = new API_GetVReportDetail(handler,context,School.VRating_HeaderID[tpheaderslt]);
							API_GetVReportDetail.start();
							
						}
					}
				});
            }
            else
            	ImageButton_HR.setVisibility(View.INVISIBLE);
        }
        else{
        	ImageButton_HL.setVisibility(View.INVISIBLE);
        	ImageButton_HR.setVisibility(View.INVISIBLE);
        }
        
        // Changing subject needs no request. Every subject's skills are already in the School
        // arrays, so the subject arrows only change subjectslt and redraw.
        if(School.VRating_SubjectName!=null && School.VRating_SubjectName.length>1)
        {
        	if(subjectslt>0){
        		ImageButton_SL.setVisibility(View.VISIBLE);
        		ImageButton_SL.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(subjectslt>0){
							subjectslt--;
							reflash();
						}
					}
				});
            }
            else
            	ImageButton_SL.setVisibility(View.INVISIBLE);
            
            if(subjectslt<School.VRating_SubjectName.length-1){
            	ImageButton_SR.setVisibility(View.VISIBLE);
            	ImageButton_SR.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("ImageButton_SR", ""+subjectslt+"/"+(School.VRating_SubjectName.length-1));
						if(subjectslt<School.VRating_SubjectName.length-1){
							subjectslt++;
							reflash();
						}
					}
				});
            }
            else
            	ImageButton_SR.setVisibility(View.INVISIBLE);
        }
        else{
    		// Subject arrows use GONE and take no space, while header arrows use INVISIBLE and
    		// keep theirs.
    		ImageButton_SL.setVisibility(View.GONE);
        	ImageButton_SR.setVisibility(View.GONE);
        }
        
        if(School.VRating_HeaderName!=null)
        TextView_Header.setText(School.VRating_HeaderName[headerslt]);
        
        // VRating_HeaderID is read without a null check, so it must hold at least headerslt+1
        // entries even when VRating_HeaderName is null.
        CardID = School.VRating_HeaderID[headerslt];
        
        if(School.VRating_SubjectName!=null)
        TextView_Subject.setText(School.VRating_SubjectName[subjectslt]);
        
        // Old rows are removed first so a redraw never stacks a previous subject's skills. When
        // the subject has no skills, the list stays empty.
        LinearLayout_Main.removeAllViews();
        if(School.VRating_SkillName==null || School.VRating_SkillName[subjectslt]==null || School.VRating_SkillName[subjectslt].length<=0)
		{

		}
		else
		{
	        for(int s=0;s<School.VRating_SkillName[subjectslt].length;s++)
	        {
	        	textEntryView = inflater.inflate(R.layout.vratingitem, null);

	        	TextView mTextView1 = (TextView) textEntryView.findViewById(R.id.vratingitem_TextView_name);
	        	mTextView1.setText(School.VRating_SkillName[subjectslt][s]);
	        	
	        	TextView mTextView2 = (TextView) textEntryView.findViewById(R.id.vratingitem_TextView_count);
	        	// Shows the raw score text, for example "7/10".
	        	mTextView2.setText(School.VRating_Skill[subjectslt][s]+"/10");
	        	
	        	for(int i=0;i<10;i++)
				{
					ImageView mImageView=(ImageView) textEntryView.findViewById(starid[i]);
					// The score is parsed on each star. A score of 7 gives stars 1 to 7 (i from 0
					// to 6) the star2 background, and stars 8 to 10 keep their layout default.
					// Scores of 10 or more fill all ten, 0 or less fill none, and a non-integer
					// text makes parseInt throw.
					if(i+1<= Integer.parseInt(School.VRating_Skill[subjectslt][s]))
					{
						mImageView.setBackgroundResource(R.drawable.star2);
					}
				}
	        	
	        	
	        	LinearLayout_Main.addView(textEntryView);
	        		
	        }
	    }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				back();
				break;
			}
		}
		// The back key is always consumed here. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

    /**
     * Created on the main thread, so messages posted by the API threads run here on the UI thread,
     * where views may be touched. The message kind is read from the bundle's "msg" int, not from
     * Message.what.
     */
    final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			Bundle data=msg.getData();
			switch(data.getInt("msg")){
				
				case 111:
					if(dialog!=null && dialog.isShowing())
	        			dialog.dismiss();
					// Commits the requested header. The subject resets to the first because the
					// new header's subject list may be shorter.
					headerslt=tpheaderslt;
					subjectslt=0;
					reflash();
					break;
							
				case 112:
					// Codes 112, 99 and 100 all trim the data path at array_select+2, while back()
					// trims at array_select+1.
					School.removeDataPath(School.array_select+2);
					if(dialog!=null && dialog.isShowing())
	        			dialog.dismiss();
					intent=new Intent(VRatingActivity.this, VRatingAActivity.class);
			    	startActivity(intent);
					break;
					
				// Codes 99 and 100 are failure paths: 99 shows a toast and 100 shows an alert.
				// Neither changes headerslt, so the screen keeps the header it had.
				case 99:
					if(dialog!=null && dialog.isShowing())
	        			dialog.dismiss();
					School.showToast(context, getString(R.string.plscnint));
					School.removeDataPath(School.array_select+2);
					break;
				case 100:
					if(dialog!=null && dialog.isShowing())
	        			dialog.dismiss();
					School.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
					School.removeDataPath(School.array_select+2);
					break;
			}
		}
	};
	
	public void clickback(View v){
		back();
	}
	
	void back(){
		// User types 1 and 2 return to VStudentActivity, and 3 and 4 return to VRating0Activity.
		// Any other value does nothing, so the back key is consumed but the activity stays open.
		switch(School.userst){
    	case 1:
    	case 2:
    		
    		School.removeDataPath(School.array_select+1);
			intent=new Intent(this, VStudentActivity.class);
        	startActivity(intent);
        	System.out.println("back School.array_select="+School.array_select);
        	finish();
    		break;
    		
    	case 3:
    	case 4:
    		
    		School.removeDataPath(School.array_select+1);
			intent=new Intent(VRatingActivity.this, VRating0Activity.class);
        	startActivity(intent);
        	System.out.println("back School.array_select="+School.array_select);
        	finish();
    		break;
		}
	}
	
    
    @Override
    protected void onStart() {
      super.onStart();
      // The analytics session opens in onStart and closes in onStop, so it spans the time the
      // activity is visible.
      FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    }
     
    @Override
    protected void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
}
