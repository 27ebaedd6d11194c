/*
 * Lists the classes held in School's ClassNameItem, ClassCountItem1 and ClassIDItem arrays, one
 * inflated row per class. Tapping a row records the chosen class in School, appends the class ID
 * to the data path and starts API_GetMStuSmall. The handler either opens MStuSmallActivity,
 * advancing array_select, or on error removes the path entry again. The back key returns to
 * PMainMenuActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class MStuSmallClassActivity extends Activity {
	Context context;
	LayoutInflater inflater;
	LinearLayout LinearLayout_Main;
	TextView []nameTextViews;
	TextView []countTextViews;
	View textEntryView;
	Intent intent;
	Dialog dialog;
	School School;
	API_GetMStuSmall		API_GetMStuSmall;
	
	/**
     * Handles the results of the student list request.
     * */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	int flag = msg.getData().getInt("msg");
    		switch(flag){
    		case 1:
    			// array_select is advanced only after a successful load, so
    			// MStuSmallActivity.back() can decrement it and remove the matching path level.
    			School.array_select++;
    			if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
    			intent = new Intent(MStuSmallClassActivity.this, MStuSmallActivity.class);
    			startActivity(intent);
    			finish();
				break;
    		case 100:
    			if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
    			School.showalertdilog(context,getString(R.string.warning),getString(R.string.cnerror),getString(R.string.dok));
    			// array_select is not advanced on failure, so the path added by the click is
    			// removed at array_select+1, leaving the path as it was before the tap.
    			School.removeDataPath(School.array_select+1);
    			break;
    		case 99:
    			if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
    			School.showToast(context,getString(R.string.plscnint));
    			School.removeDataPath(School.array_select+1);
    			break;
    		default:
    			break;
    		}
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context = this;
    	inflater = LayoutInflater.from(context);
    	School = (School)getApplicationContext();
    	this.setContentView(R.layout.mstusmal_class);
        LinearLayout_Main = (LinearLayout)findViewById(R.id.mteacher_textView_content);
        // ClassCountItem1 and ClassIDItem must be at least as long as ClassNameItem, because the
        // loop indexes all three by i.
        if(School.ClassNameItem!=null&&School.ClassNameItem.length>0){
	        nameTextViews = new TextView[School.ClassNameItem.length];
	        countTextViews = new TextView[School.ClassCountItem1.length];
	        for(int i=0;i<School.ClassNameItem.length;i++){
	        	textEntryView = inflater.inflate(R.layout.mstusmall_class_item, null);
	        	final int tpi = i;
	        	LinearLayout mRelativeLayout= (LinearLayout)textEntryView.findViewById(R.id.pase_item_layout);
		       	mRelativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// tpi is a per-iteration copy, so each row's listener selects its own
						// class.
						School.tpslt = tpi;
		        		dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
		        		dialog.setCancelable(false);
		        		School.ClassName = School.ClassNameItem[tpi];
						School.ClassID = School.ClassIDItem[tpi];
						// The class ID must be on the path before API_GetMStuSmall starts.
						School.addDataPath(School.ClassID+"/");
		        	    API_GetMStuSmall = new API_GetMStuSmall(handler,context);
		           		API_GetMStuSmall.start();
					}
				});
	        	nameTextViews[i] = (TextView) textEntryView.findViewById(R.id.item_name);
	        	countTextViews[i] = (TextView) textEntryView.findViewById(R.id.item_count);
	        	nameTextViews[i].setText(School.ClassNameItem[i]);
	        	countTextViews[i].setText(School.ClassCountItem1[i]);
	        	LinearLayout_Main.addView(textEntryView);
	        }
        }
    }
    /**
     * Back key returns to the main menu.
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	back();
            break;
        }
        // Consumes the back key so that only back() decides where to go.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    public void clickback(View v) {
    	back();
    }

    void back() {
    	// Always goes to the main menu rather than to the previous screen in the stack, and
    	// finishes this one.
    	intent = new Intent(MStuSmallClassActivity.this, PMainMenuActivity.class);
		startActivity(intent);
		finish();
    }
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
