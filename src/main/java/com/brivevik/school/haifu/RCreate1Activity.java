/*
 * Lets the user name a rating header and manage up to 20 subject rows under it, using the header,
 * subject and skill database helpers kept on the shared School application object. onCreate loads
 * the header's subjects into two parallel vectors, and reflash turns them into read-only rows
 * whose buttons open RCreate2Activity for that subject or ask to delete it. clickadd saves or
 * creates the header and shows one editable blank row at a time. The Rate and Publish paths save
 * the header name again, read the subjects' skills from the database, and start a background API
 * call. Its result comes back through the handler as a bundle code that picks the next screen.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class RCreate1Activity extends Activity {

	/**
	 * Row container IDs for the 20 fixed subject slots. This array and the three below are
	 * parallel: index i in each belongs to the same on-screen row.
	 */
	int[] RelativeLayout_Box_ID = { R.id.rcreate1_RelativeLayout_box1,	R.id.rcreate1_RelativeLayout_box2, R.id.rcreate1_RelativeLayout_box3, R.id.rcreate1_RelativeLayout_box4, R.id.rcreate1_RelativeLayout_box5,
									R.id.rcreate1_RelativeLayout_box6, R.id.rcreate1_RelativeLayout_box7, R.id.rcreate1_RelativeLayout_box8, R.id.rcreate1_RelativeLayout_box9, R.id.rcreate1_RelativeLayout_box10,
									R.id.rcreate1_RelativeLayout_box11, R.id.rcreate1_RelativeLayout_box12, R.id.rcreate1_RelativeLayout_box13, R.id.rcreate1_RelativeLayout_box14, R.id.rcreate1_RelativeLayout_box15, 
									R.id.rcreate1_RelativeLayout_box16, R.id.rcreate1_RelativeLayout_box17, R.id.rcreate1_RelativeLayout_box18, R.id.rcreate1_RelativeLayout_box19, R.id.rcreate1_RelativeLayout_box20};
	
	int[] TextView_Subject_ID = { R.id.rcreate1_TextView_text1,	R.id.rcreate1_TextView_text2, R.id.rcreate1_TextView_text3, R.id.rcreate1_TextView_text4, R.id.rcreate1_TextView_text5,
			 					  R.id.rcreate1_TextView_text6, R.id.rcreate1_TextView_text7, R.id.rcreate1_TextView_text8, R.id.rcreate1_TextView_text9, R.id.rcreate1_TextView_text10,
			 					  R.id.rcreate1_TextView_text11, R.id.rcreate1_TextView_text12, R.id.rcreate1_TextView_text13, R.id.rcreate1_TextView_text14, R.id.rcreate1_TextView_text15,
			 					  R.id.rcreate1_TextView_text16, R.id.rcreate1_TextView_text17, R.id.rcreate1_TextView_text18, R.id.rcreate1_TextView_text19, R.id.rcreate1_TextView_text20};
	
	int[] ImageButton_Remove_ID = { R.id.rcreate1_ImageButton_remove1, R.id.rcreate1_ImageButton_remove2, R.id.rcreate1_ImageButton_remove3, R.id.rcreate1_ImageButton_remove4, R.id.rcreate1_ImageButton_remove5,
									R.id.rcreate1_ImageButton_remove6, R.id.rcreate1_ImageButton_remove7, R.id.rcreate1_ImageButton_remove8, R.id.rcreate1_ImageButton_remove9, R.id.rcreate1_ImageButton_remove10,
									R.id.rcreate1_ImageButton_remove11, R.id.rcreate1_ImageButton_remove12, R.id.rcreate1_ImageButton_remove13, R.id.rcreate1_ImageButton_remove14, R.id.rcreate1_ImageButton_remove15,
									R.id.rcreate1_ImageButton_remove16, R.id.rcreate1_ImageButton_remove17, R.id.rcreate1_ImageButton_remove18, R.id.rcreate1_ImageButton_remove19, R.id.rcreate1_ImageButton_remove20};
	
	int[] ImageButton_Go_ID = { R.id.rcreate1_ImageButton_go1, R.id.rcreate1_ImageButton_go2, R.id.rcreate1_ImageButton_go3, R.id.rcreate1_ImageButton_go4, R.id.rcreate1_ImageButton_go5,
								R.id.rcreate1_ImageButton_go6, R.id.rcreate1_ImageButton_go7, R.id.rcreate1_ImageButton_go8, R.id.rcreate1_ImageButton_go9, R.id.rcreate1_ImageButton_go10,
								R.id.rcreate1_ImageButton_go11, R.id.rcreate1_ImageButton_go12, R.id.rcreate1_ImageButton_go13, R.id.rcreate1_ImageButton_go14, R.id.rcreate1_ImageButton_go15,
								R.id.rcreate1_ImageButton_go16, R.id.rcreate1_ImageButton_go17, R.id.rcreate1_ImageButton_go18,	R.id.rcreate1_ImageButton_go19, R.id.rcreate1_ImageButton_go20};
	
	/**
	 * View arrays filled in onCreate from the ID arrays above, indexed the same way, 0 to 19.
	 */
	RelativeLayout[] RelativeLayout_Box;
	EditText[] TextView_Subject;
	ImageButton[] ImageButton_Remove;
	ImageButton[] ImageButton_Go;
	
	/**
	 * Shared application state: it holds the current ClassID, HeaderID, HeaderName, the DB helpers
	 * and the values handed to the next activity.
	 */
	School School;
	Context context;
	LayoutInflater inflater;
	Intent intent;
	TextView mTextView;
	EditText mEditText;

	View textEntryView;
	android.app.AlertDialog.Builder builder;
	Dialog dialog;
	
	RelativeLayout RelativeLayout_cstep2;
	LinearLayout LinearLayout_Main;
	
	Button Button_Add, Button_Rate, Button_Publish;
	/**
	 * True while a blank, unsaved row added by clickadd is showing; clickadd refuses a second one
	 * until reflash runs or that row is deleted.
	 */
	boolean added;

	API_UploadRating API_UploadRating;
	API_GetRStudent API_GetRStudent;

	String HeaderName, SubjectName, skillstr, subjectstr, str;
	/**
	 * Number of saved subject rows currently bound, which is also the index of the next free slot
	 * that clickadd uses.
	 */
	int count;
	/**
	 * Index of the row whose delete button was pressed, read by DeleteDialog's confirm handler.
	 */
	int tpslt;
	/**
	 * Parallel vectors of saved subject names and IDs for the current header; element i fills slot
	 * i.
	 */
	Vector<String> Vector_SubjectName;
	Vector<String> Vector_SubjectID;
	SQLiteDatabase db;
	ContentValues values;
	Cursor cursor;
	String tpstr = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//保持螢幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The application object must be a School instance, or this cast throws.
		School = (School) getApplicationContext();
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.rcreate1);
		
		mTextView = (TextView) findViewById(R.id.rcreate1_TextView_title);
		mTextView.setText(getString(R.string.mbtnstr8));

		RelativeLayout_cstep2 = (RelativeLayout) findViewById(R.id.rcreate1_RelativeLayout_cstep2);
		LinearLayout_Main = (LinearLayout) findViewById(R.id.rcreate1_LinearLayout_mainView);
		Button_Add = (Button) findViewById(R.id.rcreate1_Button_add);
		Button_Rate = (Button) findViewById(R.id.rcreate1_Button_rate);
		Button_Publish = (Button) findViewById(R.id.rcreate1_Button_publish);
		added = false;
		
		//Publish
		Button_Publish.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				Connect_Publish();
			}
		});
		
		mEditText = (EditText) findViewById(R.id.rcreate1_EditText_title);
		mEditText.setText(School.HeaderName);
		HeaderName = School.HeaderName;
		
		// The helpers are rebuilt on every onCreate and stored on School, so later screens use
		// these instances.
		School.RHeaderDBHelper = new RHeaderDBHelper(this);
		School.RSubjectDBHelper = new RSubjectDBHelper(this);
		School.RSkillDBHelper = new RSkillDBHelper(this);
		
		RelativeLayout_Box = new RelativeLayout[20];
		TextView_Subject = new EditText[20];
		ImageButton_Remove= new ImageButton[20];
		ImageButton_Go = new ImageButton[20];
		
		for (int i = 0; i < 20; i++) {
			RelativeLayout_Box[i] = (RelativeLayout) findViewById(RelativeLayout_Box_ID[i]);
			TextView_Subject[i] = (EditText) findViewById(TextView_Subject_ID[i]);
			ImageButton_Remove[i] = (ImageButton) findViewById(ImageButton_Remove_ID[i]);
			ImageButton_Go[i] = (ImageButton) findViewById(ImageButton_Go_ID[i]);
			//初始隱藏
			RelativeLayout_Box[i].setVisibility(View.GONE);
		}
	
		Vector_SubjectName = new Vector<String>();
		Vector_SubjectID = new Vector<String>();
		// An empty HeaderID means no header row exists yet, so there are no subjects to load and
		// every slot stays hidden.
		if(!School.HeaderID.equals("")){
			// Subjects are keyed by "ClassID_HeaderID"; reading stops at the first row whose
			// column 1 or 2 is null, so rows after it are never listed.
			cursor = School.RSubjectDBHelper.query(School.ClassID+"_"+School.HeaderID);
			cursor.moveToFirst();
			while(!cursor.isAfterLast() && cursor.getString(1) != null && cursor.getString(2) != null){
				Vector_SubjectID.addElement(cursor.getString(0));
				Vector_SubjectName.addElement(cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		}
		reflash();
		
	}

	/**
	 * Rebuilds the list from the two vectors: it clears and hides all 20 slots, then shows and
	 * binds one read-only row per saved subject. It assumes the vectors hold at most 20 entries.
	 */
	void reflash(){
		count = 0;
		added = false;
		for (int i = 0; i < 20; i++) {
			TextView_Subject[i].setText("");
		//初始隱藏
			RelativeLayout_Box[i].setVisibility(View.GONE);
		}
		if(Vector_SubjectID.size() > 0){
			Button_Rate.setVisibility(View.VISIBLE);
			// Rate requires a saved header and a non-blank, unique name. It then flattens every
			// subject's skills into School's parallel vectors and fetches students before moving
			// on.
			Button_Rate.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					if(!School.HeaderID.equals("")){
						// The three vectors get one entry per skill, with the subject name
						// repeated. For example, Math with skills A and B gives vcSubject [Math,
						// Math] and vcSkill [A, B].
						School.vcSubject = new Vector<String>();
						School.vcSkill = new Vector<String>();
						School.vcSkillID = new Vector<String>();
						if (mEditText.getText().toString().trim().length() == 0) {
							School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleaseenter)
											+ getString(R.string.cstep1), getString(R.string.dok));
						} else {
							HeaderName = mEditText.getText().toString();
							if(School.RHeaderDBHelper.queryExits(HeaderName,School.ClassID,School.HeaderID) > 0){
								School.showalertdilog(context,getString(R.string.warning),	getString(R.string.cstep1)
							+ getString(R.string.alreadyexits),getString(R.string.dok));
							}else{
								Cursor cursor1 = School.RSubjectDBHelper.query(School.ClassID+"_"+School.HeaderID);
								cursor1.moveToFirst();
								while(!cursor1.isAfterLast() && cursor1.getString(1) != null && cursor1.getString(2) != null){
									
									// Skills are keyed by "ClassID_HeaderID_subjectID", using the
									// subject ID from column 0.
									Cursor cursor2 = School.RSkillDBHelper.query(School.ClassID+"_"+School.HeaderID+"_"+cursor1.getString(0));
									cursor2.moveToFirst();
									while(!cursor2.isAfterLast() && cursor2.getString(1) != null && cursor2.getString(2) != null){			
										School.vcSubject.addElement(cursor1.getString(1));
										School.vcSkill.addElement(cursor2.getString(1));
										School.vcSkillID.addElement(cursor2.getString(0));
										cursor2.moveToNext();
									}
									cursor2.close();
									cursor1.moveToNext();
								}
								cursor1.close();
								
								if(!HeaderName.equals(School.HeaderName)){
								}
								
								// The edited header name is written back before the fetch, so
								// later screens see it in School.HeaderName.
								values = new ContentValues();
								values.put("name", HeaderName);
								School.RHeaderDBHelper.update(School.HeaderID, values);
								School.HeaderName = HeaderName;
								
								// An empty vcSubject means no subject has any skill, so the
								// request is not started and a warning is shown instead.
								if(School.vcSubject.size() > 0){
									
									// The non-cancelable progress dialog stays up until the
									// handler dismisses it on a result code.
									dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
									dialog.setCancelable(false);
									API_GetRStudent = new API_GetRStudent(handler,context);
									API_GetRStudent.start();
									
								}else{
									School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleasefitrateitem),getString(R.string.dok));
								}
							}
							
						}
					}
				}
			});
			RelativeLayout_cstep2.setVisibility(View.VISIBLE);
			
			count = Vector_SubjectID.size();
			for (int i = 0; i < Vector_SubjectID.size(); i++) {
				

				// tpi captures this loop's index for the listeners; the loop variable itself
				// cannot be used inside them.
				final int tpi = i;
				TextView_Subject[i].setText(Vector_SubjectName.get(tpi).toString());
				// Saved subject names are shown read-only; tapping the name behaves like the go
				// button.
				TextView_Subject[i].setEnabled(false);
				TextView_Subject[i].setFocusable(false);
				TextView_Subject[i].setFocusableInTouchMode(false);
				TextView_Subject[i].setOnClickListener(new View.OnClickListener() { 
					
					@Override
					public void onClick(View v) {
						School.SubjectName = Vector_SubjectName.elementAt(tpi).toString();
						School.SubjectID = Vector_SubjectID.elementAt(tpi).toString();
						
						intent = new Intent(RCreate1Activity.this, RCreate2Activity.class);
						startActivity(intent);
						finish();
					}
				});
				ImageButton_Go[i].setOnClickListener(new View.OnClickListener() { 
					
					@Override
					public void onClick(View v) {
						School.SubjectName = Vector_SubjectName.elementAt(tpi).toString();
						School.SubjectID = Vector_SubjectID.elementAt(tpi).toString();
						
						intent = new Intent(RCreate1Activity.this, RCreate2Activity.class);
						startActivity(intent);
						finish();
					}
				});
				ImageButton_Remove[i].setOnClickListener(new View.OnClickListener() { 
					
					@Override
					public void onClick(View v) {
						// The index is stored in a field because DeleteDialog's confirm handler
						// reads tpslt rather than a parameter.
						tpslt = tpi;	
						DeleteDialog(context);
					}
				});
				RelativeLayout_Box[i].setVisibility(View.VISIBLE);
			}
		}else{
			Button_Rate.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves the header name, then serializes all subjects and skills into one string and uploads
	 * it. The upload is refused if any skill lacks a value in column 3.
	 */
	public void Connect_Publish() {
		if(!School.HeaderID.equals("")){
			if (mEditText.getText().toString().trim().length() == 0) {
				School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleaseenter)
								+ getString(R.string.cstep1), getString(R.string.dok));
			} else {
				HeaderName = mEditText.getText().toString();
				if(School.RHeaderDBHelper.queryExits(HeaderName,School.ClassID,School.HeaderID) > 0){
					School.showalertdilog(context,getString(R.string.warning),	getString(R.string.cstep1)
				+ getString(R.string.alreadyexits),getString(R.string.dok));
				}else{
					
					if(!HeaderName.equals(School.HeaderName)){
					}
					
					values = new ContentValues();
					values.put("name", HeaderName);
					School.RHeaderDBHelper.update(School.HeaderID, values);
					School.HeaderName = HeaderName;
					
					boolean pass = true;
					str = "";
					subjectstr = "";
					skillstr = "";	
					Cursor cursor1 = School.RSubjectDBHelper.query(School.ClassID+"_"+School.HeaderID);
					cursor1.moveToFirst();
					while(!cursor1.isAfterLast() && cursor1.getString(1) != null && cursor1.getString(2) != null){				
						// Each subject's segment is rebuilt here, and skillstr is cleared below
						// before its skills are read.
						subjectstr = "<^>"+cursor1.getString(1).toString()+"<:>";	
						
						Cursor cursor2 = School.RSkillDBHelper.query(School.ClassID+"_"+School.HeaderID+"_"+cursor1.getString(0));
						skillstr = "";
						cursor2.moveToFirst();
						while(!cursor2.isAfterLast() && cursor2.getString(1) != null && cursor2.getString(2) != null){			
							// A skill with a null or empty column 3 is skipped in the string and
							// clears pass, which blocks the upload.
							if(cursor2.getString(3) != null && !cursor2.getString(3).equals("")){
								skillstr += cursor2.getString(1).toString()+"<&>"+cursor2.getString(3).toString()+"<#>";
							}else{
								pass = false;
							}
							cursor2.moveToNext();
						}
						cursor2.close();
						
						// For example, subject Math with skills A=3 and B=5 adds
						// "<^>Math<:><#>A<&>3<#>B<&>5<#>".
						str += subjectstr+"<#>"+skillstr;
						cursor1.moveToNext();
					}
					cursor1.close();
					
					// Any "|" in the assembled text becomes "<&>", and a final "<^>" closes the
					// last subject segment.
					str = str.replace("|", "<&>");	
					str += "<^>";
					if(pass){
						dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
						dialog.setCancelable(false);
						API_UploadRating = new API_UploadRating(handler,context,HeaderName,str);
						API_UploadRating.start();
						
					}else{
						School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleasefitrateitem),getString(R.string.dok));
					}
					
				}
				
			}
		}
	}

	/**
	 * Called from the layout's add button. It checks the name, creates the header row if needed,
	 * and opens slot number count as an editable blank row.
	 */
	public void clickadd(View v){
		if(mEditText.getText().toString().trim().length() == 0){
			School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleaseenter)+ getString(R.string.cstep1), getString(R.string.dok));
		}else{
			HeaderName = mEditText.getText().toString();
			if(School.RHeaderDBHelper.queryExits(HeaderName,School.ClassID,School.HeaderID) > 0){
				School.showalertdilog(context,getString(R.string.warning),	getString(R.string.cstep1)+ getString(R.string.alreadyexits),getString(R.string.dok));
			}else{
				if(added) {
					//已經有加過,要叫他先按下一步才能在新增
					School.showalertdilog(context,getString(R.string.warning),getString(R.string.plsfinishnow),getString(R.string.dok));
				}else{
					
					// The first add creates the header, storing ClassID in "desc"; the ID returned
					// by insert becomes School.HeaderID, which later subject and skill keys depend
					// on.
					if(School.HeaderID.equals("")){
						values = new ContentValues();
						values.put("name", HeaderName);
						values.put("desc", School.ClassID);
						School.HeaderID = School.RHeaderDBHelper.insert(values);
					}else{
						if(!HeaderName.equals(School.HeaderName)){
						}
						
						values = new ContentValues();
						values.put("name", HeaderName);
						School.RHeaderDBHelper.update(School.HeaderID, values);
						
					}
					School.HeaderName = HeaderName;
					
					// With all 20 slots used, nothing new is shown, although the header has
					// already been saved above.
					if(count < 20){
						TextView_Subject[count].setText("");
						TextView_Subject[count].setOnClickListener(null);
						TextView_Subject[count].setEnabled(true);
						TextView_Subject[count].setFocusable(true);
						TextView_Subject[count].setFocusableInTouchMode(true);
						RelativeLayout_Box[count].setVisibility(View.VISIBLE);
						ImageButton_Go[count].setOnClickListener(new View.OnClickListener() { 
							
							@Override
							public void onClick(View v) {
								// count is read when the button is clicked, not when the listener
								// was made; it still points at this new row because clickadd does
								// not advance it.
								SubjectName = TextView_Subject[count].getText().toString();
								
								boolean pass = true;
								if(count > 0){
									// The new name is compared against the first count saved
									// names, so a duplicate subject name is rejected.
									for(int i = 0 ; i < count ; i++ ){
										if(SubjectName.equals(Vector_SubjectName.elementAt(i).toString())){
											pass = false;
											break;
										}
									}	
									if(!pass){
										School.showalertdilog(context,getString(R.string.warning),	getString(R.string.cstep2)+ getString(R.string.alreadyexits),getString(R.string.dok));
									}else{
										School.SubjectName = SubjectName;
										// An empty SubjectID tells the next screen that this
										// subject has not been stored yet.
										School.SubjectID = "";
										intent = new Intent(RCreate1Activity.this, RCreate2Activity.class);
										startActivity(intent);
										finish();
									}						
								}else{
									School.SubjectName = SubjectName;
									School.SubjectID = "";
									intent = new Intent(RCreate1Activity.this, RCreate2Activity.class);
									startActivity(intent);
									finish();
								}
	
							}
						});
						ImageButton_Remove[count].setOnClickListener(new View.OnClickListener() { 
							
							@Override
							public void onClick(View v) {
								// Using count as the index makes DeleteDialog take its "unsaved
								// row" branch, since tpslt equals count there.
								tpslt = count;
								DeleteDialog(context);
							}
						});
						added = true;
					}
				}
			}
				
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		//一般返回
			back();
			break;
		}
		// Returning true for the back key consumes it, so the default finish does not run and
		// back() alone decides navigation.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void clickback(View v){
		back();
	}
	
	/**
	 * Asks for confirmation before deleting a row. The button labelled yes is registered as the
	 * negative button and carries the delete, while the no button does nothing.
	 */
	protected void DeleteDialog(Context context) { 
		builder = new android.app.AlertDialog.Builder(context); 
		builder.setMessage(getString(R.string.confirmtodel)); 
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface mdialog, int which) {	
				// An index below count is a saved subject: its skills and its subject record are
				// deleted, it is dropped from both vectors, and reflash rebuilds the list.
				// Otherwise only the blank new row is hidden.
				if(tpslt < count){
					cursor = School.RSubjectDBHelper.query(School.ClassID+"_"+School.HeaderID);
					cursor.moveToFirst();
					while(!cursor.isAfterLast() && cursor.getString(1) != null && cursor.getString(2) != null){
						// The skill delete uses the key built from the selected subject's ID, and
						// it is issued while stepping through the header's subject rows.
						School.RSkillDBHelper.delbydesc(School.ClassID+"_"+School.HeaderID+"_"+Vector_SubjectID.get(tpslt).toString());
						cursor.moveToNext();
					}
					cursor.close();
					
					School.RSubjectDBHelper.delbyid(Vector_SubjectID.get(tpslt).toString());
					//把他從嚮亮中移除
					Vector_SubjectName.removeElementAt(tpslt);
					Vector_SubjectID.removeElementAt(tpslt);
					reflash();
				}else{
					RelativeLayout_Box[tpslt].setVisibility(View.GONE);
					added = false;
				}
				
			} 
		}); 
		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() { 
			 
			public void onClick(DialogInterface dialog, int which) { 
			} 
		}); 
		android.app.AlertDialog alert = builder.create(); 
		alert.show(); 
	} 
	
	/**
	 * Navigation depends on School.fromactivity: -1 goes to RModeActivity, and 0 saves the name
	 * and returns to RCreate0Activity. Any other value, or case 0 with no header yet, stays on
	 * this screen.
	 */
	void back(){
		
		switch (School.fromactivity) {			
			case -1:
				intent = new Intent(RCreate1Activity.this, RModeActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case 0:
				//從RCreate0來
				if(!School.HeaderID.equals("")){
					// The blank and duplicate name checks block leaving, so the user has to fix
					// the name first.
					if (mEditText.getText().toString().trim().length() == 0) {
						School.showalertdilog(context,getString(R.string.warning),	getString(R.string.pleaseenter)
										+ getString(R.string.cstep1), getString(R.string.dok));
					} else {
						HeaderName = mEditText.getText().toString();
						if(School.RHeaderDBHelper.queryExits(HeaderName,School.ClassID,School.HeaderID) > 0){
							School.showalertdilog(context,getString(R.string.warning),	getString(R.string.cstep1)
						+ getString(R.string.alreadyexits),getString(R.string.dok));
						}else{
							
							if(!HeaderName.equals(School.HeaderName)){
							}
							
							values = new ContentValues();
							values.put("name", HeaderName);
							School.RHeaderDBHelper.update(School.HeaderID, values);
							
							intent = new Intent(RCreate1Activity.this, RCreate0Activity.class);
							startActivity(intent);
							finish();
							
						}
						
					}
				}
				
				break;
		}
		
	}
	/**
	 * Offers to publish or to leave without publishing. Choosing publish sets isback before
	 * calling Connect_Publish, and choosing not to calls back().
	 */
	protected void BackDialog1() { 
		builder = new android.app.AlertDialog.Builder(context); 
		builder.setMessage(getString(R.string.backtext)); 
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface mdialog, int which) {	
				isback = true;				
				Connect_Publish();
			} 
		}); 
		builder.setPositiveButton(getString(R.string.backno), new DialogInterface.OnClickListener() { 
			 
			public void onClick(DialogInterface dialog, int which) { 
			
				back();
			} 
		}); 
		android.app.AlertDialog alert = builder.create(); 
		alert.show(); 
	} 
	
	boolean isback = false;
	/**
	 * Runs on the main thread and reads the int "msg" from the message bundle. Code 1 shows
	 * publish success and opens RModeActivity, code 2 opens RatingActivity, and code 99 shows a
	 * connection warning and stays here.
	 */
	final Handler handler = new Handler() {	

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int tp = bundle.getInt("msg");
			switch (tp) {
			case 1:
				// Each branch closes the progress dialog first, because it was shown as
				// non-cancelable.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,getString(R.string.publish)+getString(R.string.succseed));
				
				intent = new Intent(RCreate1Activity.this, RModeActivity.class);
				startActivity(intent);
				finish();	
				break;
			case 2:

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(RCreate1Activity.this, RatingActivity.class);
				startActivity(intent);
				finish();
				
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context,getString(R.string.plscnint));
				
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics sessions are opened in onStart and closed in onStop, so each visible period is
		// tracked as one session.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
