/*
 * Shows one month of items held in the shared School application object, and lets the user move
 * between months, open an item, create one or delete one. Each button starts a background API
 * thread and shows a progress dialog that cannot be cancelled. Results come back as an int under
 * the bundle key "msg" to the handler, which closes the dialog and either opens the detail screen
 * or redraws the list through reflash(). The year and month being requested sit in iyear/imonth
 * and are copied into School_2 only when a fetch succeeds.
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

public class CTitleActivity  extends Activity{

	Context context;
	ImageButton ImageButton_L,ImageButton_R,ImageButton_Add;
	LayoutInflater inflater;
	TextView TextView_Header;
	LinearLayout LinearLayout_Main;
	School School_2;
	API_GetCTitle API_GetCTitle;
	API_GetCTitleDelete API_GetCTitleDelete;
	API_GetCTitleCheck API_GetCTitleCheck;
	Intent intent;
	Dialog dialog;
	View textEntryView;
	/**
	 * The month being requested or shown; it becomes the committed School_2 month only when the
	 * handler gets code 11.
	 */
	int iyear,imonth;
	String []times;
	String senddata;
	String syear,smonth;
	String tpsyear,tpsmonth;
	AlertDialog.Builder builder;
	/**
	 * Index of the tapped row, read later by handler case 9 once the check request has finished.
	 */
	int slt;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater=LayoutInflater.from(context);
		School_2=((School)getApplicationContext());                                         

		setContentView(R.layout.ctitle);

		LinearLayout_Main=(LinearLayout)findViewById(R.id.ctitle_LinearLayout_mainView);
		ImageButton_L=(ImageButton)findViewById(R.id.ctitle_ImageButton_left);
		ImageButton_R=(ImageButton)findViewById(R.id.ctitle_ImageButton_right);
		ImageButton_Add=(ImageButton)findViewById(R.id.ctitle_ImageButton_add);

		// Indexes 0 (Sunday) to 6 (Saturday) match Date.getDay(), which reflash() uses to label
		// each row's weekday.
		School.WEEK[0]=getString(R.string.sunday);
		School.WEEK[1]=getString(R.string.monday);
		School.WEEK[2]=getString(R.string.tuesday);
		School.WEEK[3]=getString(R.string.wednesday);
		School.WEEK[4]=getString(R.string.thursday);
		School.WEEK[5]=getString(R.string.friday);
		School.WEEK[6]=getString(R.string.saturday);

		// Any userst above 1 hides the add button, and the same test hides each row's remove
		// button in reflash().
		if(School_2.userst>1)ImageButton_Add.setVisibility(View.GONE);

		TextView_Header=(TextView)findViewById(R.id.ctitle_TextView_header);
		ImageButton_L.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back from the committed month: month 1 of year Y becomes month 12 of Y-1,
				// but the year stops at 1900, so 1900-01 goes to 1900-12.
				iyear=School_2.iyear;
				imonth=School_2.imonth;
				if(imonth-1>=1)imonth--;
				else{
					if(iyear>1900)iyear--;
					imonth=12;
				}

				tpsyear=""+iyear;
				// Zero-pads the month so month 3 is sent as "03", giving a request key like
				// "Y-03".
				if(imonth<10)tpsmonth="0"+imonth;
				else tpsmonth=""+imonth;

				// The handler dismisses this dialog on codes 9, 11, 99 and 100.
				dialog=ProgressDialog.show(context,getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);

				API_GetCTitle=new API_GetCTitle(handler,context,tpsyear+"-"+tpsmonth);
				API_GetCTitle.start();
			}
		});
		ImageButton_R.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iyear=School_2.iyear;
				imonth=School_2.imonth;
				// Steps forward: month 12 of year Y becomes month 1 of Y+1, with no upper bound on
				// the year.
				if(imonth+1<=12)imonth++;
				else{
					iyear++;
					imonth=1;
				}

				tpsyear=""+iyear;
				if(imonth<10)tpsmonth="0"+imonth;
				else tpsmonth=""+imonth;

				dialog=ProgressDialog.show(context,getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);

				API_GetCTitle=new API_GetCTitle(handler,context,tpsyear+"-"+tpsmonth);
				API_GetCTitle.start();
			}
		});

		reflash();
	}

	/**
	 * Rebuilds the header and the item rows from the committed School_2 month and its parallel
	 * item arrays.
	 */
	void reflash(){
		syear=""+School_2.iyear;
		if(School_2.imonth<10)smonth="0"+School_2.imonth;
		else smonth=""+School_2.imonth;

		iyear=School_2.iyear;
		imonth=School_2.imonth;

		String text;
		// When the language_cn string is "cn", the month is followed by its own suffix; otherwise
		// only the year suffix sits between year and month.
		if(getString(R.string.language_cn).equals("cn"))
			text=syear+getString(R.string.yt)
				+smonth+getString(R.string.mt);
		else
			text=syear+getString(R.string.yt)
				+smonth;

		TextView_Header.setText(text);
		// senddata is the key that handler case 10 fetches again, so it must follow the committed
		// month.
		senddata=syear+"-"+smonth;
		School_2.tpstr=syear+"-"+smonth;

		LinearLayout_Main.removeAllViews();

		if(School_2.CTitleItem!=null&&School_2.CTitleItem.length>0){
			// The guard checks CTitleItem, but the loop runs to CDateItem.length and indexes every
			// parallel array with i, so all of them need that length.
			for(int i=0;i<School_2.CDateItem.length;i++){
				textEntryView=inflater.inflate(R.layout.ctitleitem, null);
				// Final copy of i so that the click listeners made in this pass keep their own row
				// index.
				final int tpi=i;

				LinearLayout mLinearLayout=(LinearLayout)textEntryView
						.findViewById(R.id.ctitleitem_LinearLayout);
				mLinearLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						slt=tpi;

						// CItemNew holds a numeric string, and parseInt throws if it is not one. A
						// positive value means the row is new, so a check request runs first and
						// the detail opens on code 9; otherwise the detail opens at once.
						if(Integer.parseInt(School_2.CItemNew[slt])>0){
							dialog=ProgressDialog.show(context,getString(R.string.loading),
									getString(R.string.wait));
							dialog.setCancelable(false);

							API_GetCTitleCheck=new API_GetCTitleCheck(handler,context,
									School_2.CIDItem[slt]);
							API_GetCTitleCheck.start();
						}else{
							School_2.CTitle=School_2.CTitleItem[slt];
							School_2.CDetail=School_2.CDetailItem[slt];
							School_2.CDate=School_2.CDateItem[slt];
							School_2.CID=School_2.CIDItem[slt];
							School_2.CItemNew[slt]="0";
							// userst 1 opens the detail with canedit 2, and every other user type
							// gets 0.
							if(School_2.userst!=1){
								School_2.canedit=0;
							}else School_2.canedit=2;

							intent=new Intent(CTitleActivity.this,CDetailActivity.class);
							startActivity(intent);
							// Finishing removes this screen, so returning to it depends on
							// CDetailActivity starting it again.
							finish();
						}
					}
				});

				TextView mTextView0=(TextView)textEntryView
						.findViewById(R.id.ctitleitem_TextView_date);
				String tpstr;
				try {
					// A date that falls on a Monday shows as "<date>, " plus WEEK[1]; if parsing
					// fails, the raw date is shown alone.
					tpstr=School_2.CDateItem[i]+", "
							+School_2.WEEK[School_2.format.parse(
									School_2.CDateItem[i]).getDay()];
				} catch (ParseException e) {
					e.printStackTrace();

					tpstr=School_2.CDateItem[i];
				}
				mTextView0.setText(tpstr);

				ImageView mImageView=(ImageView)textEntryView
						.findViewById(R.id.ctitleitem_ImageView_new);
				if(Integer.parseInt(School_2.CItemNew[i])>0){
					mImageView.setVisibility(View.VISIBLE);
				}else{
					mImageView.setVisibility(View.INVISIBLE);
				}

				TextView mTextView1=(TextView)textEntryView
						.findViewById(R.id.ctitleitem_TextView_title);
				mTextView1.setText(School_2.CTitleItem[i]);

				TextView mTextView2=(TextView)textEntryView
						.findViewById(R.id.ctitleitem_TextView_detail);
				mTextView2.setText(School_2.CDetailItem[i]);

				ImageButton mImageButton=(ImageButton)textEntryView
						.findViewById(R.id.ctitleitem_ImageButton_remove);
				if(School_2.userst>1){
					mImageButton.setVisibility(View.INVISIBLE);
				}
				else mImageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete request takes no id, so CID is set to this row's id first.
						// iyear/imonth go back to the committed month so that code 11 after the
						// delete redraws the same month.
						iyear=School_2.iyear;
						imonth=School_2.imonth;
						School_2.CID=School_2.CIDItem[tpi];
						DeleteDialog(context);
					}
				});

				LinearLayout_Main.addView(textEntryView);
			}
		}
	}

	//寫一個Handler
	final Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			// Codes: 9 means the check is done, so open the detail; 10 means fetch the month
			// again; 11 means the list is ready; 99 and 100 report connection problems.
			switch(msg.getData().getInt("msg")){
			case 9:{
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();

				School_2.CTitle=School_2.CTitleItem[slt];
				School_2.CDetail=School_2.CDetailItem[slt];
				School_2.CDate=School_2.CDateItem[slt];
				School_2.CID=School_2.CIDItem[slt];
				School_2.CItemNew[slt]="0";
				if(School_2.userst!=1){
					School_2.canedit=0;
				}else School_2.canedit=2;

				intent=new Intent(CTitleActivity.this,CDetailActivity.class);
				startActivity(intent);
				finish();
			}break;
			case 10:
				// The progress dialog stays open here and is closed when the re-fetch sends code
				// 11.
				API_GetCTitle=new API_GetCTitle(handler,context,senddata);
				API_GetCTitle.start();
				break;
			case 11:
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				// The pending month is committed only here, so a failed fetch (99 or 100) leaves
				// the committed month unchanged.
				School_2.iyear=iyear;
				School_2.imonth=imonth;
				reflash();
				break;
			case 99:
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				School_2.showToast(context, getString(R.string.plscnint));
				break;
			case 100:
				if(dialog!=null&&dialog.isShowing())dialog.dismiss();
				School_2.showalertdilog(context,getString(R.string.warning),
						getString(R.string.cnerror),getString(R.string.dok));
				break;
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//=============== Button =================//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch (keyCode)  {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		// The back key is always consumed and routed to back(); other keys fall through to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v){
		back();
	}

	/**
	 * Opens the detail screen in create mode (canedit 1) with blank fields, committing the month
	 * currently shown.
	 */
	public void clickcreate(View v){
		School_2.CTitle="";
		School_2.CDetail="";
		School_2.CDate="";
		School_2.CID="";
		School_2.canedit=1;
		School_2.iyear=iyear;
		School_2.imonth=imonth;

		intent=new Intent(CTitleActivity.this,CDetailActivity.class);
		startActivity(intent);
		finish();
	}

	void back(){
		// User types 1 and 4 return to PMainMenuActivity, and types 2 and 3 return to
		// MainMenuActivity.
		switch(School_2.userst){
		case 1:
		case 4:
			intent=new Intent(CTitleActivity.this,
					PMainMenuActivity.class);
			break;
		case 2:
		case 3:
			intent=new Intent(CTitleActivity.this,
					MainMenuActivity.class);
			break;
		}

		startActivity(intent);
		finish();
	}

	protected void DeleteDialog(final Context context2){
		builder=new AlertDialog.Builder(context2);
		builder.setMessage(getString(R.string.confirmtodel));
		builder.setTitle(getString(R.string.warning));
		// The negative button carries the "yes" label and runs the delete, while the positive "no"
		// button only closes the dialog.
		builder.setNegativeButton(getString(R.string.dyes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface mdialog, int which) {
				dialog=ProgressDialog.show(context2,getString(R.string.loading),
						getString(R.string.wait));
				dialog.setCancelable(false);

				API_GetCTitleDelete=new API_GetCTitleDelete(handler,context2);
				API_GetCTitleDelete.start();
			}
		});
		builder.setPositiveButton(getString(R.string.dno), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//=============== Flurry =================//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onStart(){
		super.onStart();
		// The analytics session starts and ends with the activity's visible lifetime, using the
		// key from DataMessage_User.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
