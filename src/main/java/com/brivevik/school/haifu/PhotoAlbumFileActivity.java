/*
 * Lets the user pick images from the device's MediaStore, grouped into albums by bucket, and
 * passes the picks back through static fields of DataMessage_User rather than the result Intent. A
 * background query builds aibumList and posts message 11, so the handler shows the album list.
 * Tapping an album sets aibum and calls set(), which swaps to a grid of that album's photos. Grid
 * taps toggle selection up to max_select_count, and finishChoice() collects the picks into
 * array_path. Message 3 then runs one BitmapWorkerTask per pick, each posting 3 again when done,
 * until returnBack() finishes with RESULT_OK.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.FileSDCard;
import com.brivevik.school.haifu.myadapter.PhotoAdappter;
import com.brivevik.school.haifu.myadapter.PhotoAibumListAdapter;
import com.brivevik.school.haifu.myadapter.PhotoGridItem;
import com.brivevik.school.haifu.widget.PhotoAibum;
import com.brivevik.school.haifu.widget.PhotoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoAlbumFileActivity extends Activity {

	private Button bt_menu;
	private TextView title_text;
	private ListView aibumLV;
	private GridView gv;
	private List<PhotoAibum> aibumList;
	/**
	 * Album whose grid is shown; set() shows the album list when this is null, and onKeyDown()
	 * tests it the same way.
	 */
	private PhotoAibum aibum;
	private Button ok_btn;
	private PhotoAdappter adapter;
	/**
	 * Upper bound on picks, copied from DataMessage_User on create and forced to 1 when the "only"
	 * extra is true.
	 */
	private int max_select_count;
	PhotoAibumListAdapter aibumadapter;
	LinearLayout album_layout;
	boolean isOnly = false;
	/**
	 * getPhotoAlbum() reads columns by position, so index 3 is _ID, 4 BUCKET_ID, 5
	 * BUCKET_DISPLAY_NAME and 7 DATA; reordering this array changes what those reads get.
	 */
	private static final String[] STORE_IMAGES = { 
		MediaStore.Images.Media.DISPLAY_NAME, 	//显示名称
		MediaStore.Images.Media.LATITUDE,    	//纬度
		MediaStore.Images.Media.LONGITUDE,   	//经度
		MediaStore.Images.Media._ID,         	//id
		MediaStore.Images.Media.BUCKET_ID,      //dir id 目录
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME, //目录名称
		MediaStore.Images.Media.DATE_ADDED,  	//添加时间
		MediaStore.Images.Media.DATA			//图片的真实路径
     };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Index of the next entry of array_path to copy; reset so a copy pass starts at the first
		// pick.
		array =0;
		max_select_count=DataMessage_User.max_select_count;
		isOnly=getIntent().getBooleanExtra("only", false);
		if(isOnly)max_select_count = 1;
		setContentView(R.layout.activity_photoalbumlist);

		bt_menu = (Button) findViewById(R.id.photo_bt_menu);
		ok_btn=(Button) findViewById(R.id.photo_ok_btn);
		
		title_text=(TextView) findViewById(R.id.photo_title_text);
		title_text.setText(getString(R.string.fgallary));
		aibumLV = (ListView) findViewById(R.id.photo_album_listview);
		gv = (GridView) findViewById(R.id.photo_album_gridview);
		// Cancel from the top bar stops grid loads, empties both adapters, resets the shared picks
		// and limits, then finishes with RESULT_CANCELED.
		bt_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (gv != null) {
					gv.setVisibility(View.GONE);
					// 取消所有任務
					if (adapter != null)
						adapter.cancelAllTasks();
					adapter = null;
				}
				if (aibumLV != null) {
					aibumLV.setVisibility(View.GONE);
					if (aibumadapter != null)
						aibumadapter.clear();
					aibumadapter = null;
				}

				DataMessage_User.filephotolist.clear();
				DataMessage_User.max_select_count = 0;
				DataMessage_User.tyel = 0;
				System.gc();
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				PhotoAlbumFileActivity.this.finish();

			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finishChoice();

			}
		});
		// The query runs off the UI thread, and nothing is shown until its message 11 arrives.
		getPhotoAlbum();

	

	}
	
	/**
	 * The list adapter is built only on first use and reused later, while the grid adapter is
	 * detached and its pending tasks cancelled.
	 */
	public void addVideoAibumListAdapter(){
		aibumLV = (ListView) findViewById(R.id.photo_album_listview);
		aibumLV.setOnItemClickListener(aibumClickListener);

		if (aibumadapter == null) {
			aibumadapter = new PhotoAibumListAdapter(aibumList, this);
			aibumLV.setAdapter(aibumadapter);
		}

		gv.setAdapter(null);
		if (adapter != null)
			adapter.cancelAllTasks();
		adapter = null;
		System.gc();
	}
	
	/**
	 * A new grid adapter is built for each album opened. Selection then jumps to the last photo,
	 * so 40 photos puts position 39 in view, and message 5 asks the adapter to redraw.
	 */
	public void addAibumListAdapter(){
		adapter = new PhotoAdappter(PhotoAlbumFileActivity.this, aibum);
		gv = (GridView) findViewById(R.id.photo_album_gridview);
		gv.setOnItemClickListener(gvItemClickListener);
		gv.setAdapter(adapter);
		gv.setSelection(aibum.getBitList().size()-1);
		System.out.println("aibum.size="+aibum.getBitList().size());
		handler.sendEmptyMessage(5);
	}
	public void set() {
		if (aibum != null) {
			if (!isOnly) {
				// Outside single mode, each photo already in the shared pick list is matched by
				// path against this album and marked selected, stopping at the first match.
				for (int i = 0; i < DataMessage_User.filephotolist.size(); i++) {
					for (PhotoItem data : aibum.getBitList()) {
						File f = new File(data.getPhotoPath());
						if (DataMessage_User.filephotolist.get(i).getPhotoPath().equals(f.getPath())) {
							data.setSelect(true);
							break;
						}
					}
				}
			}
			aibumLV.setVisibility(View.GONE);
			addAibumListAdapter();
			gv.setVisibility(View.VISIBLE);
		} else {
			gv.setVisibility(View.GONE);
			addVideoAibumListAdapter();
			aibumLV.setVisibility(View.VISIBLE);
		}
	}
	AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			aibum = aibumList.get(position);
			set();
		}
	};

	/**
	 * Count of photos picked in the open album, checked against max_select_count on each grid tap.
	 */
	private int chooseNum = 0;
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// In single mode the tap is the whole choice, so the photo is marked and the copy pass
			// starts at once.
			if (max_select_count == 1) {
				chooseNum++;
				aibum.getBitList().get(position).setSelect(true);
				finishChoice();
			} else {

				PhotoGridItem item = (PhotoGridItem) view;
				if (aibum.getBitList().get(position).isSelect()) {
					aibum.getBitList().get(position).setSelect(false);
					chooseNum--;
				} else {
					// One more pick must not pass the limit: with a limit of 9 and 9 already
					// picked, 10 > 9 shows the warning and nothing changes.
					if ((chooseNum+1) > max_select_count) {
						showDialog();
					
					} else {
						aibum.getBitList().get(position).setSelect(true);
						chooseNum++;
					}
				}

				// The cell's check mark follows the item's state, so a refused tap leaves it
				// unchecked.
				item.setChecked(aibum.getBitList().get(position).isSelect());

			}
		}
	};

	/**
	 * The message embeds the shared DataMessage_User.max_select_count, not the local copy.
	 */
	public void showDialog() {
		new AlertDialog.Builder(PhotoAlbumFileActivity.this).setTitle(
				getString(R.string.title))
				.setMessage(getString(R.string.sharimage)+DataMessage_User.max_select_count+getString(R.string.sharimage2))
				.setPositiveButton(getString(R.string.dok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							} 
						}).show();
	}

	List<PhotoItem> array_path = new ArrayList<PhotoItem>();
	int array = 0;

	/**
	 * With no album open or nothing picked, it finishes at once with RESULT_OK. Otherwise it shows
	 * a wait dialog, clears the shared list so it holds only this pass's copies, and posts message
	 * 3.
	 */
	public void finishChoice() {

		if (aibum == null || aibum.getBitList() == null) {
			returnBack();
			return;
		}
		for (PhotoItem data : aibum.getBitList()) {
			if (data.isSelect()) {
				array_path.add(data);
			}
		}

		if (array_path.size() > 0) {
			// 显示进度
			showDialog(getString(R.string.loading), getString(R.string.wait));
			DataMessage_User.filephotolist.clear();
			handler.sendEmptyMessage(3);

		} else {
			returnBack();

		}
	}

	/**
	 * Copies one pick off the UI thread and returns no bitmap. onPostExecute posts message 3 so
	 * the handler starts the next copy, which keeps copies one at a time.
	 */
	class BitmapWorkerTask extends AsyncTask<PhotoItem, Void, Bitmap> {
		private Object ob;

		@Override
		protected Bitmap doInBackground(PhotoItem... params) {
			PhotoItem path = params[0];
			int i = array;
			if (path != null && !path.equals("")) {
				getSelectPhotos(path, i);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(3);
		}
	}

	AlertDialog dialog;

	public void showDialog(String a, String b) {

		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(a);
		dialog.setMessage(b);
		dialog.show();

	}

	/**
	 * Messages are handled on the thread that built the activity, so view changes posted from
	 * background work run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (dialog != null && dialog.isShowing())dialog.dismiss();
				break;
			// Starts a task for the pick at array and advances it, or closes the wait dialog and
			// returns once all are started. With 2 picks, messages 3 start indexes 0 and 1, and
			// the third message finishes.
			case 3:
				if (array_path.size() > 0 && array < array_path.size()) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					task.execute(array_path.get(array));
					array++;
				} else {
					if (dialog != null && dialog.isShowing())dialog.dismiss();

					returnBack();
				}
				break;
			case 4:
				set();
				break;
			case 5:
				adapter.notifyDataSetChanged();
				break;
			// Posted when the album query is done; shows the album list.
			case 11:
				
				gv.setVisibility(View.GONE);
				addVideoAibumListAdapter();
				aibumLV.setVisibility(View.VISIBLE);
				break;	
			default:
				break;
			}
		}
	};

	/**
	 * The first image seen in a bucket creates its album, with that image's id as cover and a
	 * count of "1". Each later image joins its list and raises the count, which is kept as a
	 * string.
	 */
	private void getPhotoAlbum() {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				List<PhotoAibum> aibum = new ArrayList<PhotoAibum>();
				
				Cursor cursor = MediaStore.Images.Media.query(
						getContentResolver(), 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						STORE_IMAGES);
				Map<String, PhotoAibum> countMap = new HashMap<String,PhotoAibum>();
		        while(cursor.moveToNext()) {      
		        	 	String id  = cursor.getString(3);
			            String dir_id = cursor.getString(4);
			            String dir = cursor.getString(5);
			            String path = cursor.getString(7);  
			            if(!countMap.containsKey(dir_id)){
			            	 PhotoAibum pa = new PhotoAibum();
						     pa.setName(dir);
						     pa.setBitmap(Integer.parseInt(id)); 
						     pa.setCount("1");
						     pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
			            	 countMap.put(dir_id, pa);			            
			            }else{
			            	PhotoAibum pa = countMap.get(dir_id);
			            	pa.setCount(String.valueOf(Integer.parseInt(pa.getCount())+1));
			            	pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
			            }
		        }  
		        cursor.close();
		        // Albums come out in HashMap key order, not the order of the query.
		        Iterator<String> it = countMap.keySet().iterator();
		        while(it.hasNext()){
		        	aibum.add(countMap.get(it.next()));
		        }
				// Set on the background thread; the handler reads it only after message 11.
				aibumList = aibum;
				handler.sendEmptyMessage(11);
				return null;
			}
		}.execute("1");

	}
	/**
	 * The current time as yyyy-MM-ddHHmmss, then i, then ".jpg"; i = 2 gives the timestamp
	 * followed by "2.jpg".
	 */
	private String getPhotoFileName(int i) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		return dateFormat.format(date) + i + ".jpg";
	}

	public void getSelectPhotos(PhotoItem photo, int i) {
		String newpath = getPhotoFileName(i);

		// mkdir creates only the last directory of this path, so its parent must already exist.
		File fileFolder = new File(School.ALBUM_PATH + School.imagepage
				+ School.imagepage);
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}
		File fileBig = new File(fileFolder.getPath() + "/" + newpath);
		File f = new File(photo.getPhotoPath());
		Bitmap bbb = FileSDCard.getBitmap(f.getPath(), this, 200);
		// The image is redrawn into an RGB_565 bitmap, which stores no alpha, and the source is
		// recycled after drawing.
		Bitmap tempB = Bitmap.createBitmap(bbb.getWidth(), bbb.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(tempB);
		canvas.drawBitmap(bbb, 0, 0, null);
		bbb.recycle();
		try {
			// PNG is lossless, so the quality value 100 has no effect on it.
			tempB.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(
					fileBig));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The original path stays in the item, and the copy's path goes in the second path field
		// before the item joins the shared list.
		photo.setPhotoPath2(fileFolder.getPath() + "/" + newpath);
		DataMessage_User.filephotolist.add(photo);

		tempB.recycle();
		System.gc();

	}

	/**
	 * Back is always consumed. From a grid it clears that album's selections, resets the count and
	 * returns to the album list; from the list it cancels like the menu button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (aibum != null) {
				for (int i = 0; i < aibum.getBitList().size(); i++) {
					aibum.getBitList().get(i).setSelect(false);
				}
				chooseNum = 0;
				aibum = null;
				set();

			} else {
				if (gv != null) {
					gv.setVisibility(View.GONE);
					if (adapter != null)
						adapter.cancelAllTasks();
					adapter = null;
				}
				if (aibumLV != null) {
					aibumLV.setVisibility(View.GONE);
					if (aibumadapter != null)
						aibumadapter.clear();
					aibumadapter = null;
				}

				DataMessage_User.filephotolist.clear();
				DataMessage_User.max_select_count = 0;
				DataMessage_User.tyel = 0;
				System.gc();
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				PhotoAlbumFileActivity.this.finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes with RESULT_OK and an empty Intent; the chosen photos reach the caller only through
	 * DataMessage_User.filephotolist.
	 */
	public void returnBack() {

		if (gv != null) {
			gv.setVisibility(View.GONE);
			if (adapter != null)
				adapter.cancelAllTasks();
			adapter = null;
		}
		if (aibumLV != null) {
			aibumLV.setVisibility(View.GONE);
			if (aibumadapter != null)
				aibumadapter.clear();
			aibumadapter = null;
		}

				array_path.clear();
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				PhotoAlbumFileActivity.this.finish();

	}
}
