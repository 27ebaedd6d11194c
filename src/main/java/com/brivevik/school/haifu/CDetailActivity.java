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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CDetailActivity extends Activity 
{
	Context context;
	LayoutInflater inflater;
	LinearLayout LinearLayout_Main;
	School School;
	API_GetCTitle API_GetCTitle;
	API_GetCTitleDelete API_GetCTitleDelete;
	API_GetPublishEvent API_GetPublishEvent;
	EditText EditText_Title,EditText_Detail;
	TextView Text_Detail,TextView_End;
	Button Button_Next;
	Intent intent;
	Dialog dialog;
	Date edate,tpdate;
	int idate;
	int iyear,imonth;
	String monthstr,datestr;
	private static int DATE_PICKER =0;
	final Handler handler=new Handler()
	{
		@Override
        public void handleMessage(Message msg)
		{  
             switch (msg.getData().getInt("msg")) 
             {
             case 1:
            	API_GetCTitle=new API_GetCTitle(handler, context,School.tpstr);
     			API_GetCTitle.start();
            	 break;
             case 10:
            	 API_GetPublishEvent=new API_GetPublishEvent(handler, context,School.CTitle,School.CDetail,School.CDate);
        		 API_GetPublishEvent.start();
            	 break;
             case 11:
            	 if(dialog!=null&&dialog.isShowing())
    			 {
    				 dialog.dismiss();
    			 }
    			 School.showToast(context, getString(R.string.publish)+getString(R.string.succseed));
    			 intent = new Intent(CDetailActivity.this, CTitleActivity.class);
    			 startActivity(intent);
    			 finish();
            	 break;
             case 99:
            	 if(dialog!=null&&dialog.isShowing())
    			 {
    				 dialog.dismiss();
    			 }
    			 School.showToast(context, getString(R.string.plscnint));
            	 break;
             } 
             
        }  
	};
	AlertDialog.Builder builder;
	View textEntryView;
	boolean isNew=false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context=this;
		getWindow().addFlags(0x80);
		inflater = LayoutInflater.from(context);
		School=(School)getApplicationContext();
		setContentView(R.layout.cdetail);
		if(School.CTitle!=null && !School.CTitle.equals(""))
		{
			isNew=false;
		}
		else
		{
			isNew=true;
		}
		EditText_Title=(EditText)this.findViewById(R.id.cdetail_EditText_title);
		EditText_Title.setText(School.CTitle);
		EditText_Detail=(EditText)this.findViewById(R.id.cdetail_EditText_detail);
		Text_Detail=(TextView)this.findViewById(R.id.cdetail_Text_detail);
		TextView_End=(TextView)this.findViewById(R.id.cdetail_TextView_enddate);
		TextView_End.setText(School.CDate);
		Button_Next=(Button)this.findViewById(R.id.cdetail_Button_next);
		if(School.canedit==0)
		{
			Text_Detail.setText(School.CDetail);
			
			EditText_Detail.setVisibility(View.GONE);
			Text_Detail.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String strtext= ((TextView) v).getText().toString();
					doCopyAction(strtext);
				}
				
			});
			TextView_End.setFocusable(false);
			TextView_End.setFocusableInTouchMode(false);
			TextView_End.setEnabled(false);
			
			EditText_Detail.setFocusable(false);
			EditText_Detail.setFocusableInTouchMode(false);
			EditText_Detail.setEnabled(false);
			
			EditText_Title.setFocusable(false);
			EditText_Title.setFocusableInTouchMode(false);
			EditText_Title.setEnabled(false);

			Button_Next.setVisibility(View.GONE);
		}
		else
		{
			EditText_Detail.setText(School.CDetail);
			Text_Detail.setVisibility(View.GONE);
			
			TextView_End.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDialog(DATE_PICKER);
				}
			});
			Button_Next.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					doneClick();
				}
			});
		}
	}

	public void doneClick()
	{
		String text=EditText_Title.getText().toString().trim();
		int CharArray=text.toCharArray().length;
		// titles containing multi-byte characters count double toward the length limit
		if(text.getBytes().length-text.toCharArray().length>0)
		{
			CharArray=CharArray+CharArray;
		}
		System.out.println("CharArray:"+CharArray);
		if(EditText_Title.getText().length()==0)
		{
			School.showalertdilog(context, getString(R.string.warning), getString(R.string.pleaseenter)+getString(R.string.ctitle), getString(R.string.dok));
		}
		else if(CharArray>30)
		{
			School.showalertdilog(context, getString(R.string.warning), getString(R.string.outoflength), getString(R.string.dok));
		}
		else if(TextView_End.getText().length()==0)
		{
			School.showalertdilog(context, getString(R.string.warning), getString(R.string.plsselect)+getString(R.string.hintclick), getString(R.string.dok));
		}
		else
		{
			School.CTitle=EditText_Title.getText().toString();
	  		School.CDetail=EditText_Detail.getText().toString();
	  		School.CDate=TextView_End.getText().toString();
	  		dialog=ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));  
	  		dialog.setCancelable(false);
	  		if(School.canedit==1)
	  		{
	  			API_GetPublishEvent=new API_GetPublishEvent(handler, context,School.CTitle,School.CDetail,School.CDate);
	    		API_GetPublishEvent.start();
	  		}
	  		else
	  		{
	  			API_GetCTitleDelete=new API_GetCTitleDelete(handler, context);
    			API_GetCTitleDelete.start();
	  		}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	  switch (keyCode) 
	  { 
		case KeyEvent.KEYCODE_BACK: 
			
			if(School.canedit==0)
			{
				back();
			}
			else
			{
				if(isNew)
				{
					BackDialog2();
				}
				else
				{
					BackDialog1();
				}
			}
			break;
		} 
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
	}
    public void clickback(View v)
	{
		if(School.canedit==0)
		{
			back();
		}
		else
		{
			if(isNew)
			{
				BackDialog2();
			}
			else
			{
				BackDialog1();
			}
		}
	}
    
    protected void BackDialog1()
    {
    	builder = new AlertDialog.Builder(context);
    	builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));

		builder.setNegativeButton(getString(R.string.backyes),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						doneClick();
					}
				});
		builder.setPositiveButton(getString(R.string.backno),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						back();
					}
				});
		builder.create().show();
    }
    
    protected void BackDialog2()
    {
    	builder = new AlertDialog.Builder(context);
    	builder.setMessage(getString(R.string.backtext2));
		builder.setTitle(getString(R.string.warning));

		builder.setNegativeButton(getString(R.string.backyes2),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						back();
					}
				});
		builder.setPositiveButton(getString(R.string.backno2),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.create().show();
    }
	
	void back()
	{
		intent = new Intent(this, CTitleActivity.class);
		startActivity(intent);
		finish();
	}
	String[] times = null;
	@Override
	protected Dialog onCreateDialog(int id)
	{
		times = null;
		if(TextView_End.getText().toString()!=null&&!TextView_End.getText().toString().equals(""))
		{
			times = TextView_End.getText().toString().split("-");
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			times = sdf.format(new Date()).split("-");
		}
		Dialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@SuppressLint("ShowToast")
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				if (year < 2013) 
				{
						Toast.makeText(context, getString(R.string.outofyear),Toast.LENGTH_LONG).show();
				} 
				else 
				{
					
					if (monthOfYear + 1 >= 10) 
					{
						
						monthstr = "" + (monthOfYear + 1);
					}
					else
					{
						monthstr = "0" + (monthOfYear + 1);
					}
					if (dayOfMonth >= 10) 
					{
						datestr = "" + dayOfMonth;
					} else 
					{
						datestr = "0" + dayOfMonth;
					}
					TextView_End.setText(year+"-"+monthstr+"-"+datestr);
				}
			}
		}, Integer.valueOf(times[0]), Integer.valueOf(times[1]) - 1, Integer.valueOf(times[2]));
		return dateDialog;
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public void doCopyAction( final String text) {
        AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
        buildercopy.setMessage(text);
        buildercopy.setPositiveButton(getString(R.string.copy),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						cmb.setText(text);
					}
				});
        buildercopy.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }
        });
        
        buildercopy.create().show();
    }
}
