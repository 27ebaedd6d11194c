/*
 * Screen for entering or viewing a payment item's title, detail, start date and end date, with all
 * values read from and written back to the shared School application object. onCreate makes the
 * fields editable when userst is 1 or below; when userst is above 1 it shows read-only text that
 * can be copied by tapping. The Next button, or saving from the back prompt, goes through
 * Btn_Next: it checks the input, pushes a path segment and starts either API_GetPTitleDUpdate or
 * API_GetPClass. The handler then acts on the message code, either opening PClassActivity or
 * returning to PTitleActivity.
 */
package com.brivevik.school.haifu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ShowToast")
public class PDetailActivity extends Activity{
	
	Context context;
	
	/**
	 * Dialog id passed to showDialog, and the only id onCreateDialog builds a dialog for.
	 */
	private static int DATE_PICKER = 0;
	
	School School_2;
	LayoutInflater inflater;
	
	/**
	 * dateslt records which field the date picker writes to: 0 for the start date, 1 for the end
	 * date.
	 */
	int iyear,imonth,idate,dateslt;
	
	 String monthstr,datestr;
	 Date sdate,edate,tpdate;
	 
	LinearLayout LinearLayout_Main;
	
	Button Button_Next;
	EditText EditText_Title,EditText_Detail;
	
	TextView Text_Title,Text_Detail;
	
	TextView TextView_Start,TextView_End;
	
	View textEntryView;
	AlertDialog.Builder builder;
	
	
	Intent intent;
	/**
	 * Working copies of the four values; Btn_Next fills them from the views and handler case 13
	 * writes them back to School_2.
	 */
	String PayTitle,PayDetail,PayStart,PayEnd;

	
	Dialog dialog;
	
	API_GetPClass API_GetPClass;
	API_GetPTitleDUpdate API_GetPTitleDUpdate;
	API_GetPTitle API_GetPTitle;
	
    /**
     * Receives results from the API threads as an int stored under the key "msg" in the message
     * bundle. Codes with no case are ignored.
     */
    final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int i = bundle.getInt("msg");
			switch(i){
			
			// Failure path: sets array_select to 1 and removes data path 2, which drops the
			// segment pushed by Btn_Next, then shows a toast. Code 100 does the same without the
			// toast.
			case 99:
				if(dialog!=null &&dialog.isShowing()){
					dialog.dismiss();
				}
				School_2.array_select = 1 ;
				School_2.removeDataPath(School_2.array_select + 1);
				School_2.showToast(context, getString(R.string.plscnint));
				break;
				
			case 100:
				if(dialog!=null &&dialog.isShowing()){
					dialog.dismiss();
				}
				School_2.array_select = 1 ;
				School_2.removeDataPath(School_2.array_select + 1);
				break;
				
			// Success: array_select moves forward one step before the activity leaves.
			case 1:
				School_2.array_select++;
				if(dialog!=null &&dialog.isShowing()){
					dialog.dismiss();
				}
				// isback is false only when Btn_Next was triggered by the Next button; the back
				// prompt's save option sets it true, so this ends at the title list instead.
				if(!isback){
					School_2.isSelectall = false;
					School_2.isO = false;
					// isSelectall becomes true if any class has different trimmed counts in
					// ClassCountItem1 and ClassCountItem2. isO becomes true if any ClassCountItem1
					// entry is not "0". Both count arrays are indexed up to ClassNameItem.length.
					if(School_2.ClassNameItem!=null && School_2.ClassNameItem.length>0){
						for(int i2 =0 ;i2 < School_2.ClassNameItem.length;i2++){
							if(!School_2.ClassCountItem1[i2].trim().equals(School_2.ClassCountItem2[i2].trim())){
								School_2.isSelectall = true;
							}
							if(!School_2.ClassCountItem1[i2].trim().equals("0")){
								School_2.isO = true;
							}
						}
					}
					
					intent = new Intent(PDetailActivity.this,PClassActivity.class);
					startActivity(intent);
					PDetailActivity.this.finish();
				}else{
					back();
				}
				
				break;
				
			// Copies the edited values into School_2 before loading classes, so the screen shows
			// the new values if it is opened again.
			case 13:
				School_2.PayTitle = PayTitle;
				School_2.PayDetail = PayDetail;
				School_2.PayStart = PayStart;
				School_2.PayEnd = PayEnd;
				API_GetPClass = new API_GetPClass(handler,context);
				API_GetPClass.start();
				break;
			
			case 2:
				API_GetPTitle = new API_GetPTitle(handler,context,School_2.array_select);
				API_GetPTitle.start();
				break;
			
			}
		}
	};
	/**
	 * Starts true, so a successful save ends at the title list unless the Next button cleared this
	 * flag.
	 */
	boolean isback = true;
	/**
	 * True when School_2 holds no title yet, meaning the item is being created rather than edited.
	 */
	boolean isNew = false;
	/**
	 * Builds the form from School_2. A userst above 1 locks all four fields and shows the title
	 * and detail as text that can be copied by tapping. A userst of 1 or below shows editable text
	 * boxes and date fields that open the picker when tapped.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        School_2 = (School)getApplicationContext();
        setContentView(R.layout.pdetail);
        PayTitle = School_2.PayTitle;
        PayDetail = School_2.PayDetail;
        PayStart = School_2.PayStart;
        PayEnd = School_2.PayEnd;
        
        if(PayTitle==null || PayTitle.equals("")){
        	isNew = true;
        }else{
        	isNew = false;
        }
        
        EditText_Title = (EditText)findViewById(R.id.pdetail_EditText_title);
        Text_Title = (TextView)findViewById(R.id.pdetail_Text_title);
        
        EditText_Detail = (EditText)findViewById(R.id.pdetail_EditText_detail);
        Text_Detail = (TextView)findViewById(R.id.pdetail_Text_detail);
        
        TextView_Start = (TextView)findViewById(R.id.pdetail_TextView_startdate);
        TextView_Start.setText(School_2.PayStart);
        
        TextView_End = (TextView)findViewById(R.id.pdetail_TextView_enddate);
        TextView_End.setText(School_2.PayEnd);
        
        Button_Next = (Button)findViewById(R.id.pdetail_Button_next);
        
        
        if(School_2.userst>1){
        	EditText_Title.setFocusable(false);
        	EditText_Title.setFocusableInTouchMode(false); 
        	EditText_Title.setEnabled(false);
        	
        	EditText_Detail.setFocusable(false);
        	EditText_Detail.setFocusableInTouchMode(false); 
        	EditText_Detail.setEnabled(false);
        	
        	
        	TextView_Start.setFocusable(false);
        	TextView_Start.setFocusableInTouchMode(false);  
        	TextView_Start.setEnabled(false);

        	TextView_End.setFocusable(false);
        	TextView_End.setFocusableInTouchMode(false); 
        	TextView_End.setEnabled(false);
        	
        	// At userst 3 the Next button is hidden. Only userst below 3 gets a click listener on
        	// it.
        	if(School_2.userst==3){
            	
            	Button_Next.setVisibility(View.GONE);
        	}
        	
        	
        	
        	// The hidden EditText still gets the title, because Btn_Next reads PayTitle from it in
        	// every mode.
        	EditText_Title.setVisibility(View.GONE);
        	EditText_Title.setText(School_2.PayTitle);
        	
        	Text_Title.setText(School_2.PayTitle);
        	
        	EditText_Detail.setVisibility(View.GONE);
        	Text_Detail.setText(School_2.PayDetail);

        	Text_Title.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v1) {
    				 String strtext = ((TextView) v1).getText().toString();
    				doCopyAction(strtext);
    			}
    		});
        	
        	Text_Detail.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v1) {
    				 String strtext = ((TextView) v1).getText().toString();
    				 doCopyAction(strtext);
    			}
    		});
        }else{
        	Text_Title.setVisibility(View.GONE);
        	EditText_Title.setText(School_2.PayTitle);
        	
        	Text_Detail.setVisibility(View.GONE);
        	EditText_Detail.setText(School_2.PayDetail);
        	
        	TextView_Start.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dateslt = 0;
    				showDialog(DATE_PICKER);	
    			}
    		});
        	
        	TextView_End.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dateslt = 1;
    				showDialog(DATE_PICKER);
    			}
    		});
        }
        
      // Clearing isback marks this save as a forward step, so handler case 1 opens PClassActivity.
      if(School_2.userst<3){	
    	Button_Next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isback = false;
				Btn_Next();
			}
		});
      }
        
    }
    
    /**
     * Checks the title, its weighted length and both dates, showing a warning dialog for the first
     * check that fails. Then it pushes PTitleID + "/" as a data path and starts one of two API
     * threads behind a progress dialog that cannot be cancelled.
     */
    public void Btn_Next(){
		String text = EditText_Title.getText().toString().trim();
		// In read-only modes the title comes from the TextView, because the EditText is hidden.
		if(School_2.userst>1){
			text =Text_Title.getText().toString().trim();
		}
		
		int length = text.toCharArray().length;    
		 
		// Titles containing multi-byte characters count each character twice
		if(text.getBytes().length - text.toCharArray().length > 0){
			// The whole length doubles, not only the wide characters. For example, "ab" plus one
			// CJK character is 3 chars but 5 UTF-8 bytes, so it counts as 6. A 16-character title
			// with one such character counts as 32 and fails the 30 limit.
			length += length;
		}
	 
		if(text.length()==0){
			School_2.showalertdilog(context, getString(R.string.warning),
					getString(R.string.pleaseenter)+getString(R.string.paytitle), getString(R.string.dok));
		}else if(length>30){
			School_2.showalertdilog(context, getString(R.string.warning),
					getString(R.string.outoflength), getString(R.string.dok));
		}else if(TextView_Start.getText().length()==0){
			School_2.showalertdilog(context, getString(R.string.warning),
					getString(R.string.plsselect)+getString(R.string.startdate), getString(R.string.dok));
		}else if(TextView_End.getText().length()==0){
			School_2.showalertdilog(context, getString(R.string.warning),
					getString(R.string.plsselect)+getString(R.string.enddate), getString(R.string.dok));
		}else{
			// Dates are compared only after both fields are non-empty. Equal start and end dates
			// pass, because only a start after the end is rejected.
			sdate = School.convertDate(TextView_Start.getText().toString());
			edate = School.convertDate(TextView_End.getText().toString());
			
			if(sdate.after(edate)){
				School_2.showalertdilog(context, getString(R.string.warning),
						getString(R.string.datenotafter), getString(R.string.dok));
			}else{
				 
				PayTitle = EditText_Title.getText().toString();
				PayDetail = EditText_Detail.getText().toString();
				PayStart = TextView_Start.getText().toString();
				PayEnd = TextView_End.getText().toString();
				
				// The handler's failure codes remove this path segment again.
				School_2.addDataPath(School_2.PTitleID+"/");
				
				// The update is sent when there is no PTitleID yet or when the title, start date
				// or end date differ from School_2. A changed detail also counts, but only for
				// existing items. If none of these apply, it goes straight to loading classes.
				if(School_2.PTitleID.equals("")||(!School_2.PayTitle.equals(PayTitle))||(!isNew  && !School_2.PayDetail.equals(PayDetail))||(!School_2.PayStart.equals(PayStart))||(!School_2.PayEnd.equals(PayEnd))){
					
					dialog = ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
					dialog.setCancelable(false);	
					API_GetPTitleDUpdate = new API_GetPTitleDUpdate(handler,context,PayTitle,PayDetail,PayStart,PayEnd);
					API_GetPTitleDUpdate.start();
				}else{
				
					dialog = ProgressDialog.show(context,getString(R.string.loading),getString(R.string.wait));
					dialog.setCancelable(false);
					API_GetPClass = new API_GetPClass(handler,context);
					API_GetPClass.start();
				}	
		        
			}
		}
	}
    
    /**
     * Sends the back key to the same logic as clickback. It returns true for back, so the system's
     * default finish never runs. Any userst outside 1 to 4 makes back do nothing.
     */
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		switch(School_2.userst){
        	case 1:
        		if(isNew){
        			BackDialog2();
        		}else{
        			BackDialog1();
        		}    		
        		break;
        	case 2:
        	case 3:
        	case 4:
        		back();
        		break;
        	}
			break;
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Same branching as the back key: editors (userst 1) get a confirmation prompt, and other
	 * roles leave at once.
	 */
	public void clickback(View v){
		switch(School_2.userst){
    	case 1:
    		if(isNew){
    			BackDialog2();
    		}else{
    			BackDialog1();
    		}  		
    		break;
    	case 2:
    	case 3:
    	case 4:
    		back();
    		break;
    	}
	}
    
    /**
     * Opens the title list and finishes this screen so it does not stay on the back stack.
     */
    void back(){
    	intent = new Intent(PDetailActivity.this,PTitleActivity.class);
		startActivity(intent);
		PDetailActivity.this.finish();
    }
    
    /**
     * Prompt for an existing item. The negative button saves through Btn_Next with isback true,
     * and the positive button leaves without saving.
     */
    protected void BackDialog1(){
    	builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes),new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface mdialog, int which) {
				isback = true;
				Btn_Next();
			}
		});
		
		builder.setPositiveButton(getString(R.string.backno),new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		});

		builder.create().show();
    }
    
    /**
     * Prompt for a new item. The negative button discards and leaves; the positive button only
     * closes the prompt and keeps the user here.
     */
    protected void BackDialog2(){
    	builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext2));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes2),new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface mdialog, int which) {
				back();
			}
		});
		
		builder.setPositiveButton(getString(R.string.backno2),new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
    }
    
    String[] times = null;
    /**
     * Splits a "yyyy-MM-dd" string into the picker's starting year, month and day. Today's date is
     * used when the field is empty. Activity.showDialog caches the dialog per id, so this runs
     * once. Because the listener reads dateslt when a date is set, the same picker writes to
     * whichever field was tapped last.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	times = null;
    	switch(dateslt){
    
    	case 0:
    		if(TextView_Start.getText().equals("")){
    			
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    			String Date = sdf.format(new Date());
    			times = Date.split("-");
    		}else{
    			String Date = TextView_Start.getText().toString();
    			times = Date.split("-");
    		}	
    		break;
    	case 1:
    		
    		if(TextView_End.getText().equals("")){
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    			String Date = sdf.format(new Date());
    			times = Date.split("-");
    		}else{
    			String Date = TextView_Start.getText().toString();
    			times = Date.split("-");
    		}
    		
    		break;
    	}

		Dialog dateDialog;
		// The month is reduced by 1 because DatePickerDialog months count from 0. For example,
		// "2014-03-05" opens at year 2014, month index 2, day 5.
		dateDialog = new DatePickerDialog(this,
    			new DatePickerDialog.OnDateSetListener() {
    				@Override
    				public void onDateSet(DatePicker view, int year, int monthOfYear,
    						int dayOfMonth) {
    					// Years before 2013 are rejected with a toast and the field is left
    					// unchanged.
    					if(year<2013){
    						School_2.showToast(context, getString(R.string.outofyear));
    					}else{
						switch(dateslt){
	    				
	    				case 0:
	    					// Adds 1 to the month and zero-pads both parts. For example,
	    					// monthOfYear 2 and day 5 give "03" and "05", so the text becomes
	    					// "2013-03-05", the format that onCreateDialog and School.convertDate
	    					// read back.
	    					if( (monthOfYear+1) < 10){
				        		monthstr = "0" + (monthOfYear+1);
				        	} else {
				        		monthstr = ""+ (monthOfYear+1);
				        	}
				        	if( dayOfMonth < 10){
				        		datestr = "0" + dayOfMonth;
				        	} else {
				        		datestr = ""+ dayOfMonth ;
				        	}
				        	TextView_Start.setText(year + "-" + monthstr + "-" + datestr);
	    					break;
	    				
	    				case 1:
	    					if( (monthOfYear+1) < 10){
				        		monthstr = "0" + (monthOfYear+1);
				        	} else {
				        		monthstr = ""+ (monthOfYear+1);
				        	}
				        	if( dayOfMonth < 10){
				        		datestr = "0" + dayOfMonth;
				        	} else {
				        		datestr = ""+ dayOfMonth ;
				        	}
				        	TextView_End.setText(year + "-" + monthstr + "-" +datestr);
	    					break;

    					}
    					}
    				}
    			},
    	
    			Integer.valueOf(times[0]),
    			Integer.valueOf(times[1])-1,
    			Integer.valueOf(times[2]));
    	return dateDialog;
    }
    

	/**
	 * Each session started here is ended in onStop, using the key from DataMessage_User.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this,DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
	    super.onStop();
    	FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Shows the text in a dialog. Only the copy button puts it on the clipboard, and cancel does
	 * nothing.
	 */
	public void doCopyAction(final String text){
		AlertDialog.Builder buildercopy = new AlertDialog.Builder(context); 
		
		buildercopy.setMessage(text);
		buildercopy.setPositiveButton(getString(R.string.copy), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface mdialog, int which) {
				// Uses the android.text ClipboardManager, which has setText for plain text.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
			}
		});
		
		buildercopy.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		buildercopy.create().show();
	}

}
