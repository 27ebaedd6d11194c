/*
 * Edits one subject under the current header: its title and up to 20 skill names. The layout holds
 * 20 fixed boxes, and the three ID arrays map index i to a box, its text field and its remove
 * button. Skill names, IDs and ratings live in three parallel Vectors that must keep the same
 * length and order; existing skills are loaded when School.SubjectID is not empty. clickadd and
 * DeleteDialog copy the typed text back into Vector_SkillName before changing the vectors, and
 * reflash then redraws the boxes. Connect_Done checks the input, saves the subject, replaces all
 * of its skill rows and returns to RCreate1Activity.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RCreate2Activity extends Activity{		
	
	School School;
	TextView mTextView;
	Context context;
	AlertDialog.Builder builder;
	LinearLayout LinearLayout_Main;
	LayoutInflater inflater;
	View textEntryView;
	RelativeLayout RelativeLayout_cstep2;
	Button Button_Add, Button_Done;
	EditText mEditText;
	Intent intent;
	Cursor cursor;
	Vector Vector_SkillName, Vector_SkillID, Vector_SkillRating;
	EditText EditText_Skill[];
	RelativeLayout RelativeLayout_Box[];
	ImageButton ImageButton_Remove[];
	String SubjectName;
	/**
	 * tpslt holds the index of the skill whose remove button was tapped, for DeleteDialog to use.
	 */
	int tpslt, finish;
	ContentValues values;
	/**
	 * Position i in this array and the two below belongs to the same box, so the three must stay
	 * in step; their length of 20 is also the cap clickadd enforces.
	 */
	int RelativeLayout_Box_ID[] = {
			R.id.rcreate2_RelativeLayout_box1,
			R.id.rcreate2_RelativeLayout_box2,
			R.id.rcreate2_RelativeLayout_box3,
			R.id.rcreate2_RelativeLayout_box4,
			R.id.rcreate2_RelativeLayout_box5,
			R.id.rcreate2_RelativeLayout_box6,
			R.id.rcreate2_RelativeLayout_box7,
			R.id.rcreate2_RelativeLayout_box8,
			R.id.rcreate2_RelativeLayout_box9,			
			R.id.rcreate2_RelativeLayout_box10,
			R.id.rcreate2_RelativeLayout_box11,
			R.id.rcreate2_RelativeLayout_box12,
			R.id.rcreate2_RelativeLayout_box13,
			R.id.rcreate2_RelativeLayout_box14,
			R.id.rcreate2_RelativeLayout_box15,
			R.id.rcreate2_RelativeLayout_box16,
			R.id.rcreate2_RelativeLayout_box17,
			R.id.rcreate2_RelativeLayout_box18,
			R.id.rcreate2_RelativeLayout_box19,
			R.id.rcreate2_RelativeLayout_box20
						
	};
	int EditText_Skill_ID[] = {
			R.id.rcreate2_EditText_text1,
			R.id.rcreate2_EditText_text2,
			R.id.rcreate2_EditText_text3,
			R.id.rcreate2_EditText_text4,
			R.id.rcreate2_EditText_text5,
			R.id.rcreate2_EditText_text6,
			R.id.rcreate2_EditText_text7,
			R.id.rcreate2_EditText_text8,
			R.id.rcreate2_EditText_text9,
			R.id.rcreate2_EditText_text10,
			R.id.rcreate2_EditText_text11,
			R.id.rcreate2_EditText_text12,
			R.id.rcreate2_EditText_text13,
			R.id.rcreate2_EditText_text14,
			R.id.rcreate2_EditText_text15,
			R.id.rcreate2_EditText_text16,
			R.id.rcreate2_EditText_text17,
			R.id.rcreate2_EditText_text18,
			R.id.rcreate2_EditText_text19,
			R.id.rcreate2_EditText_text20
			};
	int ImageButton_Remove_ID[] = {
			R.id.rcreate2_ImageButton_remove1,
			R.id.rcreate2_ImageButton_remove2,
			R.id.rcreate2_ImageButton_remove3,
			R.id.rcreate2_ImageButton_remove4,
			R.id.rcreate2_ImageButton_remove5,
			R.id.rcreate2_ImageButton_remove6,
			R.id.rcreate2_ImageButton_remove7,
			R.id.rcreate2_ImageButton_remove8,
			R.id.rcreate2_ImageButton_remove9,
			R.id.rcreate2_ImageButton_remove10,
			R.id.rcreate2_ImageButton_remove11,
			R.id.rcreate2_ImageButton_remove12,
			R.id.rcreate2_ImageButton_remove13,
			R.id.rcreate2_ImageButton_remove14,
			R.id.rcreate2_ImageButton_remove15,
			R.id.rcreate2_ImageButton_remove16,
			R.id.rcreate2_ImageButton_remove17,
			R.id.rcreate2_ImageButton_remove18,
			R.id.rcreate2_ImageButton_remove19,
			R.id.rcreate2_ImageButton_remove20};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		School = (School)getApplicationContext();
		inflater = LayoutInflater.from(context);		
		setContentView(R.layout.rcreate2); 
		
        mTextView = (TextView)findViewById(R.id.rcreate2_TextView_title);
        mTextView.setText(getString(R.string.mbtnstr8));
        
        RelativeLayout_cstep2 = (RelativeLayout)findViewById(R.id.rcreate2_RelativeLayout_cstep2);
        LinearLayout_Main = (LinearLayout)findViewById(R.id.rcreate2_LinearLayout_mainView);
        Button_Add = (Button)findViewById(R.id.rcreate2_Button_add);
        Button_Done = (Button)findViewById(R.id.rcreate2_Button_done);
        
        mEditText = (EditText)findViewById(R.id.rcreate2_EditText_title);
        // An empty School.SubjectID means a new subject; otherwise the existing one is being
        // edited.
        mEditText.setText(School.SubjectName);
        SubjectName = School.SubjectName;
        
        
        Vector_SkillName = new Vector();
        Vector_SkillID = new Vector();
        Vector_SkillRating = new Vector();
        
        School.RSubjectDBHelper = new RSubjectDBHelper(context);
        School.RSkillDBHelper = new RSkillDBHelper(context);
        if(!School.SubjectID.equals("")){
        	// Skills are found by the key "ClassID_HeaderID_SubjectID"; column 3 holds the rating,
        	// kept so that a save can write it back.
        	cursor = School.RSkillDBHelper.query(School.ClassID+"_"+School.HeaderID+"_"+School.SubjectID);
            cursor.moveToFirst();
        	while(!cursor.isAfterLast() && cursor.getString(1)!=null && cursor.getString(2)!=null){
        		Vector_SkillID.addElement(cursor.getString(0));
        		Vector_SkillName.addElement(cursor.getString(1));
        		Vector_SkillRating.addElement(cursor.getString(3));
        		cursor.moveToNext();
        	}
            cursor.close();
        }
        
        Button_Done.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	Connect_Done();
            }
           });        
        
        // Arrays of 20 match the ID tables, so indexes 0 to 19 are valid.
        RelativeLayout_Box = new RelativeLayout[20];
        EditText_Skill = new EditText[20];
        ImageButton_Remove = new ImageButton[20];
        for(int i=0;i<20;i++){
        	RelativeLayout_Box[i] = (RelativeLayout)findViewById(RelativeLayout_Box_ID[i]);
        	EditText_Skill[i] = (EditText)findViewById(EditText_Skill_ID[i]);
        	ImageButton_Remove[i] = (ImageButton)findViewById(ImageButton_Remove_ID[i]);
        }
	    reflash();
        
	}
	
	final Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        Bundle b = msg.getData();
	        int inputint = b.getInt("msg");
	    }
	};
		
	
	
	void reflash(){
		// All boxes are hidden, then only the first size() are shown, e.g. 3 skills show boxes 1
		// to 3; reflash overwrites those fields from Vector_SkillName, which is why callers copy
		// typed text into it first.
		for(int i=0;i<RelativeLayout_Box_ID.length;i++){
			RelativeLayout_Box[i].setVisibility(View.GONE);
		}
		if(Vector_SkillName.size()>0){
			for(int i=0;i<Vector_SkillName.size();i++){
				final int tpi=i;
				EditText_Skill[i].setText(Vector_SkillName.elementAt(i).toString());
				RelativeLayout_Box[i].setVisibility(View.VISIBLE);
				// The listener is set again on each redraw so that its index matches the skill's
				// current position after removals.
				ImageButton_Remove[i].setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	tpslt=tpi;
		            	DeleteDialog(context);
		            }
				});
			}
			// Done is shown only while there is at least one skill.
			Button_Done.setVisibility(View.VISIBLE);
		}else{
			Button_Done.setVisibility(View.GONE);
		}
	}
	
	boolean isback = false;
	public void Connect_Done(){
		if(mEditText.getText().toString().length()!=0){
			// pass is 0 when all is valid, 1 for an empty skill field and 2 for a repeated name;
			// each field is compared only with later ones, e.g. "Math","Art","Math" matches at
			// i=0, j=2 and gives 2, and the scan stops at the first fault found.
			int pass=0;
		    for(int i=0;i<Vector_SkillName.size();i++){		    	
		    	if(EditText_Skill[i].getText().toString().length()!=0){
		    		boolean exits=false;
		    		for(int j=i+1;j<Vector_SkillName.size();j++){
		    			if(EditText_Skill[i].getText().toString().equals(EditText_Skill[j].getText().toString())){
		    				exits = true;
			    			break;
			    		}
		    		}
		    		if(exits){
		    			pass=2;
		    			break;
		    		}
		    	}else{
		    		pass=1;
		    		break;
		    	}		    	
		    }
		    switch(pass){
		    	case 0:
		    		SubjectName= mEditText.getText().toString();
		    		// The title is refused when queryExits returns a positive count for this name
		    		// under "ClassID_HeaderID"; the current SubjectID is passed along too.
		    		if(School.RSubjectDBHelper.queryExits(SubjectName, School.ClassID+"_"+School.HeaderID, School.SubjectID)>0){
		    			School.showalertdilog(context, 
			    					getString(R.string.warning),
			    					getString(R.string.cstep2)+getString(R.string.alreadyexits),
			    					getString(R.string.dok));
		    		}else{
		    			if(School.SubjectID.equals("")){
		        			values = new ContentValues();
		    		        values.put("name", SubjectName);
		    		        values.put("desc", School.ClassID+"_"+School.HeaderID);
		    		        // The ID returned by insert becomes SubjectID, which the skill key
		    		        // below needs.
		    		        School.SubjectID = School.RSubjectDBHelper.insert(values);
		        		}else{
		        			values = new ContentValues();
		    		        values.put("name", SubjectName);
		    		        values.put("desc", School.ClassID+"_"+School.HeaderID);
		    		        School.RSubjectDBHelper.update(School.SubjectID, values);
		        		}
		    			// All skill rows of the subject are deleted and rewritten from the text
		    			// fields, so skill IDs are not kept; ratings follow by position, and
		    			// skills added here get an empty rating.
		    			School.RSkillDBHelper.delbydesc(School.ClassID+"_"+School.HeaderID+"_"+School.SubjectID);
		    			for(int j=0;j<Vector_SkillName.size();j++){
		    				values = new ContentValues();
			    	        values.put("name", EditText_Skill[j].getText().toString());
			    	        values.put("desc", School.ClassID+"_"+School.HeaderID+"_"+School.SubjectID);
			    	        values.put("rating", Vector_SkillRating.elementAt(j).toString());
			    	        School.RSkillDBHelper.insert(values);
		    			}
		        		intent = new Intent(RCreate2Activity.this,RCreate1Activity.class);
		    			startActivity(intent);
		    			finish();
		    			
		    		}
		    	break;
		    	case 1:
		    		School.showalertdilog(context, 
	    					getString(R.string.warning),
	    					getString(R.string.pleaseenter)+getString(R.string.skill),
	    					getString(R.string.dok));
		    	break;
		    	case 2:
		    		School.showalertdilog(context, 
	    					getString(R.string.warning),
	    					getString(R.string.sameexits)+getString(R.string.skill),
	    					getString(R.string.dok));
		    	break;
		    }
		}else{
			School.showalertdilog(context, 
					getString(R.string.warning),
					getString(R.string.pleaseenter)+getString(R.string.subjecttitle),
					getString(R.string.dok));
		}
	}
	
	public void clickadd(View view){
		if(mEditText.getText().toString().length()==0){
			School.showalertdilog(context, 
					getString(R.string.warning),
					getString(R.string.pleaseenter)+getString(R.string.subjecttitle),
					getString(R.string.dok));
		}else{
			// At 20 skills a tap on Add does nothing and shows no message.
			if(Vector_SkillName.size()<20){
				if(Vector_SkillName.size()>0){
			    	for(int j=0;j<Vector_SkillName.size();j++){
			    		// Copies typed text into the vector before reflash rewrites the fields, so
			    		// edits are not lost.
			    		Vector_SkillName.setElementAt(EditText_Skill[j].getText().toString(), j);
					}
				}
				
				// One empty entry goes into each of the three vectors so they stay aligned.
				Vector_SkillName.addElement("");
				Vector_SkillID.addElement("");
				Vector_SkillRating.addElement("");
				reflash();
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	        	BackDialog1();
	        	break;
	        }
	    }
	    // Back is consumed here, so only BackDialog1 decides whether to leave.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void clickback(View view){
		BackDialog1();
	}	
	protected void DeleteDialog(Context ctx)
   	 {
    	builder = new AlertDialog.Builder(ctx);
		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface mdialog, int which) {
				
				// The same sync as in clickadd, so that the fields keep their text once the later
				// entries move up.
				for(int j=0;j<Vector_SkillName.size();j++){
		    		Vector_SkillName.setElementAt(EditText_Skill[j].getText().toString(), j);
				}
				
				// The same index comes out of all three vectors; nothing changes in the database
				// until Done.
				Vector_SkillName.removeElementAt(tpslt);
				Vector_SkillID.removeElementAt(tpslt);
				Vector_SkillRating.removeElementAt(tpslt);								
				reflash();
			}});
		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}});			
		builder.create().show();	
   	 }		
	protected void BackDialog1()
   	 {
    	builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));
		// Choosing to save calls Connect_Done, which leaves the screen only on success; if a check
		// fails, its warning shows and the user stays here.
		builder.setNegativeButton(getString(R.string.backyes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface mdialog, int which) {
				isback = true;
				Connect_Done();
				
			}});
		builder.setPositiveButton(getString(R.string.backno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The other choice drops all unsaved changes and returns to RCreate1Activity.
				back();
			}});			
		builder.create().show();	
   	 }
	void back(){
		intent = new Intent(RCreate2Activity.this,RCreate1Activity.class);
		startActivity(intent);
		finish();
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
