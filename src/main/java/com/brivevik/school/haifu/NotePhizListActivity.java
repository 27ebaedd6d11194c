/*
 * Shows the reactions that other users left on one note from the app-wide School.User_message
 * list, and lets the current user pick one of five faces for it once. onCreate reads the note
 * index and a back-step flag from the "selecte" bundle, then fills up to ten avatar and face
 * slots. If the user has already reacted, only that face button stays visible. Picking a face
 * sends it through API_SetEulogy, which reports back through the handler. Result code 12 adds the
 * user's reaction to the shared note and saves the note to a per-user, per-class SQLite store.
 * Each close path (both buttons, the last avatar and the Back key) steps School.array_select back
 * and removes a data path before finishing.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_Information_litter;
import com.brivevik.school.haifu.data.User_comment;
import com.brivevik.school.haifu.data.User_phiz_litter;
import com.brivevik.school.haifu.download.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class NotePhizListActivity extends Activity {

	API_SetEulogy API_SetEulogy;
	School School;
	Context context;
	ImageButton[] face_btn;
	/**
	 * Index i of this array pairs with Image_face[i], and the face number sent to the server is
	 * i+1.
	 */
	int[] ImageButton_face=new int[]{R.id.notephiz_box_face1,R.id.notephiz_box_face2,R.id.notephiz_box_face3,R.id.notephiz_box_face4,R.id.notephiz_box_face5};
	/**
	 * The drawable for face number n is Image_face[n-1]. Face number 0 means no face.
	 */
	int[] Image_face=new int[]{R.drawable.face1,R.drawable.face2,R.drawable.face3,R.drawable.face4,R.drawable.face5} ; 
	public User_comment comment;
	public ImageLoader imageloader;
	RelativeLayout[] face_box;            ///取得RealativeLayout容器
	ImageView[] face_phiz;                //取得ImageView
	ImageView[] face_photo;                //取得ImageView
	/**
	 * Each row holds the container, avatar and face view IDs for one of the ten reaction slots.
	 */
	int[][] ImageView_photo=new int[][]{
			{R.id.notephiz_box1,R.id.notephiz_box1_photo1,R.id.notephiz_box1_phiz1},
			{R.id.notephiz_box2,R.id.notephiz_box2_photo2,R.id.notephiz_box2_phiz2},
			{R.id.notephiz_box3,R.id.notephiz_box3_photo3,R.id.notephiz_box3_phiz3},
			{R.id.notephiz_box4,R.id.notephiz_box4_photo4,R.id.notephiz_box4_phiz4},
			{R.id.notephiz_box5,R.id.notephiz_box5_photo5,R.id.notephiz_box5_phiz5},
			{R.id.notephiz_box6,R.id.notephiz_box6_photo6,R.id.notephiz_box6_phiz6},
			{R.id.notephiz_box7,R.id.notephiz_box7_photo7,R.id.notephiz_box7_phiz7},
			{R.id.notephiz_box8,R.id.notephiz_box8_photo8,R.id.notephiz_box8_phiz8},
			{R.id.notephiz_box9,R.id.notephiz_box9_photo9,R.id.notephiz_box9_phiz9},
			{R.id.notephiz_box10,R.id.notephiz_box10_photo10,R.id.notephiz_box10_phiz10}	
	};
	RelativeLayout btn_layout;
	TextView TextView_btn1,TextView_btn2;
    Dialog dialog; 
    ArrayList<User_phiz_litter> user_phizarray;
	/**
	 * position indexes School.User_message. phiz_index is the chosen face (1 to 5), reset to 0
	 * after a failed send. phiz_back comes from "Shar_I" and decides whether closing steps back by
	 * one or two.
	 */
	int position=0;
	int phiz_index=0;
	int phiz_back=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		// The caller must supply the "selecte" bundle; without it, getInt is called on null and
		// throws.
		position=intent.getBundleExtra("selecte").getInt("choice");
		phiz_back=intent.getBundleExtra("selecte").getInt("Shar_I");
		context=this;
		School=(School)getApplicationContext(); 
		comment=School.User_message.get(position);
		imageloader=new ImageLoader(context,School.imagepath);
		user_phizarray=comment.getNotUser_tweets_phizArray();
		setContentView(R.layout.notephiz_box);
		
		face_btn=new ImageButton[ImageButton_face.length];
		for(int i=0;i<ImageButton_face.length;i++){
			face_btn[i]=(ImageButton)findViewById(ImageButton_face[i]);
			face_btn[i].setOnClickListener(OnClickListener_Phiz);
		}
		
		face_box=new RelativeLayout[ImageView_photo.length];            ///取得RealativeLayout容器
		face_phiz=new ImageView[ImageView_photo.length];                //取得ImageView
		face_photo=new ImageView[ImageView_photo.length];                //取得ImageView
		for(int i=0;i<ImageView_photo.length;i++){
			face_box[i]=(RelativeLayout)findViewById(ImageView_photo[i][0]);
			face_photo[i]=(ImageView)findViewById(ImageView_photo[i][1]);
			face_phiz[i]=(ImageView)findViewById(ImageView_photo[i][2]);
			// Slots below getPhizNumb are shown, and those past the loaded array stay visible with
			// an empty face. For example, a count of 3 with 2 loaded fills slots 0 and 1, leaves
			// slot 2 empty, and hides slots 3 to 9.
			if(i<comment.getPhizNumb()){
				face_box[i].setVisibility(View.VISIBLE);
				if(i<user_phizarray.size()){
					String data=user_phizarray.get(i).getUser().getUser_ImageSmall();
					imageloader.DisplayImage(data, face_photo[i]);
					imageloader.DisplayImage(user_phizarray.get(i).getUser().getUser_ImageBig(), null);
					// A face value below 1 shows nothing, while a value of 3 shows Image_face[2].
					if(user_phizarray.get(i).getPhiz()<1){
						face_phiz[i].setImageBitmap(null);
					}else{
						face_phiz[i].setImageResource(Image_face[user_phizarray.get(i).getPhiz()-1]);
					}
				}else{
					face_phiz[i].setImageBitmap(null);
				}
			}else{
				face_box[i].setVisibility(View.INVISIBLE);
			}
		}
		//默认显示的表情
		int numb=comment.getUser_SendMessage().getUser_phiz().getPhiz();
		if(numb!=0){
			setPhizView(numb-1);
		}
		btn_layout=(RelativeLayout)findViewById(R.id.notephiz_box_btn_layout);
		
		// The tenth avatar acts as a close control, matching the first button except that it is
		// tied to a slot view.
		face_photo[face_photo.length-1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// list_new is stored 1-based, one past the note index.
				School.list_new=position+1;
				// For example, with array_select at 4, a phiz_back of 2 gives 3 and removes path
				// 4, while a phiz_back of 1 gives 2 and removes path 3.
				if(phiz_back>1){
					School.array_select=School.array_select-1;
				}else{
					School.array_select=School.array_select-2;
				}
				School.removeDataPath(School.array_select+1);
				finish();
			}
		});
		//设置 确定按钮
		
		TextView_btn1=(TextView)findViewById(R.id.notephiz_box_btn1);
		TextView_btn2=(TextView)findViewById(R.id.notephiz_box_btn2);
		TextView_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				School.list_new=position+1;
				if(phiz_back>1){
					School.array_select=School.array_select-1;
				}else{
					School.array_select=School.array_select-2;
				}
				School.removeDataPath(School.array_select+1);
				finish();
			}
		});
		// Closes like the first button but leaves list_new unchanged.
		TextView_btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phiz_back>1){
					School.array_select=School.array_select-1;
				}else{
					School.array_select=School.array_select-2;
				}
				School.removeDataPath(School.array_select+1);
				finish();
			}
		});
		

	}

	View.OnClickListener OnClickListener_Phiz=new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			//设置用户计算表情的点击次数，不可以重复点击
			if(comment.getUser_SendMessage().getUser_phiz().getPhiz()==0){
				int t=-1;
				// Maps the clicked view ID to a button index. An unknown ID leaves t at -1, so
				// setPhizView changes nothing and no request is sent.
				for(int i=0;i<ImageButton_face.length;i++){
					if(v.getId()==ImageButton_face[i]){
						t=i;
					}
				}
				System.out.println("t="+t);
				setPhizView(t);
				if(t>-1){
					phiz_index=t+1;
					SendMessagePhiz(t+1);
				}
			}else{
				Toast.makeText(v.getContext(), getString(R.string.alreadylike), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
	    		if(phiz_back>1){
	    			School.array_select=School.array_select-1;
				}else{
					School.array_select=School.array_select-2;
				}
	    		School.removeDataPath(School.array_select+1);
	    		finish();
	    		break;	
		}
		// Returns true for Back so the key is consumed after the manual finish. Other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    public void SendMessagePhiz(int tt){
	   	 
   	 	// Sends the note's FID and the face number (1 to 5). The outcome arrives as a "msg" code
   	 	// in the handler.
   	 	API_SetEulogy=new API_SetEulogy(handler, this, comment.getFID(), tt);
   	 	API_SetEulogy.start();
   }
	/*
     * 
     * 点击后，显示表情 
     * int t  表情号
     */
	 public void setPhizView(int t){
	 	
		// The t>-1 guard makes -1 a no-op. The chosen button stays visible but unclickable, and
		// every other button becomes GONE.
		for(int i=0;i<ImageButton_face.length&&t>-1;i++){
			if(i==t){
				phiz_index=i+1;
				//点击状态设置
				face_btn[i].setVisibility(View.VISIBLE);
				face_btn[i].setClickable(false);
			}else{
				face_btn[i].setVisibility(View.GONE);
			}
		}
	    	
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			// Code 1 closes, 100 clears the choice and shows all face buttons again, 99 dismisses
			// any open dialog and shows a toast, and 12 records the reaction.
			int mssage=bundle.getInt("msg");
			switch(mssage){
			case 1://gotoBack
				finish();
				break;
			case 100:
				phiz_index=0;
				Toast.makeText(NotePhizListActivity.this, getString(R.string.confailed), Toast.LENGTH_LONG).show();
				for(int i=0;i<ImageButton_face.length;i++){
					//普通状态
					face_btn[i].setVisibility(View.VISIBLE);
				}
				break;
			case 99:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			case 12:
				addOK();
				break;

			}
		}
	};
	/**
	 * Builds the current user's reaction from School.MUser, MRID, phiz_index and the current time,
	 * then updates the shared note in memory and in SQLite.
	 */
	public void addOK(){
		//更新表情到数据库
		User_phiz_litter User_tweets_phizArray=new User_phiz_litter();
		User_Information_litter user=new User_Information_litter();
		user.setName(School.MUser.getName());
		user.setRID(School.MRID);
		//头像路径
		user.setUser_ImageBig(School.MUser.getUser_Image().getUrl_Show());
		user.setUser_ImageSmall(School.MUser.getUser_Image().getUrl());
		
		User_tweets_phizArray.setUser(user);
		//表情号
		User_tweets_phizArray.setPhiz(phiz_index);
		//加入当前时间
		User_tweets_phizArray.setTime(getPhotoFileName());
		// Setting the user's own face on the shared note blocks a second choice when this note is
		// reopened.
		School.User_message.get(position).addNotUser_tweets_phizArray(User_tweets_phizArray);
		School.User_message.get(position).getUser_SendMessage().getUser_phiz().setPhiz(phiz_index);
		
		try {
			String classid="0";
			// classid stays "0" unless a class is selected. ClassIDItem is read one past
			// Class_Index, so index 0 reads element 1.
			if(School.Class_Index>-1&&School.ClassIDItem!=null){
				classid=School.ClassIDItem[School.Class_Index+1];
			}
			// The store name joins MID, "_note", stye and classid, so MID 7, stye 1 and classid
			// "0" give "7_note1_0".
			School.SQLitNoteManager=SQLitNoteManager.getInter(context.getApplicationContext(),School.MID+"_note"+School.stye+"_"+classid);
			School.SQLitNoteManager.setRID(School.MRID);
			School.SQLitNoteManager.setUpdata(School.User_message.get(position));
			School.SQLitNoteManager.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	/*
	 * 
	 * 获取文件时间
	 */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Dots separate the time fields. The string is stored as the reaction time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        return dateFormat.format(date);
    }
    @Override
    protected void onStart() {
     super.onStart();
     // The Flurry analytics session is opened in onStart and closed in onStop, so it spans the
     // activity's visible lifetime.
     FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    } 
    @Override
    protected void onStop() {
         super.onStop();
         FlurryAgent.onEndSession(this);
    }
}
