/*
 * Lists the rating headers stored for the current class and lets the user open or delete one.
 * onCreate puts fresh header, subject and skill DB helpers on the shared School application
 * object, then reflash reads the header rows and inflates one row view per header. Tapping a name
 * stores that header's ID and name in School and moves to RCreate1Activity. The remove button
 * records the row index in tptpi and opens DeleteDialog, which deletes the header's data and
 * rebuilds the list. Back always leads to RModeActivity.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.util.Vector;

public class RCreate0Activity extends Activity{		
	
	School School;
	TextView mTextView;
	Context context;
	AlertDialog.Builder builder;
	LinearLayout LinearLayout_Main;
	LayoutInflater inflater;
	View textEntryView;
	RelativeLayout RelativeLayout_cstep2;
	Button Button_Add, Button_Rate;
	EditText mEditText;
	Intent intent;
	SQLiteDatabase db;
	Cursor cursor;
	Vector Vector_Title;
	TextView TextView_Subject[];
	RelativeLayout RelativeLayout_Box[];
	ImageButton ImageButton_Remove[];
	Vector vcHeaderItemName, vcHeaderItemID;
	/**
	 * Index into vcHeaderItemID of the header chosen for deletion; the remove button sets it and
	 * DeleteDialog's confirm handler reads it.
	 */
	int tptpi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		School = (School)getApplicationContext();
		inflater = LayoutInflater.from(context);		
		setContentView(R.layout.rcreate0); 
		
        mTextView = (TextView)findViewById(R.id.rcreate0_TextView_title);
        mTextView.setText(getString(R.string.mbtnstr8));
        
        LinearLayout_Main = (LinearLayout)findViewById(R.id.rcreate0_LinearLayout_mainView);
        
        // The helpers are replaced on School every time this screen is created, and the other
        // screens reach the database through these same School fields.
        School.RHeaderDBHelper = new RHeaderDBHelper(context);
        School.RSubjectDBHelper = new RSubjectDBHelper(context);
        School.RSkillDBHelper = new RSkillDBHelper(context);
        reflash();
        
	}
	
	void reflash(){
		vcHeaderItemName = new Vector();
        vcHeaderItemID = new Vector();
        cursor = School.RHeaderDBHelper.query(School.ClassID);
		cursor.moveToFirst();
		// Column 0 is the header ID and column 1 its name; the loop stops at the first row with a
		// null in column 1 or 2, so no later rows are listed.
		while(!cursor.isAfterLast() && cursor.getString(1)!=null && cursor.getString(2)!=null){
			vcHeaderItemID.addElement(cursor.getString(0));
			vcHeaderItemName.addElement(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		
		// Clearing first keeps a repeat call, such as the one after a deletion, from showing rows
		// twice.
		LinearLayout_Main.removeAllViews();
		if(vcHeaderItemName.size()>0){
			for(int i=0;i<vcHeaderItemName.size();i++){
				textEntryView = inflater.inflate(R.layout.rateitem, null);
				// tpi fixes this row's index for its two listeners, since the loop variable can't
				// be captured by the anonymous classes.
				final int tpi=i;
				TextView mTextView = (TextView)textEntryView.findViewById(R.id.rateitem_TextView_text);
				mTextView.setText(vcHeaderItemName.get(i).toString());
				mTextView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						// The chosen header is handed to the next screen through School fields,
						// not Intent extras.
						School.fromactivity=0;
						School.HeaderID = vcHeaderItemID.get(tpi).toString();
						School.HeaderName = vcHeaderItemName.get(tpi).toString();
						intent = new Intent(RCreate0Activity.this,RCreate1Activity.class);
						startActivity(intent);
						finish();						
					}	
				});				
				ImageButton mImageButton = (ImageButton)textEntryView.findViewById(R.id.rateitem_ImageButton_remove);
				mImageButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						tptpi=tpi;
				    	DeleteDialog(context);
					}	
				});	
				LinearLayout_Main.addView(textEntryView);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	        	back();
	        	break;
	        }
	    }
	    // Returning true for Back stops the default handling from also running, because back() has
	    // already finished this activity; other keys go to the superclass.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	public void clickback(View view){
		back();
	}	
	void back(){
		intent = new Intent(RCreate0Activity.this,RModeActivity.class);
		startActivity(intent);
		finish();
	}
	protected void DeleteDialog(Context ctx)
   	 {
    	builder = new AlertDialog.Builder(ctx);
		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));
		// The negative button, labelled with dyes, performs the delete, while the positive dno
		// button does nothing.
		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface mdialog, int which) {
				// Subjects are keyed by "ClassID_HeaderID" and skills by
				// "ClassID_HeaderID_SubjectID", e.g. class 3 and header 7 give "3_7", and subject
				// 12 under it gives "3_7_12"; skills of each subject are deleted before the
				// subjects themselves.
				cursor = School.RSubjectDBHelper.query(School.ClassID+"_"+vcHeaderItemID.get(tptpi).toString());
				cursor.moveToFirst();
				while(!cursor.isAfterLast() && cursor.getString(1)!=null && cursor.getString(2)!=null){
					School.RSkillDBHelper.delbydesc(School.ClassID+"_"+vcHeaderItemID.get(tptpi).toString()+"_"+cursor.getString(0));
					cursor.moveToNext();
				}
				cursor.close();
				School.RSubjectDBHelper.delbydesc(School.ClassID+"_"+vcHeaderItemID.get(tptpi).toString());
				// The header row goes last, and reflash then reloads what is left.
				School.RHeaderDBHelper.delbyid(vcHeaderItemID.get(tptpi).toString());
				reflash();
			}});
		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}});			
		builder.create().show();	
   	 }
	
	
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    }
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
