/*
 * Shows a read-only profile card built from values held on the School application object: school
 * name, status, student name, number and a photo loaded through ImageLoader. Before that, it fills
 * School's static WEEK table with localized day names. Back clears School's StuPhoto and finishes
 * without starting another screen.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

public class FunFeedbackInfoActivity extends Activity {

	private TextView  SchoolnameText,studentnameText,stuNo,Schoolstatus;
	
	Intent intent;
	School school;
	Context context;
	private ImageView portraitImage;
	ImageLoader imageLoader;
	String studentName="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//insure screen on 
		school=(School)getApplicationContext();
		// School.WEEK is static and read through the class name, unlike the school instance field;
		// index 0 is Sunday.
		School.WEEK[0]=getString(R.string.sunday);
		School.WEEK[1]=getString(R.string.monday);
		School.WEEK[2]=getString(R.string.tuesday);
		School.WEEK[3]=getString(R.string.wednesday);
		School.WEEK[4]=getString(R.string.thursday);
		School.WEEK[5]=getString(R.string.friday);
		School.WEEK[6]=getString(R.string.saturday);
		setContentView(R.layout.funbackinfo);

		portraitImage = (ImageView)findViewById(R.id.stuPhoto);
		SchoolnameText = (TextView) findViewById(R.id.schoolnameText);
		studentnameText = (TextView) findViewById(R.id.studentnameText);
		Schoolstatus = (TextView) findViewById(R.id.schoolstatusText);
		stuNo = (TextView) findViewById(R.id.noText);
		imageLoader = new ImageLoader(context,school.imagepath);
		imageLoader.stub_id=R.drawable.default_th;
		System.out.println("School.StuPhoto="+school.StuPhoto);
		imageLoader.DisplayImage(school.StuPhoto, portraitImage);

		SchoolnameText.setText(school.FSchooleName);
		Schoolstatus.setText(school.FStatus);
		studentnameText.setText(school.FName);
		stuNo.setText(school.FUID);

	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			back();
			break; 
		}
		// Back is consumed here, and other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void clickback(View v){//to past view
		back();
	}

	void back(){
		// No new activity is started, so the screen below this one on the back stack shows again.
		school.StuPhoto=null;
		this.finish();
	}
	@Override
	protected void onStart() {
	    super.onStart();
        // The analytics session runs from onStart to onStop.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
          super.onStop();
          FlurryAgent.onEndSession(this);
	}
}
