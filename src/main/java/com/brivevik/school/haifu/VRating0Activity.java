/*
 * Shows the rating headers held in the shared School application object as a list, and lets the
 * user open one or, for one user type, delete one. A tap on a row stores the chosen index and ID
 * in School, adds a path segment, shows a progress dialog that cannot be cancelled and starts an
 * API worker chosen by School.userst. Each worker reports back through the handler with an integer
 * code. The handler then closes the dialog and either moves to another screen, rebuilds the list,
 * or removes a path level after a failure. Back navigation also depends on userst and adjusts
 * School.array_select before leaving.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class VRating0Activity extends Activity{
	
	 Context context;
	 School School;
 	//dialog
	 AlertDialog.Builder builder;
	 Dialog dialog;
	 LayoutInflater inflater;
	 View textEntryView;
	 //DB
	 SQLiteDatabase db;
	 Cursor cursor;
	 //component
	 Button Button_Add,Button_Rate;
	 LinearLayout LinearLayout_Main;
	 TextView mTextView;
	 EditText mEditText;
	 ImageButton ImageButton_Remove[];
	 RelativeLayout RelativeLayout_Box[];
	 TextView TextView_Subject[];
	 RelativeLayout RelativeLayout_cstep2;
	 //function
	 Intent intent;
	 API_GetVReport API_GetVReport;
	 API_GetVStudent API_GetVStudent;
	 API_GetVReportDetail API_GetVReportDetail;
	 API_DeleteRTitle API_DeleteRTitle;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		School = (School)getApplicationContext();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.rcreate0);
		mTextView = (TextView)findViewById(R.id.rcreate0_TextView_title);
		mTextView.setText(School.ClassName);
		LinearLayout_Main = (LinearLayout)findViewById(R.id.rcreate0_LinearLayout_mainView);
		// The header list can only be built after LinearLayout_Main has been looked up.
		reflash();
	}
	
	/**
	 * Clears the container first, so calling this again, as reply code 1 does, replaces the rows
	 * instead of adding duplicates. VRating_HeaderID is read with the same index as
	 * VRating_HeaderName, so it must have at least as many entries. If the names array is null or
	 * empty, the list stays empty.
	 */
	void reflash(){
		LinearLayout_Main.removeAllViews();
		if(School.VRating_HeaderName != null && School.VRating_HeaderName.length>0)
			for(int i=0;i<School.VRating_HeaderName.length;i++){
				textEntryView = inflater.inflate(R.layout.rateitem, null);
				// The listeners capture this final copy of the loop index. For example, tapping
				// the third row sets tpslt to 2.
				final int tpi = i;
				TextView mTextView = (TextView)(textEntryView.findViewById(R.id.rateitem_TextView_text));
				mTextView.setText(School.VRating_HeaderName[i]);
				mTextView.setOnClickListener(new TextView.OnClickListener(){
					@Override
					public void onClick(View v) {
						School.tpslt = tpi;
						School.CardID = School.VRating_HeaderID[tpi];
						dialog = ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
						dialog.setCancelable(false);
						System.out.println("VRating0:School.array_select="+School.array_select);
						// For userst 1 or 2, the path segment is keyed by ClassID and the student
						// list is fetched. For userst 3 or 4, it is keyed by CardID and StID and
						// the report detail for this card is fetched.
						switch(School.userst){
							case 1:
							case 2:
								School.addPath(School.ClassID+"/");
								API_GetVStudent = new API_GetVStudent(handler,context);
								API_GetVStudent.start();
								break;
							case 3:
							case 4:
								School.addPath(School.CardID+"_"+School.StID+"/");
								API_GetVReportDetail = new API_GetVReportDetail(handler,context,School.CardID);
				    			API_GetVReportDetail.start();
							break;
						}
					}
				});
				
				//#################################ImageButton_remove
				ImageButton mImageButton = (ImageButton)(textEntryView.findViewById(R.id.rateitem_ImageButton_remove));
				// Only userst 2 gets a working delete button. For everyone else it is GONE, so the
				// row leaves no empty gap.
				if(School.userst == 2){
					mImageButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							School.tpslt = tpi;
							School.CardID = School.VRating_HeaderID[tpi];
							DeleteDialog(context);
						}
					});
				}
				else{
					mImageButton.setVisibility(View.GONE);
				}
				
				LinearLayout_Main.addView(textEntryView);
			}
	}
	
	/**
	 * Reads the reply code from the "msg" int in the message Bundle. Each branch that leaves the
	 * screen closes the progress dialog first.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch ((msg.getData().getInt("msg"))) {
				case 1:
					reflash();
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					School.showToast(context,""+getString(R.string.succseed));
				break;
				
				case 2:
					// array_select moves up one level before the student screen opens.
					School.array_select++;
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					intent = new Intent(VRating0Activity.this,VStudentActivity.class);
					startActivity(intent);
					finish();
					break;
					
				// Code 10 starts API_GetVReport with this same handler, so its reply is also
				// handled here.
				case 10:
					API_GetVReport = new API_GetVReport(handler,context);
					API_GetVReport.start();
					break;
				case 99:
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					School.showToast(context,getString(R.string.plscnint));
					// On a failed request, the path level just above array_select is removed, and
					// array_select itself stays the same.
					School.removeDataPath(School.array_select+1);
					System.out.println("handler case 99 School.array_select="+School.array_select);
					break;
				case 100:
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					School.showalertdilog(context,getString(R.string.warning),getString(R.string.cnerror),getString(R.string.dok));
					School.removeDataPath(School.array_select+1);
					System.out.println("handler case 100 School.array_select="+School.array_select);
					break;
				case 111:
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					intent = new Intent(VRating0Activity.this,VRatingActivity.class);
					startActivity(intent);
					finish();
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	back();
			break;
	        }
		// Returning true for back stops the system from also handling it. Other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes a View so it can act as a click callback, and does the same as the hardware back key.
	 */
	public void clickback(View v){
		back();
	}
	
	/**
	 * For userst 1, array_select drops first, and then the level above it is removed: 3 becomes 2,
	 * and level 3 is removed. For userst 2, the level above is removed without changing
	 * array_select. For userst 3, array_select is only decremented. Other userst values match no
	 * case, so back does nothing.
	 */
	void back(){
		switch(School.userst){
			case 1:
				School.array_select--;
				School.removeDataPath(School.array_select+1);
				System.out.println("vrating0 back School.array_select="+School.array_select);
		        intent = new Intent(VRating0Activity.this,RClassActivity.class);
		        startActivity(intent);
		        finish();
				break;
			case 2:
				School.removeDataPath(School.array_select+1);
				System.out.println("vrating0 back School.array_select="+School.array_select);
		        intent = new Intent(VRating0Activity.this,RModeActivity.class);
		        startActivity(intent);
		        finish();
				break;
			case 3:
				School.array_select--;
				System.out.println("vrating0 back School.array_select="+School.array_select);
		        intent = new Intent(VRating0Activity.this,MainMenuActivity.class);
		        startActivity(intent);
		        finish();
			break;
		}
	}
	
	protected void DeleteDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));
		// The negative button carries the "yes" label and starts the deletion. The positive button
		// carries "no" and only closes the dialog.
		builder.setNegativeButton(getString(R.string.dyes),new DialogInterface.OnClickListener(){
    	    public void onClick(DialogInterface mdialog, int which) {
    	    	// Stored in the dialog field so the handler can close it when the delete reply
    	    	// arrives.
    	    	dialog = ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
    	    	dialog.setCancelable(false);
    	    	API_DeleteRTitle = new API_DeleteRTitle(handler,context);
    	    	API_DeleteRTitle.start();
    	    }
    	});
		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	@Override
	  protected void onStart()
	   {
	      super.onStart();
	      // The analytics session begins in onStart and ends in onStop, so each visible period of
	      // the screen counts as one session.
	      FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);

	   }
	  
	   @Override
	   protected void onStop()
	   {
	      super.onStop();
	      FlurryAgent.onEndSession(this);
	   }
	
}
