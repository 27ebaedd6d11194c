/*
 * Shows a grid of thumbnails taken from parallel arrays held by the School application object.
 * typePhotos marks each entry "P" for photo or "V" for video. The big paths of photos are gathered
 * into School.photosList, and idImage maps each grid position to its index there. A tap opens
 * ImageDetailsActivity at that index for a photo, or an external viewer for a video. Leaving
 * returns to a main menu chosen by the user type.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.PhotoWallAdapter;

import java.util.ArrayList;

public class PhototWallActivity extends Activity  {

	private Context context ;
	School School ;

	/**
	 * Thumbnail paths shown in the grid. This stays empty unless School.smallPhotos has entries.
	 */
	private String[] imageThumbUrls = new String[] {};


	/**
	 * 已存入的大图数量
	 */
	private int count = 0;

	private PhotoWallAdapter adapter;
	private GridView mPhotoWall;


	/**
	 * Maps each grid position to the index of its big photo in School.photosList, or to -1 for a
	 * video.
	 */
	private int[] idImage;
	
	Intent intent ;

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
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall_layout);
		School = (School) getApplicationContext();
		initView();

	}

	public void initView() {
		context = this;
		
		School.photosList = new ArrayList<String>();

		idImage = new int[School.smallPhotos.length];//用于存储大图的id号
		mPhotoWall = (GridView) findViewById(R.id.photo_wall);
		if (School.smallPhotos != null && School.smallPhotos.length > 0) {
			imageThumbUrls = School.smallPhotos;
		}
		adapter = new PhotoWallAdapter(this, 0, imageThumbUrls, mPhotoWall,
				School.imagepath);
		adapter.setImageThumbUrls(imageThumbUrls);
		adapter.settypeUrls(School.typePhotos);
		mPhotoWall.setAdapter(adapter);
		mPhotoWall.setOnItemClickListener(onItemClickListener);
		
		showCountView = (TextView) findViewById(R.id.showCountView);
		// typePhotos must be at least as long as the thumbnail list. Types P, V, P give idImage 0,
		// -1, 1, a photosList holding big photos 0 and 2, and the text "2 张图片 和 1 个视频". Any other
		// type leaves idImage at 0 and is not counted.
		for (int i =0;i<imageThumbUrls.length;i++) {
			if(School.typePhotos[i].equals("P")){
				String bigPhotos = School.bigPhotos[i];
				String smallPhotos = School.smallPhotos[i];
				if(School.photosList != null){
					School.photosList.add(bigPhotos);//把大图的路径存起来
					idImage[i] = count;//把每个大图的id号存起来
					count ++ ;
				}
				countImage++;
			}else if(School.typePhotos[i].equals("V")){
				idImage[i] = -1;
				countVedio++;
			}
			
		}
			
		String info = ""+countImage+" 张图片 和 "+countVedio +" 个视频";
		showCountView.setText(info);
		

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int id,
				long arg3) {

			if(School.typePhotos[id].equals("P")){
				Intent intent = new Intent();
				intent.setClass(PhototWallActivity.this,
						ImageDetailsActivity.class);
				intent.putExtra("image_position",
						idImage[id]);
				startActivity(intent);
			} else if(School.typePhotos[id].equals("V")){

				Uri url=Uri.parse(School.bigPhotos[id]);
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(url,"video/*");
				startActivity(intent);
			}

		}

	};

	public void clickback(View v){
		back();
	}
	
	
	
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}
	
	void back(){


		// userst 1 and 4 return to PMainMenuActivity, and 2 and 3 to MainMenuActivity. Any other
		// value leaves intent as it was.
		switch(School.userst){
		case 1:
		case 4:
			intent = new Intent(PhototWallActivity.this, PMainMenuActivity.class);

			break;

		case 2:
		case 3:
			intent = new Intent(PhototWallActivity.this, MainMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
	private TextView showCountView;
	private int countImage;
	private int countVedio;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the adapter's pending thumbnail loads once the screen is gone.
		adapter.cancelAllTasks();
	}

}
