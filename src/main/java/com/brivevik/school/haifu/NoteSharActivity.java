/*
 * Builds the screen for composing a shared note: text plus either up to nine photos, one recorded
 * or album video, or nothing, sent to a chosen class. Photo state lives in static lists and an
 * index that outlive any one activity instance. Pickers and the camera report back through
 * DataMessage_User fields, which onResume and onActivityResult fold into those lists before
 * Image_G_Set redraws the nine-slot grid. DataMessage_User.tyel records the active attachment kind
 * and steers both the picker buttons and the upload path clickshar takes. Worker threads do the
 * uploads and the class-list fetch, report to the handler by an integer "msg" code, and gotoBack
 * deletes staged files before finishing.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;
import com.brivevik.school.haifu.widget.ImageProcessor;
import com.brivevik.school.haifu.widget.PhotoItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Picker buttons follow one rule throughout: while any attachment is staged, the camera, photo and
 * both video buttons are unclickable at alpha 50; once nothing is staged they return to clickable
 * at alpha 255.
 */
public class NoteSharActivity extends Activity {
	Context context;
	public ImageLoader imageloader;
	School School_2;
	
	ImageView ImageVideoView,ImageVideView_btn,Image_Delete,ImageCamera,ImagePhoto,ImageVideo,ImageVideo2;
	TextView note_textView_T,btn_Class;
	Bitmap upImage;
	LinearLayout Imagelayout;
	/**
	 * Static, so picked photos persist across recreated instances until gotoBack clears them; each
	 * entry's getPhotoPath2 is the file shown in the grid and uploaded when several photos are
	 * sent.
	 */
	private static ArrayList<PhotoItem> mCurrentPhotoFile1 = new ArrayList<PhotoItem>();
	/**
	 * Paths of shots taken with the in-app camera; the grid's delete handler keeps these files on
	 * disk and deletes only other photo files.
	 */
	private static ArrayList<String> mCurrentCameraFile = new ArrayList<String>();
	/**
	 * Index of the last staged photo, so -1 means none; code that adds or removes photos keeps it
	 * at mCurrentPhotoFile1.size() - 1, and Image_G_Set relies on that.
	 */
	private static int fileImage_index = -1;
	RelativeLayout Image_G_layout;
	ScrollView shar_scrollView;
	ImageView[] Image_G_ImageView;
	ImageView[] Image_G_Delete;
	RelativeLayout[] Image_G_ImageLayout;
	API_UpCreateSchoolMessage2 API_UpCreateSchoolMessage2;
	API_UpCreateSchoolMessage4 API_UpCreateSchoolMessage4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		if(School_2== null){
			School_2=(School) getApplicationContext();
		}else{
			return ;
		}
		imageloader = new ImageLoader(context,School_2.imagepath);
			setContentView(R.layout.note_shar);
			note_textView_T = (TextView) findViewById(R.id.noteshar_TextView_title);
			note_textView_T.setText(DataMessage_User.strT[School_2.stye-1]);
			choices[0]=getString(R.string.fcamera);
			choices[1] =getString(R.string.fgallary);
			btn_Class = (TextView) findViewById(R.id.btn_sharClass);
			btn_Class.setText(School_2.ClassNameItem[0]);
			
			Imagelayout=(LinearLayout)findViewById(R.id.shar_line1_layout);
			ImageVideoView = (ImageView) findViewById(R.id.shar_line1_imageView1);
			ImageVideView_btn = (ImageView) findViewById(R.id.shar_line1_imageView2);
			Image_Delete = (ImageView) findViewById(R.id.shar_line1_imageView3);
			editText = (EditText) findViewById(R.id.shar_note_editText);
			ImageCamera = (ImageView) findViewById(R.id.shar_image_Camera);
			ImagePhoto = (ImageView) findViewById(R.id.shar_image_Photo);
			ImageVideo = (ImageView) findViewById(R.id.shar_image_Video);
			ImageVideo2 = (ImageView) findViewById(R.id.shar_image_Video2);
			Image_G_layout =(RelativeLayout)findViewById(R.id.shar_line2_layout);
			// Grid cells are square, a third of the screen width less 5dp, minus 10px; e.g. a
			// 720px screen at density 2 gives w = 710 and cells of (int)(236.67 - 10) = 226px.
			w=0;
			shar_scrollView = (ScrollView)findViewById(R.id.shar_scrollView);
			w = this.getWindowManager().getDefaultDisplay().getWidth();
			w=w- DensityUtil.dip2px(context, 5);
			paramsImage = new LinearLayout.LayoutParams((int)((w/3)-10), (int)((w/3)-10));
			View viewImage_G = this.getLayoutInflater().inflate(R.layout.gallery_shar, null);
			Image_G_ImageView=new ImageView[9];
			Image_G_Delete=new ImageView[9];
			Image_G_ImageLayout=new RelativeLayout[9];
			// Wires the nine slots of the inflated gallery layout; the three id arrays share one
			// order, so index i is the same cell in each.
			for(int i=0;i<ImageDeleteArray_ID.length;i++){
				Image_G_ImageLayout[i]= (RelativeLayout)viewImage_G.findViewById(ImageArray_Layout_ID[i]);
				Image_G_ImageLayout[i].setLayoutParams(paramsImage);
				Image_G_ImageView[i] = (ImageView)viewImage_G.findViewById(ImageArray_ID[i]);
				Image_G_Delete[i] = (ImageView)viewImage_G.findViewById(ImageDeleteArray_ID[i]);
				// Image_G_Set tags each visible delete button with its slot number as a string;
				// the handler parses it back to find which entry to drop.
				Image_G_Delete[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							int t = Integer.parseInt(v.getTag().toString());
							Image_G_ImageView[t].setImageBitmap(null);
						    boolean is = false;
						    // A camera shot is matched against both paths of the entry so its file
						    // survives; any other photo file is deleted here.
						    for(String path:mCurrentCameraFile){
						    	if(mCurrentPhotoFile1.get(t).getPhotoPath().equals(path) ||
						    	mCurrentPhotoFile1.get(t).getPhotoPath2().equals(path))
						    		is= true;	
						    }
						    // Removal shifts later entries down by one, so the index is
						    // decremented and the grid redrawn to keep slots matching list
						    // positions; any failure is swallowed but the empty-state check below
						    // still runs.
						    if(!is) new File(mCurrentPhotoFile1.get(t).getPhotoPath2()).delete();
						    mCurrentPhotoFile1.remove(t);
						    fileImage_index=fileImage_index-1;
						    v.setVisibility(View.INVISIBLE);
						    Image_G_Set();
						}catch (Exception e) {
						}
							// When the last photo is gone, pickers are restored, the grid hidden
							// and tyel reset to 0 so clickshar treats the note as text only.
							if(fileImage_index<0){
									ImageCamera.setAlpha(255);
									ImagePhoto.setAlpha(255);
									ImageVideo.setAlpha(255);
									ImageVideo2.setAlpha(255);
									ImageCamera.setClickable(true);
									ImagePhoto.setClickable(true);
									ImageVideo.setClickable(true);
									ImageVideo2.setClickable(true);
									Image_G_layout.setVisibility(View.GONE);
									DataMessage_User.tyel = 0;
							}
						}
				});
				
			}
			Image_G_Set();
			Image_G_layout.addView(viewImage_G);
			// With no preview bitmap, the video row and grid are hidden and pickers enabled;
			// otherwise tyel 3 shows the video preview row and any other value shows the photo
			// grid, with pickers locked.
			if(upImage==null){
				Imagelayout.setVisibility(View.GONE);
				ImageVideoView.setVisibility(View.GONE);
				ImageVideView_btn.setVisibility(View.GONE);
				Image_Delete.setVisibility(View.GONE);
				ImageCamera.setAlpha(255);
				ImagePhoto.setAlpha(255);
				ImageVideo.setAlpha(255);
				ImageVideo2.setAlpha(255);
				ImageCamera.setClickable(true);
				ImagePhoto.setClickable(true);
				ImageVideo.setClickable(true);
				ImageVideo2.setClickable(true);
				Image_G_layout.setVisibility(View.GONE);
			}else{
				if(DataMessage_User.tyel==3){
						Imagelayout.setVisibility(View.VISIBLE);
						Image_Delete.setVisibility(View.VISIBLE);
						ImageVideoView.setImageBitmap(upImage);
						ImageVideoView.setVisibility(View.VISIBLE);
						ImageVideView_btn.setVisibility(View.VISIBLE);
				}else{
					Image_G_layout.setVisibility(View.VISIBLE);
				}
				ImageCamera.setClickable(false);
				ImagePhoto.setClickable(false);
				ImageVideo.setClickable(false);
				ImageVideo2.setClickable(false);
				ImageCamera.setAlpha(50);
				ImagePhoto.setAlpha(50);
				ImageVideo.setAlpha(50);
				ImageVideo2.setAlpha(50);
			}
			
			// Dropping the video recycles both the local preview and the School_2.MTempBitmap it
			// may share, so neither is drawn again after this.
			Image_Delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataMessage_User.tyel = 0;
					ImageVideoView.setImageBitmap(null);
					Imagelayout.setVisibility(View.GONE);
					ImageVideoView.setVisibility(View.GONE);
					ImageVideView_btn.setVisibility(View.GONE);
					Image_Delete.setVisibility(View.GONE);
					if(upImage!=null){
						upImage.recycle();
						upImage=null;
					}
					if(School_2.MTempBitmap!=null){
						School_2.MTempBitmap.recycle();
						School_2.MTempBitmap=null;
					}
					
					ImageCamera.setClickable(true);
					ImagePhoto.setClickable(true);
					ImageVideo.setClickable(true);
					ImageVideo2.setClickable(true);
					ImageCamera.setAlpha(255);
					ImagePhoto.setAlpha(255);
					ImageVideo.setAlpha(255);
					ImageVideo2.setAlpha(255);
					System.gc();
				}
			});
			findViewById(R.id.noteshar_ImageButton_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BackDialog();
		
				}
			});
			btn_Class.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						getNotClassArray();
				}
			});
			// Each camera and album entry point first checks School.displayBriefMemory with a
			// threshold, sets tyel and stops running fetches via removeThread before launching.
			ImageCamera.setOnClickListener(new OnClickListener() {// 拍照
				public void onClick(View v) {
					if (School.displayBriefMemory(context,5120)) {
						DataMessage_User.tyel = 1;
						removeThread();
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      	        		  // isgotoCamera = 1 is what onActivityResult checks under
	      	        		  // CAMERA_WITH_DATA before it accepts the returned shot.
	      	        		  DataMessage_User.isgotoCamera = 1;
	      	        		  DataMessage_User.aspectX = -1;
	      	        		  DataMessage_User.aspectY = -1;
	      	        		  Intent intent = new Intent(NoteSharActivity.this,CameraPreview.class);
		      	        	  startActivityForResult(intent, CAMERA_WITH_DATA);
	      	        	  } else {
	      	        		Toast.makeText(context, getString(R.string.insertsdcard), 1).show();
	      	        	  }
					}else{
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}
				}
			});
			// The album is started with startActivity, not for a result: chosen items come back in
			// DataMessage_User.filephotolist and onResume picks them up.
			ImagePhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (School.displayBriefMemory(context,5120)) {
						DataMessage_User.tyel = 2;
						removeThread();
						DataMessage_User.filephotolist.clear();
						mCurrentCameraFile.clear();
						// Caps the album selection so the total stays at nine; e.g. with three
						// photos staged, six more may be chosen.
						DataMessage_User.max_select_count = 9 - mCurrentPhotoFile1.size();
						Intent intent = new Intent(NoteSharActivity.this, PhotoAlbumFileActivity.class);
						intent.putExtra("only", false);// 選照片可多選
						startActivity(intent);
					}else{
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}
				}
			});
			// Recording uses a larger memory threshold than photos; the recorder returns the file
			// path as the "path" extra, read in onActivityResult.
			ImageVideo.setOnClickListener(new OnClickListener() {// 攝影
				public void onClick(View v) {
					if (School.displayBriefMemory(context,26624)) {
						DataMessage_User.tyel = 3;
						removeThread();
						Intent intent = new Intent(NoteSharActivity.this,VideoActivity.class);
						startActivityForResult(intent, CAMERA_VIDEO);
					}else{
						School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
					}
				}
			});
			
			// Album video is launched without a memory check and is answered under CAMERA_VIDEO2
			// through DataMessage_User.filevideo.
			ImageVideo2.setOnClickListener(new OnClickListener() {// 從相簿選取影片
				public void onClick(View v) {
					DataMessage_User.tyel = 3;
					removeThread();
					Intent intent = new Intent(NoteSharActivity.this,VideoAlbumFileActivity.class);
					startActivityForResult(intent, CAMERA_VIDEO2);
				}
			});
		
	}
	/**
	 * Redraws the nine slots from the static list: slots 0..fileImage_index show thumbnails, slot
	 * fileImage_index + 1 shows the add placeholder, later slots are hidden. For example, two
	 * photos (index 1) give thumbnails in slots 0 and 1, the placeholder in slot 2, and slots 3 to
	 * 8 gone. The thumbnail branch needs the list to hold more than fileImage_index entries;
	 * otherwise every slot falls to the placeholder/hidden branch.
	 */
	public void Image_G_Set(){
		for (int i = 0; i < Image_G_ImageView.length; i++) {
			if((fileImage_index>=i)&&(mCurrentPhotoFile1.size() > fileImage_index) ){
				Image_G_ImageView[i].setTag(mCurrentPhotoFile1.get(i).getPhotoPath2());
				Image_G_Delete[i].setTag(""+i);
				Image_G_Delete[i].setVisibility(View.VISIBLE);
				Image_G_ImageView[i].setVisibility(View.VISIBLE);
				Image_G_ImageLayout[i].setVisibility(View.VISIBLE);
				Image_G_ImageView[i].setImageBitmap(null);;
				Bitmap bitmap = null;
				try {
					// Decodes a reduced bitmap via ImageProcessor.decodeUri with 150; when
					// decoding fails or yields null, the slot falls back to the placeholder
					// drawable.
					bitmap = ImageProcessor.decodeUri(context, Uri.fromFile(new File(mCurrentPhotoFile1.get(i).getPhotoPath2())), 150);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null)
				{
					Image_G_ImageView[i].setImageBitmap(bitmap);
					// Tapping a thumbnail rebuilds School_2.photosList from consecutive tagged
					// slots, stopping at the first untagged one, and opens ImageDetails3Activity
					// at the tapped position.
					Image_G_ImageView[i].setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if (School_2.photosList == null)
										School_2.photosList = new ArrayList<String>();
									else
										School_2.photosList.clear();

									int index = 0;
									String path = (String) v.getTag();
									for (int i = 0; i < Image_G_ImageView.length; i++) {
										if (Image_G_ImageView[i].getTag() == null)
											break;
										if (((String) Image_G_ImageView[i].getTag()).equals(path))
											index = i;
										School_2.photosList.add((String) Image_G_ImageView[i].getTag());
									}
									Intent intent = new Intent();
									intent.setClass(NoteSharActivity.this, ImageDetails3Activity.class);
									intent.putExtra("image_position", index);
									intent.putExtra("Shar_I", 0);
									startActivity(intent);
								}
							});
				}else{
					Image_G_ImageView[i].setImageResource(R.drawable.btn_option);
				}
				Image_G_ImageView[i].setScaleType(ScaleType.CENTER_CROP);
			}else{
				// Only the slot right after the last photo becomes the visible add button; its
				// delete icon stays INVISIBLE so the cell keeps its size.
				if((fileImage_index+1)>=i){
					Image_G_ImageLayout[i].setVisibility(View.VISIBLE);
					Image_G_ImageView[i].setVisibility(View.VISIBLE);
					Image_G_ImageView[i].setImageResource(R.drawable.btn_option);
					Image_G_ImageView[i].setScaleType(ScaleType.CENTER);
					Image_G_Delete[i].setVisibility(View.INVISIBLE);
				}else{
					Image_G_ImageLayout[i].setVisibility(View.GONE);
					Image_G_ImageView[i].setVisibility(View.GONE);
					Image_G_Delete[i].setVisibility(View.GONE);
					Image_G_ImageView[i].setImageBitmap(null);
				}
				// Empty slots carry a null tag, so tapping one opens the camera/album chooser.
				Image_G_ImageView[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						File img = (File)v.getTag();
						if (img == null || !img.exists())
						{
							doPickPhotoAction();
						}
					}
				});
				// Clearing tags here is what ends the photosList loop above at the first empty
				// slot.
				Image_G_Delete[i].setTag(null);
				Image_G_ImageView[i].setTag(null);
			}
		}
		// Drops and deletes files for any entries beyond fileImage_index so the list never holds
		// more than the grid shows.
		removeImage();
	}
	/**
	 * Shows a blocking progress dialog and fetches the class list on a worker thread; the
	 * handler's case 25 then dismisses it and opens the class picker.
	 */
	public void getNotClassArray() {
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetNotClass_2 = new API_GetNotClass(handler, context);
		API_GetNotClass_2.start();
	}
	/**
	 * Always removes at position fileImage_index + 1, because each removal shifts the next surplus
	 * entry into that spot.
	 */
	private void removeImage(){
		int i = fileImage_index + 1;
		while (i < mCurrentPhotoFile1.size()) {
			File f = new File(mCurrentPhotoFile1.get(i).getPhotoPath2());
			if (f.exists())f.delete();
			mCurrentPhotoFile1.remove(i);
		}
	}
	/**
	 * Back is routed to the confirm dialog rather than closing straight away, so staged files are
	 * cleaned up only when the user confirms.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			BackDialog();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	/**
	 * Full teardown: releases slot bitmaps, stops worker threads, clears the static photo lists,
	 * deletes every file under the staged image and video folders, resets the shared
	 * DataMessage_User fields, then finishes.
	 */
	public void gotoBack() {
		for (int i = 0; i < Image_G_ImageView.length; i++) {
			Image_G_ImageView[i].setImageBitmap(null);
			Image_G_Delete[i].setImageBitmap(null);
			Image_G_Delete[i].setTag(null);
			Image_G_ImageView[i].setTag(null);
		}
		System.gc();
		// Must return to -1 together with clearing the lists below, since the static state
		// outlives this instance and the next screen starts from it.
		fileImage_index=-1;
		if (API_GetNotClass_2 != null && API_GetNotClass_2.isAlive())
			API_GetNotClass.interrupted();
		API_GetNotClass_2 = null;
		if(API_UpCreateSchoolMessage4!=null&&API_UpCreateSchoolMessage4.isAlive())
			API_UpCreateSchoolMessage4.interrupt();
		API_UpCreateSchoolMessage2=null;
		if(API_Message3!=null&&API_Message3.isAlive())
			API_UpCreateSchoolMessage3.interrupted();
		API_Message3=null;
		if(API_UpCreateSchoolMessage2!=null&&API_UpCreateSchoolMessage2.isAlive())
			API_UpCreateSchoolMessage2.interrupt();
		API_UpCreateSchoolMessage2=null;
		if(API_Message!=null&&API_Message.isAlive())
			API_UpCreateSchoolMessage.interrupted();
		API_Message=null;
		mCurrentPhotoFile1.clear();
		mCurrentCameraFile.clear();
		// Deletes every file in these folders, not just this note's; a missing folder yields null
		// from listFiles and is skipped.
		File SDFile = new File(School.ALBUM_PATH+"image/"+"image/");
		File[] file = SDFile.listFiles();
		if (file != null)
			for (int k = 0; k < file.length; k++)
				if (file[k].exists())
					file[k].delete();
		
		File IMAGE_PATH = new File(School.ALBUM_PATH+"video/");
		file = IMAGE_PATH.listFiles();
		if (file != null)
			for (int k = 0; k < file.length; k++)
				if (file[k].exists())
					file[k].delete();
		DataMessage_User.filephotolist.clear();
		DataMessage_User.max_select_count = 0;
		DataMessage_User.isgotoCamera = 0;
		DataMessage_User.tyel=0;
		DataMessage_User.mCurrentPhotoFile1=null;
		DataMessage_User. mCurrentPhotoFile=null;
		// Strips drawables from the content view recorded by the setContentView(View) overrides;
		// when none was recorded the call does nothing.
		nullViewDrawablesRecursive(m_contentView);
		m_contentView = null;
		System.gc();
		NoteSharActivity.this.finish();
	}
	AlertDialog.Builder builder;
	/**
	 * The negative button (backyes2) confirms leaving through gotoBack; the positive one (backno2)
	 * just closes the dialog and keeps the draft.
	 */
	protected void BackDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext2));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface mdialog, int which) {
						gotoBack();
					}
				});
		builder.setPositiveButton(getString(R.string.backno2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}
	/**
	 * Records the root view so gotoBack can walk it and release drawables.
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		m_contentView = (ViewGroup) view;
	}
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		super.setContentView(view, params);
		m_contentView = (ViewGroup) view;
	}
	private ViewGroup m_contentView = null;
	/**
	 * Walks children first, then the view itself; a plain View fails the ViewGroup cast, the
	 * exception is swallowed, and only its own drawables are cleared.
	 */
	private void nullViewDrawablesRecursive(View view) {// 釋放圖片資源
		if (view != null) {
			try {
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception e) {
			}
			nullViewDrawable(view);
		}
	}

	/**
	 * Each step is in its own try so a non-ImageView still loses its background before the
	 * ImageView cast fails.
	 */
	private void nullViewDrawable(View view) {
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {

		}
		try {
			ImageView wb = (ImageView) view;
			wb.setImageDrawable(null);
			wb.setBackgroundDrawable(null);
		} catch (Exception e) {

		}
	}
	String[] choices = { "相机拍照", "手机相册" };
	/**
	 * Offers camera or album for an empty grid slot, using the localized strings set into choices
	 * in onCreate.
	 */
	public void doPickPhotoAction() {
		// Wrap our context to inflate list items using correct theme
		Context dialogContext = new ContextThemeWrapper(context,android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setSingleChoiceItems(adapter,-1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if (School.displayBriefMemory(context,5120)) {
								DataMessage_User.tyel = 1;
								removeThread();
	      	        	  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      	        		  DataMessage_User.isgotoCamera = 1;
	      	        		  DataMessage_User.aspectX = -1;
	      	        		  DataMessage_User.aspectY = -1;
	      	        		  Intent intent = new Intent(NoteSharActivity.this,CameraPreview.class);
		      	        	  startActivityForResult(intent, CAMERA_WITH_DATA);
	      	        	  } else {
	      	        		Toast.makeText(NoteSharActivity.this, getString(R.string.nocamera), 1).show();
	      	        	  }
							}else{
								School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
							}
						break;
					case 1:
						if (School.displayBriefMemory(context,5120)) {
							DataMessage_User.tyel = 2;
							removeThread();
							DataMessage_User.filephotolist.clear();
							// Unlike the album button, this path keeps the camera list and seeds
							// filephotolist with those shots, numbering IDs up from 0, e.g. two
							// shots get IDs 0 and 1.
							if(mCurrentCameraFile.size()>0){
								for(String path:mCurrentCameraFile){
									PhotoItem item;
									if(DataMessage_User.filephotolist.size()==0){
										item = new PhotoItem(0,path);
									}else{
									item = new PhotoItem(DataMessage_User.filephotolist.get(DataMessage_User.filephotolist.size()-1).getPhotoID()+1,path);
									}
									item.setPhotoPath2(path);
									DataMessage_User.filephotolist.add(item);
								}
							}
							DataMessage_User.max_select_count = 9 - mCurrentPhotoFile1.size();
							Intent intent = new Intent(NoteSharActivity.this, PhotoAlbumFileActivity.class);
							intent.putExtra("only", false);
							startActivity(intent);
						}else{
							School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.mobilenotespace), getString(R.string.dok));
						}
						break;
					}
					}
				});
		builder.setNegativeButton(getString(R.string.back),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Request codes that onActivityResult dispatches on.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_VIDEO = 3024;
	private static final int CAMERA_VIDEO2 = 3025;
	private File mCurrentPhotoFile;
	private File mCurrentVideoFile;// 針對影片
	static String tpname;
	static Intent intent;
	public void gotoImage(File index) {
		if (index.exists()) {
			Uri url=Uri.fromFile(index);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(url, "image/*");
			startActivity(intent);
		} 
	}
	/**
	 * Names a JPEG by the current time as year-month-day directly followed by hours, minutes and
	 * seconds, so names collide only within the same second.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Builds an ACTION_IMAGE_CAPTURE intent that asks the camera app to write into the given file.
	 */
	public static Intent getTakePickIntent(File f) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	/**
	 * Album picks come back here: if filephotolist has items, a worker thread appends them and
	 * advances fileImage_index, then msg 5 makes the handler redraw on the main thread. If nothing
	 * came back while tyel is 2 and no photos are staged, tyel drops to 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(DataMessage_User.filephotolist.size()>0){
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
			new Thread() {
			    @Override
			    public void run() {
			    	for(PhotoItem item:DataMessage_User.filephotolist){
			    		mCurrentPhotoFile1.add(item);
			    		fileImage_index++;
			    	}
			    	DataMessage_User.filephotolist.clear();
			    	DataMessage_User.max_select_count=0;
			    	Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("msg", 5);
					msg.setData(b);
					handler.sendMessage(msg);
			    } 
			}.start();
		}else if(DataMessage_User.tyel==2&&mCurrentPhotoFile1.isEmpty()) DataMessage_User.tyel = 0;
	}
	/**
	 * resultCode -1 is Activity.RESULT_OK; any other result with no staged photos resets tyel to
	 * 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode != -1 && mCurrentPhotoFile1.isEmpty()) DataMessage_User.tyel = 0;
			String path;
			if (resultCode == -1)
				switch (requestCode) {
				
				case CAMERA_WITH_DATA:
					System.out.println("---CAMERA_WITH_DATA------");
					// A shot is taken only if this screen launched the camera (isgotoCamera 1) and
					// DataMessage_User.mCurrentPhotoFile holds a path; an empty file is deleted
					// and discarded.
					switch (DataMessage_User.isgotoCamera) {
					case 1:
						DataMessage_User.isgotoCamera=0;
							if(DataMessage_User.mCurrentPhotoFile==null) return;
							File checkFile = new File(DataMessage_User.mCurrentPhotoFile);
							if(checkFile.length()==0){
								checkFile.delete();
								DataMessage_User.mCurrentPhotoFile = null;
								DataMessage_User.tyel = 0;
							}else{
								dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
								dialog.setCancelable(false);
								// New IDs continue from the last entry's ID, or start at 1 on an
								// empty list; e.g. a last ID of 4 gives 5.
								new Thread() {
								    @Override
								    public void run() {
										mCurrentCameraFile.add(DataMessage_User.mCurrentPhotoFile);
											int id_ = 1;
											if(mCurrentPhotoFile1.size()>0){
												id_=mCurrentPhotoFile1.get(mCurrentPhotoFile1.size()-1).getPhotoID()+1;
											}
											PhotoItem item = new PhotoItem(id_, DataMessage_User.mCurrentPhotoFile);
											item.setPhotoPath2(DataMessage_User.mCurrentPhotoFile);
											mCurrentPhotoFile1.add(item);
											fileImage_index++;
									    	Message msg = new Message();
											Bundle b = new Bundle();
											b.putInt("msg", 5);
											msg.setData(b);
											handler.sendMessage(msg);
											DataMessage_User.mCurrentPhotoFile1=null;
											DataMessage_User. mCurrentPhotoFile=null;
										System.gc();
								    } 
								}.start();
								}
						
						break;
					default:
						DataMessage_User. mCurrentPhotoFile1=null;
						DataMessage_User. mCurrentPhotoFile=null;
						break;
					}
					break;
				// The recorded video's preview is the bitmap in School_2.MTempBitmap, which the
				// video delete button later recycles.
				case CAMERA_VIDEO:
					path = data.getExtras().getString("path");
					Log.e("reqsult", "path=" + path);
					mCurrentVideoFile = new File(path);
					Log.e("", "mCurrentVideoFile.exists()=" +  mCurrentVideoFile.exists());
					if (mCurrentVideoFile.exists()) {
						upImage=School_2.MTempBitmap;
						ImageVideoView.setImageBitmap(upImage);
						Imagelayout.setVisibility(View.VISIBLE);
						ImageVideoView.setVisibility(View.VISIBLE);
						Image_Delete.setVisibility(View.VISIBLE);
						ImageVideView_btn.setVisibility(View.VISIBLE);
						ImageCamera.setClickable(false);
						ImagePhoto.setClickable(false);
						ImageVideo.setClickable(false);
						ImageVideo2.setClickable(false);
						ImageCamera.setAlpha(50);
						ImagePhoto.setAlpha(50);
						ImageVideo.setAlpha(50);
						ImageVideo2.setAlpha(50);
					}
					break;
				// For an album video the MediaStore micro thumbnail is the preview, and the image
				// path stored as the view's tag is later handed to the upload thread.
				case CAMERA_VIDEO2:// 從相簿選影片後
					String vpath=null;
					if(DataMessage_User.filevideo!=null) vpath=DataMessage_User.filevideo.getVideoPath();
					Log.e("reqsult", "path=" + vpath);
					mCurrentVideoFile = new File(vpath);
					Log.e("", "mCurrentVideoFile.exists()=" +  mCurrentVideoFile.exists());
					if (mCurrentVideoFile.exists()) {
						upImage = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),DataMessage_User.filevideo.getPhotoID(),MediaStore.Video.Thumbnails.MICRO_KIND,null);
						ImageVideoView.setImageBitmap(upImage);
						ImageVideoView.setTag(DataMessage_User.filevideo.getImagePath());
						Imagelayout.setVisibility(View.VISIBLE);
						ImageVideoView.setVisibility(View.VISIBLE);
						Image_Delete.setVisibility(View.VISIBLE);
						ImageVideView_btn.setVisibility(View.VISIBLE);
						ImageCamera.setClickable(false);
						ImagePhoto.setClickable(false);
						ImageVideo.setClickable(false);
						ImageVideo2.setClickable(false);
						ImageCamera.setAlpha(50);
						ImagePhoto.setAlpha(50);
						ImageVideo.setAlpha(50);
						ImageVideo2.setAlpha(50);
						// tyel 4 sends clickshar to the larger-limit postConnext2 path.
						DataMessage_User.tyel=4;
					}
					// Cleared on every OK result here so a later return cannot reuse a stale
					// choice.
					DataMessage_User.filevideo = null;
					break;
				}

		}
	int ClassID = 0;
	/**
	 * Index 0 of ClassNameItem counts as no specific class: upload code sends an empty class id
	 * and scope "1" when ClassID < 1.
	 */
	public void ShowPopSelecteClass() {
		Context dialogContext = new ContextThemeWrapper(context,android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, School_2.ClassNameItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectclass));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ClassID = which;
						btn_Class.setText(School_2.ClassNameItem[which]);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	int[] ImageArray_ID = new int[] {
			R.id.imageLine1_g_ImageView1, R.id.imageLine1_g_ImageView2,
			R.id.imageLine1_g_ImageView3, R.id.imageLine2_g_ImageView1,
			R.id.imageLine2_g_ImageView2, R.id.imageLine2_g_ImageView3,
			R.id.imageLine3_g_ImageView1, R.id.imageLine3_g_ImageView2,
			R.id.imageLine3_g_ImageView3 };
	int[] ImageDeleteArray_ID = new int[] {
			R.id.imageLine1_g_Delete1, R.id.imageLine1_g_Delete2,
			R.id.imageLine1_g_Delete3, R.id.imageLine2_g_Delete1,
			R.id.imageLine2_g_Delete2, R.id.imageLine2_g_Delete3,
			R.id.imageLine3_g_Delete1, R.id.imageLine3_g_Delete2,
			R.id.imageLine3_g_Delete3 };
	int[] ImageArray_Layout_ID = new int[] {
			R.id.imageLine1_g_ImageView1_Layout, R.id.imageLine1_g_ImageView2_Layout,
			R.id.imageLine1_g_ImageView3_Layout, R.id.imageLine2_g_ImageView1_Layout,
			R.id.imageLine2_g_ImageView2_Layout, R.id.imageLine2_g_ImageView3_Layout,
			R.id.imageLine3_g_ImageView1_Layout, R.id.imageLine3_g_ImageView2_Layout,
			R.id.imageLine3_g_ImageView3_Layout };
	EditText editText;
	float w = 0;
	LinearLayout.LayoutParams paramsImage;
	boolean isConntext = false;
	String text;
	/**
	 * Entry point for the share button: converts the edited text with ParseMsgUtil, then checks
	 * size limits for the active attachment kind before posting.
	 */
	public void clickshar(View v) {
		text = ParseMsgUtil.convertToMsg(editText.getEditableText(), context);
		switch (DataMessage_User.tyel) {
		case 0:
			// A text-only note with empty text sends nothing.
			if (null == text || 0 == text.length()) {
			}else{
				postConnext();
			}
			break;
		case 1:
			//圖片上傳
			  if(!setFileExeist()){
				  School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig), getString(R.string.dok));
			  }else{
				  postConnext();
			  }
			break;
		case 2:
			//圖片上傳
			if(!setFileExeist()){
				  School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.psizetoobig), getString(R.string.dok));
			  }else{
				  postConnext();
			  }
			break;
		// 3145728 bytes is 3 MiB; a recorded video at or above it is refused with a warning.
		case 3:
			if(mCurrentVideoFile.length()<3145728){
				 System.out.println("file:"+mCurrentVideoFile.length());
				 postConnext();
			}else{
				 System.out.println("file:"+mCurrentVideoFile.length());
				School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.vsizetoobig), getString(R.string.dok));
			}
			break;
		default:
			// Any other tyel value, in practice 4 for an album video, allows up to 20971520 bytes
			// (20 MiB).
			if(mCurrentVideoFile.length()<20971520){
				 postConnext2();
			}else{
				 System.out.println("file:"+mCurrentVideoFile.length());
				School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.vsizetoobig2), getString(R.string.dok));
			}
			break;
		}
	}
	/**
	 * Returns false when photos are too large: several photos are summed over their PhotoPath2
	 * files, a single one is measured by getPhotoPath. E.g. three 1.2 MB files total 3.6 MB, above
	 * 3145728, so false. An empty list sums to 0 and passes.
	 */
	private boolean setFileExeist(){
		if(mCurrentPhotoFile1.size()!=1){
			long filesize=0;
			for(int i=0;i<mCurrentPhotoFile1.size();i++){
				filesize=filesize+ new File(mCurrentPhotoFile1.get(i).getPhotoPath2()).length();
			}
			if(filesize>3145728){
				return false;
			}
		}else{
			if(new File(mCurrentPhotoFile1.get(0).getPhotoPath()).length()>3145728){
				return false;
			}
		}
		return true;
	}
	/**
	 * Uploads an album video; the seven fields are user id, URL-encoded text, type "5", class id
	 * and scope, then link title and link.
	 */
	public void postConnext2() {
		String ltitle = ((EditText) findViewById(R.id.urltitle)).getText().toString();
		String linke = ((EditText) findViewById(R.id.urllinke)).getText().toString();
			if (!isConntext) {
				isConntext = true;
				dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				// Stored as ClassID - 1, so the "no class" entry at 0 becomes -1.
				School_2.CreatClassID = ClassID - 1;
				String[] data = new String[7];
				data[0] = School_2.MRID;
				try {
					data[1] = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				data[2] = "5";
				if (ClassID < 1) {
					data[3] = "";
					data[4] = "1";
				} else {
					data[3] = School_2.ClassIDItem[ClassID];
					data[4] = "2";
				}
				data[5] = ltitle;
				data[6] = linke;
	
				String tpstr = mCurrentVideoFile.getName();
				// Takes the text after the last dot as the suffix; a name without a dot gives
				// lastIndexOf -1 and so the whole name.
				School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".") + 1,tpstr.length());
				// userst 1 chooses one upload thread class and any other value the other; both
				// report back to the handler.
				if (School_2.userst == 1) {
					API_UpCreateSchoolMessage2 = new API_UpCreateSchoolMessage2(handler, context, mCurrentVideoFile.getPath(),(String)ImageVideoView.getTag(), data);
					API_UpCreateSchoolMessage2.start();
				} else {
					API_UpCreateSchoolMessage4 = new API_UpCreateSchoolMessage4(handler, context, mCurrentVideoFile.getPath(),(String)ImageVideoView.getTag(), data);
					API_UpCreateSchoolMessage4.start();
				}
				isConntext = false;
			}
	}
	/**
	 * Builds the 17-field payload for text, photo or recorded-video notes and starts an upload
	 * thread. Fields 0 and 1 are user id and raw text, 2 to 5 depend on tyel, 6 and 7 carry class
	 * id and scope, and 8 to 16 hold up to nine Base64 images.
	 */
	public void postConnext() {
		String ltitle = ((EditText) findViewById(R.id.urltitle)).getText().toString();
		String linke = ((EditText) findViewById(R.id.urllinke)).getText().toString();
		if (!isConntext) {
			isConntext = true;
			if (DataMessage_User.tyel >= 0) {
				dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				School_2.CreatClassID = ClassID - 1;
				String[] data = new String[17];
				data[0] = School_2.MRID;
				data[1] = text;
				String tpstr = null;
				String byteString=null;
				switch (DataMessage_User.tyel) {
				case 0:
					data[2] = "";
					data[3] = "";
					data[4] = "";
					data[5] = "2";
					School_2.Suffix = "";
					break;
				// A single photo is read from getPhotoPath into field 8; several are read from
				// getPhotoPath2 into fields 8 onward, the rest left empty, e.g. four photos fill 8
				// to 11 and blank 12 to 16.
				case 1:
					 tpstr = mCurrentPhotoFile1.get(0).getPhotoPath();
					if(mCurrentPhotoFile1.size()==1){
						byte[] image = B64.getFileToByte(new File(tpstr));
						data[8] = new String(B64.encode(image));
					}else{
						for(int i=0;i<9;i++){
							if(i<mCurrentPhotoFile1.size()){
								byte[] image = B64.getFileToByte(new File(mCurrentPhotoFile1.get(i).getPhotoPath2()));
								 byteString = new String(B64.encode(image));
								 data[i+8] = byteString;
								byteString=null;
								image=null;;
							}else{
								data[i+8] = "";
							}
						}
					}
					School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".")+ 1, tpstr.length());
					data[2] = "";
					data[3] = "";
					data[4] = byteString;
					data[5] = "4";
					break;
				case 2:
					tpstr = mCurrentPhotoFile1.get(0).getPhotoPath();
					School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".")+ 1, tpstr.length());
					data[2] = "";
					data[3] = "";
					data[5] = "4";
					if(mCurrentPhotoFile1.size()==1){
						byte[] image = B64.getFileToByte(new File(tpstr));
						data[8] = new String(B64.encode(image));
					}else{
						for(int i=0;i<9;i++){
							if(i<mCurrentPhotoFile1.size()){
								byte[] image = B64.getFileToByte(new File(mCurrentPhotoFile1.get(i).getPhotoPath2()));
								 byteString = new String(B64.encode(image));
								 data[i+8] = byteString;
								byteString=null;
								image=null;
							}else{
								data[i+8] = "";
							}
						}
					}
					break;
				// Field 2 carries the whole recorded video Base64-encoded in memory, field 3 its
				// preview bitmap, and type "5".
				case 3:
					 byteString = new String(B64.encode(B64.Bitmap2Bytes(upImage)));
					data[2] = new String(B64.encode(B64.getFileToByte(mCurrentVideoFile)));
					tpstr = mCurrentVideoFile.getName();
					School_2.Suffix = tpstr.substring(tpstr.lastIndexOf(".") + 1,tpstr.length());
					data[3] = byteString;
					data[4] = "";
					data[5] = "5";
					break;
				}
				// Class scope is "1" with an empty id for the first class entry, otherwise "2"
				// with the id at the same index in ClassIDItem.
				if (ClassID < 1) {
					data[6] = "";
					data[7] = "1";
				} else {
					data[6] = School_2.ClassIDItem[ClassID];
					data[7] = "2";
				}
				int id=0;
				if(School_2.User_message.size()>0){
					try{
						id=Integer.parseInt(School_2.User_message.get(0).getFID());
					}catch (Exception e) {}
					if (id>0) {
					id=(id)*(-1);
					} else {
					id=(id-1);
					}
				}
				if (School_2.userst == 1) {
					API_Message = new API_UpCreateSchoolMessage( handler, context, data, ltitle, linke, ClassID - 1);
					API_Message.start();
				} else {
					API_Message3 = new API_UpCreateSchoolMessage3( handler, context, data, ltitle, linke, ClassID - 1);
					API_Message3.start();
				}
			}
			isConntext = false;
		}
	}
	/**
	 * Created on the UI thread, so worker results arrive here on the main thread; each case
	 * dismisses the progress dialog if shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (b.getInt("msg")) {
			// 1: upload succeeded, so School_2.newList is flagged and the screen tears down
			// through gotoBack.
			case 1:
				School_2.newList=1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DataMessage_User.tyel = 0;
				gotoBack();
				break;
			// 4: shows the video preview row and locks the pickers.
			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ImageVideoView.setVisibility(View.VISIBLE);
				Imagelayout.setVisibility(View.VISIBLE);
				Image_Delete.setVisibility(View.VISIBLE);
				ImageCamera.setClickable(false);
				ImagePhoto.setClickable(false);
				ImageVideo.setClickable(false);
				ImageVideo2.setClickable(false);
				ImageCamera.setAlpha(50);
				ImagePhoto.setAlpha(50);
				ImageVideo.setAlpha(50);
				ImageVideo2.setAlpha(50);
				break;
			// 5: photos were added, so the grid is shown and redrawn, pickers locked, and the
			// scroll view moved to the bottom to reveal it.
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Image_G_layout.setVisibility(View.VISIBLE);
				Image_G_Set();
					ImageCamera.setClickable(false);
					ImagePhoto.setClickable(false);
					ImageVideo.setClickable(false);
					ImageVideo2.setClickable(false);
					ImageCamera.setAlpha(50);
					ImagePhoto.setAlpha(50);
					ImageVideo.setAlpha(50);
					ImageVideo2.setAlpha(50);
					shar_scrollView.fullScroll(View.FOCUS_DOWN);
				break;
			// 25: class list loaded, so the class picker opens.
			case 25:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ShowPopSelecteClass();
				break;
			// 99 and 100 show the plscnint toast or the confailed long toast.
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School_2.showToast(context, getString(R.string.plscnint));
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(NoteSharActivity.this, getString(R.string.confailed), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	Dialog dialog;
	API_UpCreateSchoolMessage API_Message;
	API_UpCreateSchoolMessage3 API_Message3;
	API_GetNotClass API_GetNotClass_2;
	/**
	 * Analytics sessions with FlurryAgent are paired with onStart and onStop.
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
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Drops references to the class-list and first message-upload threads before a picker
	 * launches, so stale fetches aren't tracked.
	 */
	public void removeThread(){
		if (API_GetNotClass_2 != null && API_GetNotClass_2.isAlive())
			API_GetNotClass.interrupted();
		API_GetNotClass_2 = null;
		if(API_Message!=null&&API_Message.isAlive())
			API_UpCreateSchoolMessage.interrupted();
		API_Message=null;
		System.gc();
	}
}
