/*
 * Lists the pay title entries held in the shared School application object, one inflated row per
 * entry, and sends the user on to the detail screen, a new entry or a delete request. A row click
 * opens the detail screen at once, or, when the entry is flagged new, first runs
 * API_GetPTitleCheck on its own thread and waits for the handler's code 9 before opening it.
 * Delete copies the row's entry into the shared fields and, after confirmation, starts
 * API_GetPTitleDelete; code 13 then rebuilds the list. The field slt carries the clicked index
 * from the row listener to the handler.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.text.ParseException;

public class PTitleActivity extends Activity {

	Context context;
	LayoutInflater inflater;
	View textEntryView;
	School School_2;
	Dialog dialog;
	AlertDialog.Builder builder;
	Intent intent;
	API_GetPTitle API_GetPTitle;
	API_GetPTitleCheck API_GetPTitleCheck;
	API_GetPTitleDelete API_GetPTitleDelete;
	
	LinearLayout LinearLayout_Main;
	ImageButton ImageButton_Add;
		
	/**
	 * Index of the row last clicked to open; it is set before the check request starts so that
	 * handler case 9 can copy the same entry.
	 */
	int slt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   context = this;
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		   inflater = LayoutInflater.from(context);
		   School_2 = (School)getApplicationContext();
		   
		   setContentView(R.layout.ptitle);
		   
		   LinearLayout_Main = (LinearLayout)findViewById(R.id.ptitle_LinearLayout_mainView);
		   ImageButton_Add = (ImageButton)findViewById(R.id.ptitle_ImageButton_add);
		
		   // Any userst above 1 hides the add button, so the create path is reachable only for
		   // userst values of 1 or below.
		   if (School_2.userst > 1)
		   {
			   ImageButton_Add.setVisibility(View.GONE);
		   }
		   
		   reflash();
		   
	}

	/**
	 * Rebuilds every row from the parallel arrays in School_2, all indexed by the same i. Each of
	 * the other Pay*Item arrays must therefore have at least as many entries as PayTitleItem.
	 */
	void reflash()
	{
		int i;
		OnClickListener OnClickListener;

		// Clears old rows first, so calling this again after a delete does not duplicate the list.
		LinearLayout_Main.removeAllViews();
		
		if (School_2.PayTitleItem == null || School_2.PayTitleItem.length <= 0)
		{
			return;
		}
		
		for (i=0;i<School_2.PayTitleItem.length;i++)
		{
			textEntryView = inflater.inflate(R.layout.ptitleitem, null);

			// A final copy of the loop index, so each row's listeners keep their own position
			// instead of the loop's last value.
			final int tpi = i;
			
			LinearLayout mLinearLayout = (LinearLayout)textEntryView.findViewById(R.id.ptitleitem_LinearLayout);
			
	        OnClickListener = new OnClickListener() {	
				
				@Override
				public void onClick(View v) {

					slt = tpi;
					
			        // PayItemNew holds integer text; a value above zero means the entry is new and
			        // must pass the check request before the detail screen opens.
			        if (Integer.parseInt(School_2.PayItemNew[slt])>0)
		        	{
			        	dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
				        dialog.setCancelable(false);
			        	API_GetPTitleCheck = new API_GetPTitleCheck(handler, context, School_2.PayIDItem[slt]);
		        		API_GetPTitleCheck.start();
		        	}
		        	else
		        	{
		        		School_2.PTitleID = School_2.PayIDItem[slt];
		        		School_2.PayStart = School_2.PayStartItem[slt];
		        		School_2.PayEnd = School_2.PayEndItem[slt];
		        		School_2.PayTitle = School_2.PayTitleItem[slt];
		        		School_2.PayDetail = School_2.PayDetailItem[slt];
		        		
		            	// Clears the new flag so the next click on this row skips the check
		            	// request.
		            	School_2.PayItemNew[slt] = "0";
		            	
		            	if (School_2.userst == 1)
		        		{
		            		School_2.canedit = 1;
		        		}
		            	else
		            	{
		            		School_2.canedit = 0;
		            	}
		            	intent = new Intent(PTitleActivity.this, PDetailActivity.class);	    	        			
			        	startActivity(intent);
			            finish();
		        	}
			        
				}
			};
			
			mLinearLayout.setOnClickListener(OnClickListener);
			
			TextView mTextView0 = (TextView)textEntryView.findViewById(R.id.ptitleitem_TextView_date);
			mTextView0.setText(School_2.PayTitleItem[i]);
			
			TextView mTextView1 = (TextView)textEntryView.findViewById(R.id.ptitleitem_TextView_title);
			String tpstr;
			try {
				// Appends the weekday to the end date: the date is parsed with School_2.format and
				// getDay() returns 0 for Sunday to 6 for Saturday, so a Wednesday gives 3 and
				// School.WEEK[3] follows the comma.
				tpstr = School_2.PayEndItem[i] +", "+ School.WEEK[School_2.format.parse(School_2.PayEndItem[i]).getDay()];
			} catch (ParseException e1) {
				e1.printStackTrace();
				
				// If the date cannot be parsed, the raw end date is shown without a weekday.
				tpstr = School_2.PayEndItem[i];
			}	

			mTextView1.setText(tpstr);
			
			TextView mTextView2 = (TextView)textEntryView.findViewById(R.id.ptitleitem_TextView_detail);
			mTextView2.setText(School_2.PayDetailItem[i]);

			ImageView mImageView = (ImageView)textEntryView.findViewById(R.id.ptitleitem_ImageView_new);
			
			if (Integer.parseInt(School_2.PayItemNew[i])>0)
			{
				mImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				mImageView.setVisibility(View.INVISIBLE);
			}

			ImageButton mImageButton = (ImageButton)textEntryView.findViewById(R.id.ptitleitem_ImageButton_remove);
			// Only userst 1 gets a working remove button; for others it is made INVISIBLE, which
			// still keeps its space in the row.
			if (School_2.userst == 1)
			{
				mImageButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Copies the row's entry into the shared fields before confirming, because
						// the delete request is built from only the handler and context.
						School_2.PayStart = School_2.PayStartItem[tpi];
						School_2.PayEnd = School_2.PayEndItem[tpi];
						School_2.PayTitle = School_2.PayTitleItem[tpi];
						School_2.PayDetail = School_2.PayDetailItem[tpi];
						School_2.PTitleID = School_2.PayIDItem[tpi];
						DeleteDialog(context);	
						
					}
				});
			}
			else
			{
				mImageButton.setVisibility(View.INVISIBLE);
			}
			
			LinearLayout_Main.addView(textEntryView);
			
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// Returns true for the back key, so the system default is replaced by back(); other keys
		// fall through to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void clickback(View view) {
		back();
	}
	
	/**
	 * Starts a new entry: clears the shared fields, leaves PTitleID empty and allows editing
	 * before opening the detail screen.
	 */
	public void clickcreate(View view) {
		
		School_2.PayStart = "";
		School_2.PayEnd = "";
		School_2.PayTitle = "";
		School_2.PayDetail = "";
		School_2.PTitleID = "";
		School_2.canedit = 1;
		
		intent = new Intent(PTitleActivity.this, PDetailActivity.class);	    	        			
    	startActivity(intent);
        finish();
	}
	
	/**
	 * Picks the menu by userst: 1 and 4 go to PMainMenuActivity, 2 and 3 go to MainMenuActivity.
	 */
	void back()
	{
        switch (School_2.userst)
    	{
    		case 1:
    		case 4:
    			intent = new Intent(PTitleActivity.this, PMainMenuActivity.class);
    		break;
    		case 2:
    		case 3:
    			intent = new Intent(PTitleActivity.this, MainMenuActivity.class);
    		break;
    	}
		startActivity(intent);
		finish();
		
	}
	
	protected void DeleteDialog(Context context) {
		
		builder = new AlertDialog.Builder(context);

		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));

		// The confirm text is placed on the negative button and starts the delete; the positive
		// button carries the cancel text and does nothing.
		builder.setNegativeButton(getString(R.string.dyes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface mdialog, int which) {
						
						dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
				        dialog.setCancelable(false);
				        API_GetPTitleDelete = new API_GetPTitleDelete(handler, context);
				        API_GetPTitleDelete.start();
					}
					
				});

		builder.setPositiveButton(getString(R.string.dno),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		builder.create().show();

	}
	
	// Results posted back by the API worker threads
	final Handler handler = new Handler(){
		public void handleMessage(Message mg)
		{
			// The worker threads put a result code under the key "msg" in the message's data
			// bundle; codes not listed here are ignored.
			switch (mg.getData().getInt("msg"))
			{
				case 9:
					
					if (dialog != null && dialog.isShowing()) 
					{
						dialog.dismiss();
					}
					
					// Uses slt from the row click, matching the entry the check request was
					// started for.
					School_2.PTitleID = School_2.PayIDItem[slt];
	        		School_2.PayStart = School_2.PayStartItem[slt];
	        		School_2.PayEnd = School_2.PayEndItem[slt];
	        		School_2.PayTitle = School_2.PayTitleItem[slt];
	        		School_2.PayDetail = School_2.PayDetailItem[slt];
	        		
	            	School_2.PayItemNew[slt] = "0";
	            	
	            	if (School_2.userst == 1)
	        		{
	            		School_2.canedit = 1;
	        		}
	            	else
	            	{
	            		School_2.canedit = 0;
	            	}
	        		
	            	intent = new Intent(PTitleActivity.this, PDetailActivity.class);	    	        			
		        	startActivity(intent);
		            finish();
					
				break;
				case 10:
					
					// Code 10 starts API_GetPTitle with the current array_select, reusing this
					// handler for its results.
					API_GetPTitle = new API_GetPTitle(handler, context, School_2.array_select);
			        API_GetPTitle.start();
				
				break;
				case 13:

					if (dialog != null && dialog.isShowing()) 
					{
						dialog.dismiss();
					}
					
					// The list is rebuilt from the arrays as they stand when code 13 arrives.
					School_2.showToast(context, getString(R.string.delete) + getString(R.string.succseed));
					
					reflash();
				
				break;
				case 100:
					
					if (dialog != null && dialog.isShowing()) 
					{
						dialog.dismiss();
					}
					
					// Code 100 closes any progress dialog and shows the connection error alert.
					School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror), getString(R.string.dok));
				
				break;
			}
		}
	};


	  @Override
	  protected void onStart()
	  {
	      super.onStart();
	      // The Flurry session opened here is ended in onStop, so the two calls stay paired over
	      // the visible lifetime.
	      FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	  }
	  @Override
	  protected void onStop()
	  {
	      super.onStop();
	  	FlurryAgent.onEndSession(this);
	  }
	
}
