/*
 * Shows a read-only list of names, each with a score out of ten, one row for each entry in
 * School.VRating_SName. All rows are built once in onCreate from arrays already in the shared
 * School object. The score text and filled stars come from the VRating_SSkill entry at the same
 * index, which must parse as an integer. Going back simply finishes and returns to the activity
 * that started this one.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

public class VRatingAActivity extends Activity{
	
	 Context context;
	 School School;
	 LayoutInflater inflater;
	 View textEntryView;
	 //component
	 LinearLayout LinearLayout_Main;
	 /**
	  * The ten star ImageViews of a row, in order; index j is star number j+1.
	  */
	 int starid[] = {R.id.vratingitem_ImageView_star1,R.id.vratingitem_ImageView_star2,R.id.vratingitem_ImageView_star3,
			 R.id.vratingitem_ImageView_star4,R.id.vratingitem_ImageView_star5,R.id.vratingitem_ImageView_star6,
			 R.id.vratingitem_ImageView_star7,R.id.vratingitem_ImageView_star8,R.id.vratingitem_ImageView_star9,
			 R.id.vratingitem_ImageView_star10};
	 //function
	 Intent intent;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		inflater = LayoutInflater.from(context);
		School = (School)getApplicationContext();
		setContentView(R.layout.vratinga);
		
		LinearLayout_Main = (LinearLayout)findViewById(R.id.vratinga_LinearLayout_mainView);
		
		if(School.VRating_SName != null && School.VRating_SName.length>0)
			for(int i=0;i<School.VRating_SName.length;i++){
				textEntryView = inflater.inflate(R.layout.vratingitem, null);
				
				TextView mTextView1 = ((TextView)textEntryView.findViewById(R.id.vratingitem_TextView_name));
				mTextView1.setText(School.VRating_SName[i]);
				
				TextView mTextView2 = ((TextView)textEntryView.findViewById(R.id.vratingitem_TextView_count));
				// For example, a skill of "7" shows "7/10".
				mTextView2.setText(School.VRating_SSkill[i]+"/10");
				
				// Stars whose number is at most the skill get the star2 background, and the rest
				// keep the layout's default. A skill of 7 fills stars 1 to 7; any value of 10 or
				// more fills all ten. A non-numeric string throws NumberFormatException.
				for(int j=0;j<10;j++){
					ImageView mImageView = ((ImageView)textEntryView.findViewById(starid[j]));
					if((j+1) <= Integer.parseInt(School.VRating_SSkill[i]))
						mImageView.setBackgroundResource(R.drawable.star2);
				}
				
				LinearLayout_Main.addView(textEntryView);
			}
	}
	
	public void clickback(View v){
		back();
	}
	
	void back(){
      System.out.println("vratingAA back School.array_select="+School.array_select);
      // Only finishes, leaving array_select and the data path unchanged.
      finish();
	}
	
	@Override
	  protected void onStart()
	   {
	      super.onStart();
	      // Starts an analytics session, which onStop ends, so it is opened and closed once per
	      // visible period.
	      FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);

	   }
	  
	   @Override
	   protected void onStop()
	   {
	      super.onStop();
	      FlurryAgent.onEndSession(this);
	   }
	
}
