/*
 * Shows one student's profile from values already stored on the shared School application object.
 * Nothing is fetched here except the photo. The portrait is loaded through ImageLoader from
 * School.StuPhoto, and the text fields are filled from the other Stu fields. Back navigation
 * undoes one level of the shared path and counter before returning to FStudentActivity. A nested
 * AsyncTask can also download a bitmap from a URL and place it in the portrait view.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;

import java.net.URL;
import java.net.URLConnection;

// 查看學生資訊
public class FInfoActivity extends Activity {
	Context context;
	Dialog dialog;
	School School;
	LayoutInflater inflater;
	Intent intent;
	LinearLayout LinearLayout_Main;
	
	String studentName = "";
	String studentID= "";
	String studentBirth = "";
	int studentGender = 0;	
	
    private ImageView portraitImage;
    private TextView birthDayText;
    private TextView nameText;
    private TextView stuNo;
    private TextView genderText;
    private TextView stuAchieve;
    private TextView stuInterest;
    private TextView stuBrief;
    private TextView idText;
    private TextView className;
    
    API_GetFStudent API_GetFStudent;
    ImageLoader imageLoader;
    
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        School = (School)getApplicationContext();
                
            setContentView(R.layout.finfo);
              
              portraitImage = (ImageView) findViewById(R.id.stuPhoto); 
              // stub_id is set before DisplayImage is called, so the loader already has the
              // default_th drawable configured when it handles StuPhoto.
              imageLoader=new ImageLoader(this, School.imagepath);
              imageLoader.stub_id = R.drawable.default_th;
              imageLoader.DisplayImage(School.StuPhoto, portraitImage);
              
              birthDayText = (TextView) findViewById(R.id.birthDayText);
      		  nameText = (TextView) findViewById(R.id.nameText);
      		  genderText = (TextView) findViewById(R.id.genderText);
      		  stuNo = (TextView) findViewById(R.id.noText);
      		  className = (TextView) findViewById(R.id.classText);
      		  stuAchieve = (TextView) findViewById(R.id.achieveText);
      		  stuInterest = (TextView) findViewById(R.id.interstText);
      		  stuBrief = (TextView) findViewById(R.id.briefText);
      		  
      		   
      		  birthDayText.setText(School.StuBirth);
      		  nameText.setText(School.StuName);
      		  // Only a gender value of 1 shows female; 0 and any other value show male.
      		  genderText.setText(School.StuGender == 1?getString(R.string.female):getString(R.string.male));
      	      stuNo.setText(School.StuNo);
      	      className.setText(School.StuClassName);
      	      stuAchieve.setText(School.StuAchiev);
      	      stuInterest.setText(School.StuInterest);
      	      stuBrief.setText(School.StuBrief);
    } 
	   
		  @Override
		  protected void onStart() {
		    super.onStart();
		    FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
		  }

		  @Override
		  protected void onStop() {
		    super.onStop();
		    FlurryAgent.onEndSession(this);
		  }
     
     /**
      * The back case has no break and falls into default, which only breaks. Back returns true so
      * the system does not handle it too.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event){
         switch (keyCode)
         {
         case KeyEvent.KEYCODE_BACK:
             back();
         default:
             break;
           }
           return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
     }
   
     public void clickback(View v) {
     	back();
     }
   	
     void back(){
    	 // Undoes one navigation level by decrementing array_select and dropping the last datapath
    	 // entry. This requires datapath to be non-empty, because size() - 1 would be -1 on an
    	 // empty list.
    	 School.array_select -= 1;
    	 School.datapath.remove(School.datapath.size()-1);
    	 intent = new Intent(FInfoActivity.this,FStudentActivity.class);
    	 startActivity(intent);
         finish();  	  
     }
     
     /**
      * Downloads a bitmap from the URL passed as the first argument. Any exception is printed and
      * yields null. onPostExecute updates the portrait only for a non-null result, so a failed
      * download leaves the current image in place.
      */
     class MyAsyncTask  extends AsyncTask<String, Void, Bitmap> {
	    @Override
	    protected Bitmap doInBackground(final String... string){
	    	Bitmap image = null;
	    	if(string.equals("")){
	    		return null;
	    	}
	        try
	        {
	            URL url = new URL(string[0]);
	            URLConnection conn = url.openConnection();
	            conn.connect();
	            conn.getInputStream();
	            image = BitmapFactory.decodeStream(conn.getInputStream());
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return image;	        	
	    }
	    @Override
	    protected void onPostExecute(Bitmap result){
	        super.onPostExecute(result);
	        if (result != null) {
	        	portraitImage.setImageBitmap(result);
	        }
	      }
	   }
}
