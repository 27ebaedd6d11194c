/*
 * Builds one button per class name held in the shared School application object. Tapping a button
 * shows a blocking progress dialog, records the chosen class, appends its ID to the path and
 * starts an API_GetFStudent request that reports back through handler. The handler reads an
 * integer "msg" from the message bundle. On 1 it goes one level deeper and opens FStudentActivity.
 * On 100 or 99 it shows an alert or toast and calls removeDataPath. The back key and the on-screen
 * back button both call back(), which picks a menu activity from School.userst.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

// 調査班級
public class FClassActivity extends Activity {
	Context context;		
	Dialog dialog;
	/**
	 * The application object is cast to School and used as shared state, holding the class lists,
	 * selected IDs, path and level counter that other screens read.
	 */
	School School;
	LayoutInflater inflater;
	Intent intent;
	View textEntryView;
    LinearLayout LinearLayout_Main;
    
    /**
     * Replaced with a new request object on every button tap.
     */
    API_GetFStudent API_GetFStudent;
          
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        School = (School)getApplicationContext();
        
        setContentView(R.layout.fclass);
        LinearLayout_Main = (LinearLayout) findViewById(R.id.mclass_LinearLayout_mainView);
        // A null or empty ClassNameItem builds no buttons, leaving the layout empty.
        if(School.ClassNameItem != null && School.ClassNameItem.length > 0){
          for(int i = 0; i < School.ClassNameItem.length; i++){
            // A fresh view is inflated with no parent for each class, then attached at the end of
            // the loop body.
            textEntryView = inflater.inflate(R.layout.atext, null); 
 			Button mButton = (Button)textEntryView.findViewById(R.id.atext_Button_text);
 			mButton.setText(School.ClassNameItem[i]);	
 			// A final copy of the loop index is captured by the listener, because the changing i
 			// cannot be used inside the anonymous class.
 			final int tpi = i;
 			mButton.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v){                  	
                    // The dialog cannot be cancelled, so only the handler's dismiss calls remove
                    // it.
                    dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.wait));
                    dialog.setCancelable(false);
                    // ClassIDItem is indexed with the same position as ClassNameItem, so the two
                    // arrays must be parallel. For an ID of 12, the path gets "12/" appended.
                    School.ClassID = School.ClassIDItem[tpi];
                    School.addPath(School.ClassID+"/");
                    // The handler is passed in so the worker can post its result back to this
                    // activity.
                    API_GetFStudent  = new API_GetFStudent(handler, context);
                    API_GetFStudent.start();             	  
                    School.ClassName = School.ClassNameItem[tpi];
                    School.ClassID = School.ClassIDItem[tpi];
                    		 
                }
 			}); 
            LinearLayout_Main.addView(textEntryView);
 		  }
        }
     } 
        
    	// 處理訊息移動的物件
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	// 取得從執行緒傳來的資料
        	Bundle bData = msg.getData();
    		// A bundle without a "msg" key yields 0, which falls into the default case and is
    		// ignored.
    		switch(bData.getInt("msg")){
            case 1:    			        			
        		// Success moves the shared level counter one step deeper before the student list
        		// opens.
        		School.array_select +=1;
        		if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
        		intent = new Intent(FClassActivity.this,FStudentActivity.class);
    	    	startActivity(intent);	    		
        		// This screen is finished rather than kept on the stack, so returning here relies
        		// on explicit navigation.
        		finish();
                break;  				  			
              case 100:
              {
            	  if(dialog != null && dialog.isShowing()){
                      dialog.dismiss();
                  }
                  School.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror),getString(R.string.dok));
                  // On failure array_select has not been incremented, so array_select + 1 names
                  // the level one past the current one.
                  School.removeDataPath(School.array_select + 1);
              }  			
                break;
              case 99:
              { 
            	  if(dialog != null && dialog.isShowing()){
                      dialog.dismiss();
                  }
                  School.showToast(context,getString(R.string.plscnint));
                  School.removeDataPath(School.array_select + 1);
              }
                break;   
            default:
                break;
            }
        }
     };
      
      /**
       * Returning true for back stops the system from also handling it; other keys go to the
       * superclass.
       */
      public boolean onKeyDown(int keyCode, KeyEvent event){
          switch (keyCode)
          {
          case KeyEvent.KEYCODE_BACK:
              back();
              break;
          default:
              break;
            }
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
      }
    
      public void clickback(View v) {
      	back();
      }
    	
      void back(){
    	  // User states 2 and 3 return to MainMenuActivity, while 1 and 4 return to
    	  // PMainMenuActivity.
    	  switch(School.userst){
    	  case 2:
    	  case 3:    		 
    		  intent = new Intent(FClassActivity.this,MainMenuActivity.class);    		  
    	    	break;
    	  case 1:
    	  case 4:
    		  intent = new Intent(FClassActivity.this, PMainMenuActivity.class);   		     	    
    		  break;
    	  }
    	  startActivity(intent);
          finish();  	  
      }
      
	  /**
	   * Flurry analytics sessions start in onStart and end in onStop, so they span the time the
	   * screen is visible.
	   */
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
}
