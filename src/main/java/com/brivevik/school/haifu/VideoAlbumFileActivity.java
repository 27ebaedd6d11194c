/*
 * Lists the device's videos grouped into albums by MediaStore bucket, lets the user pick one
 * video, saves a small PNG thumbnail of it and returns to the caller. onCreate starts
 * getVideoAlbum, which queries MediaStore on a background thread, fills aibumList and posts
 * message 11 so the handler shows the album list. Tapping an album sets aibum and calls set(),
 * which swaps to the grid. Tapping a video posts message 3, which starts BitmapWorkerTask; that
 * writes the thumbnail in getSelectPhotos, then returnBack finishes. DataMessage_User.filevideo
 * holds the chosen item and decides between RESULT_OK and RESULT_CANCELED.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.MemoryCache;
import com.brivevik.school.haifu.myadapter.VideoAdappter;
import com.brivevik.school.haifu.myadapter.VideoAibumListAdapter;
import com.brivevik.school.haifu.widget.VideoAibum;
import com.brivevik.school.haifu.widget.VideoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 本地视频相册的选择与呈现
 * 
 *
 */
public class VideoAlbumFileActivity extends Activity {
	
	
	/**
	 * Filled on the background thread in getVideoAlbum and read by the list adapter on the main
	 * thread.
	 */
	private List<VideoAibum> aibumList = new ArrayList<VideoAibum>();//相册列表
	
	private Button bt_menu;//返回上一层菜单按钮
	private GridView  gv;//本地相册视频呈现列表
	private ListView  aibumLV;//本地相册相册列表
	private TextView title_text;//标题文字
	private Button ok_btn;//上传按钮
	private MemoryCache memoryCache;//内存缓存
	private VideoAdappter adapter;//本地相册视频呈现适配器
	VideoAibumListAdapter	 aibumadapter;//本地相册列表适配器
	/**
	 * The album now open in the grid; null means the album list is showing, and set() and the back
	 * key both branch on this.
	 */
	private VideoAibum aibum;
	
	
	/* 相册列表的点击事件 */
	private AdapterView.OnItemClickListener aibumClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id)
		{
			if(aibumList.size()>0)
			{
				aibum=aibumList.get(position);
				set();
			}
		}
	};
	/**
	 * Lets only the first grid tap start thumbnail generation; it is set but never cleared here.
	 */
	boolean isnext=false;
	/* 相册中视频的点击事件--为选中的视频生成缩略图后返回 */
	private AdapterView.OnItemClickListener gvItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if(isnext==true)return;
			isnext=true;
			synchronized (aibum) {
				// The tapped position is used as the index into the open album's bitList.
				videoitem=aibum.getBitList().get(position);
				if(videoitem!=null)
				{
					 showDialog(getString(R.string.loading), getString(R.string.wait));
					 // Cleared first so that only a thumbnail written for this pick can make
					 // returnBack report RESULT_OK.
					 DataMessage_User.filevideo=null;
					 handler.sendEmptyMessage(3);
				}
			}	
		}
	};
	VideoItem videoitem;
	AlertDialog dialog;
	/**
	 *  显示提示信息
	 * @param title
	 * @param msg
	 */
	public void showDialog(String title,String msg)
	{
		// Kept in a field so that handler messages 1 and 3 can dismiss it later.
		dialog=new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
		
	}
	int array=0;
	/**
	 * 主界面更新UI
	 */
	Handler handler=new Handler()
	{
		// Message codes: 1 dismisses the dialog, 3 dismisses it and starts BitmapWorkerTask for
		// videoitem, 11 shows the album list once the query ends, and 4 redraws through set().
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
				if(dialog!=null&&dialog.isShowing())
					 dialog.dismiss();
				break;
				
			case 3:
				 if(dialog!=null&&dialog.isShowing())
					 dialog.dismiss();
				 
				 // When no item was picked, no task is started.
				 if(videoitem==null)
				 {
					 break;
				 }else
				 {
					 BitmapWorkerTask task=new BitmapWorkerTask();
					task.execute(videoitem); 
				 }
				break;
			case 11:
				gv.setVisibility(View.GONE);//相册详细界面
				addVideoAibumListAdapter();
				aibumLV.setVisibility(View.VISIBLE);//相册列表界面
				break;
			case 4:
				set();
				break;
			}
			msg.what=0;
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		array=0;
	   	memoryCache=new MemoryCache();
	   	setContentView(R.layout.activity_videoalbumlist);
	    bt_menu=(Button) findViewById(R.id.video_bt_menu);//返回上一层菜单按钮
		ok_btn=(Button) findViewById(R.id.video_ok_btn);//上传按钮
		title_text=(TextView) findViewById(R.id.video_title_text);//标题文字
		title_text.setText(getString(R.string.fvideogallary));
		aibumLV=(ListView) findViewById(R.id.video_album_listview);
		gv=(GridView) findViewById(R.id.video_album_gridview);
		gv.setOnItemClickListener(gvItemClickListener);
		// Cancel path: clears the shared result and the tyel flag, stops the grid adapter's tasks,
		// empties the list adapter and finishes with RESULT_CANCELED.
		bt_menu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DataMessage_User.filevideo=null;
				DataMessage_User.tyel=0;
				if(gv!=null)
				{
					gv.setVisibility(View.GONE);
					if(adapter!=null)
						adapter.cancelAllTasks();
					adapter=null;
				}
				
				
				if(aibumLV!=null)
				{
					aibumLV.setVisibility(View.GONE);
					if(aibumadapter!=null)
						aibumadapter.clear();
					aibumadapter=null;
				}
				System.gc();
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		ok_btn.setVisibility(View.GONE);
		// Started after every view is bound, because the message 11 it posts touches gv and
		// aibumLV.
		getVideoAlbum();
	}
	
	/**
	 * 设置相册列表适配器
	 */
	public void addVideoAibumListAdapter() 
	{
		aibumLV=(ListView)findViewById(R.id.video_album_listview);
		aibumLV.setOnItemClickListener(aibumClickListener);
		// The adapter is built only once, so returning from an album reuses the same list adapter.
		if(aibumadapter==null)
		{
			aibumadapter=new VideoAibumListAdapter(aibumList,this);
			aibumLV.setAdapter(aibumadapter);
		}
		System.gc();
	}
	
	
	/**
	 *  设置适配器
	 */
	public void addAibumListAdapter() 
	{
		synchronized (aibum) 
		{
			// One grid adapter is reused for every album; setList swaps in the newly opened
			// album's items.
			if(adapter==null)
			{
				adapter=new VideoAdappter(this,aibum,memoryCache);
			}
			if(adapter!=null)
			{
				adapter.setList(aibum);
			}
			gv.setAdapter(adapter);
			// Scrolls to the last video; for an empty album this passes -1.
			gv.setSelection(aibum.getBitList().size()-1);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 *  设置view显示效果
	 */
	public void set()
	{
		// Hides both views, then shows the grid when an album is open and the album list
		// otherwise.
		aibumLV.setVisibility(View.GONE);//相册列表界面
		gv.setVisibility(View.GONE);//相册详细界面
		if(aibum!=null)
		{//相册详细界面
			addAibumListAdapter();
			gv.setVisibility(View.VISIBLE);
		}else
		{//相册列表界面
			addVideoAibumListAdapter();
			aibumLV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Turns a duration in milliseconds into HH:MM:SS. For example "3723500" becomes 3723 s, which
	 * prints as 01:02:03. A null or unparsable string, or one beyond int range, is swallowed and
	 * gives 00:00:00.
	 */
	public String getTimeLeng(String timestr)
	{
		long time=0;
		try {
			time=time+Integer.parseInt(timestr) / 1000;
		} catch (Exception e) {

		}
		return String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
	}

	/**
	 * 获取本地视频相册--在后台线程中处理
	 */
	private void getVideoAlbum() 
	{
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() 
		{

			@Override
			protected String doInBackground(String... params)
			{
				// Reads every video, with no filter and no sort order, using the columns in
				// STORE_IMAGES.
				Cursor cursor=getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
						null, null, null);
				Map<String, VideoAibum> countMap = new HashMap<String, VideoAibum>();
				VideoAibum pa;
				while (cursor.moveToNext())
				{
					// 读取视频的各列信息
					String id = cursor.getString(cursor
							.getColumnIndex(STORE_IMAGES[3]));
					String dir_id = cursor.getString(cursor
							.getColumnIndex(STORE_IMAGES[4]));
					String dir = cursor.getString(cursor
							.getColumnIndex(STORE_IMAGES[5]));
					String path = cursor.getString(cursor
							.getColumnIndex(STORE_IMAGES[7]));
					String timeleng = cursor.getString(cursor
							.getColumnIndex(STORE_IMAGES[8]));
					timeleng=getTimeLeng(timeleng);
					System.out.println("path="+path);
					 File file=new File(path);
					 // Videos whose file is missing or empty are skipped and counted in no album.
					 if(file.exists()&&file.length()!=0)
					 {
						 VideoItem item=new VideoItem(Integer.valueOf(id), path,file.length());
						item.setTimeLeng(timeleng);
						// Albums are keyed by BUCKET_ID. The first video seen becomes the cover
						// id, and the count is kept as a string that is parsed and incremented for
						// each further video.
						if (!countMap.containsKey(dir_id))
						{
							pa = new VideoAibum();
							pa.setName(dir);
							pa.setBitmap(Integer.parseInt(id));
							pa.setCount("1");
							pa.getBitList().add(item);
							countMap.put(dir_id, pa);
						} else
						{
							pa = countMap.get(dir_id);
							pa.setCount(String.valueOf(Integer.parseInt(pa
									.getCount()) + 1));
							pa.getBitList().add(item);
						}
					 }
				}
			    Iterable<String> it = countMap.keySet();
				// Rebuilt from a HashMap, so album order follows hash order, not names or dates.
				aibumList.clear();
				for (String key : it)
				{
					aibumList.add(countMap.get(key));
				}
				// The view changes are posted to the handler because this method runs off the main
				// thread.
				handler.sendEmptyMessage(11);
				return null;
			}
		};
		task.execute("1");
	}
	/**
	 * Only indexes 3 (_ID), 4 (BUCKET_ID), 5 (BUCKET_DISPLAY_NAME), 7 (DATA) and 8 (DURATION) are
	 * read back; the other columns are queried but not used.
	 */
	private static final String[] STORE_IMAGES = { 
		MediaStore.Video.Media.DISPLAY_NAME, 
		MediaStore.Video.Media.LATITUDE,
			MediaStore.Video.Media.LONGITUDE, 
			MediaStore.Video.Media._ID, 
			MediaStore.Video.Media.BUCKET_ID,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME, 
			MediaStore.Video.Media.DATE_ADDED,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DURATION,
			};
	
	/**
	 * 照相名称格式
	 * 
	 * @return
	 */
	private String getPhotoFileName() 
	{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Gives "IMG" plus a 14-digit timestamp plus ".png", so two names made in the same second
		// are the same.
		return "IMG" + dateFormat.format(date) + ".png";
	}
	
	private static final String[] STORE_IMAGES_FILE = {
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.TITLE, 
		MediaStore.Video.Media.MIME_TYPE,
	};
	
	/**
	 * Runs on BitmapWorkerTask's background thread. It fetches the MICRO_KIND thumbnail by video
	 * id, copies it into an RGB_565 bitmap (which drops alpha) and writes it as PNG under
	 * School.ALBUM_PATH + "video/". If no thumbnail exists it returns null and leaves filevideo
	 * null, so the result is canceled.
	 */
	public String getSelectPhotos(VideoItem path)
	{
		String newpath=getPhotoFileName();
		Bitmap bbb=MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), path.getPhotoID(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if(bbb==null)
		{
			videoitem=null;
			return null;
		}
		File filepath=new File(School.ALBUM_PATH+"video/");
		if(!filepath.exists())
		{
			filepath.mkdirs();
		}
		File fileBig=new File(filepath,newpath);
			try {
				filepath.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Bitmap tempB = Bitmap.createBitmap(bbb.getWidth(), bbb.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas can = new Canvas(tempB);
			can.drawBitmap(bbb, 0, 0, null);
			// The source bitmap is recycled only after it has been drawn onto the copy.
			bbb.recycle();
			try {
				tempB.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(fileBig));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			path.setImagePath(filepath.getPath()+"/"+newpath);
			tempB.recycle();
			// Publishing the item here is what makes returnBack choose RESULT_OK.
			DataMessage_User.filevideo=path;
			videoitem=null;
			System.gc();
			return filepath.getPath()+"/"+newpath;
	}
	class BitmapWorkerTask extends AsyncTask<VideoItem, Void,String> 
	{
		
		private Object ob;
		@Override
		protected String doInBackground(VideoItem... params) 
		{
			VideoItem path =params[0];
			String get=null;
			// A null item skips thumbnail work and yields a null result.
			if(path!=null&&!path.equals(""))
			{
				get=getSelectPhotos(path);
			}
			return get;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread and finishes the activity whether or not a thumbnail was
			// written.
			returnBack();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			// Back inside an album returns to the album list; back from the list runs the same
			// teardown as the menu button and cancels.
			if(aibum!=null)
			{
				aibum=null;
				set();
			}else
			{
				if(gv!=null)
				{
					gv.setVisibility(View.GONE);
					if(adapter!=null)
						adapter.cancelAllTasks();
					adapter=null;
				}
				
				
				if(aibumLV!=null)
				{
					aibumLV.setVisibility(View.GONE);
					if(aibumadapter!=null)
						aibumadapter.clear();
					aibumadapter=null;
				}
				DataMessage_User.filevideo=null;
				DataMessage_User.tyel=0;
				
				System.gc();
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
			break;

		}
		// The back key is reported as consumed, so the default back handling does not run again
		// after this method.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void returnBack() 
	{
		if(gv!=null)
		{
			gv.setVisibility(View.GONE);
			if(adapter!=null)
				adapter.cancelAllTasks();
			adapter=null;
		}
		if(aibumLV!=null)
		{
			aibumLV.setVisibility(View.GONE);
			aibumadapter.clear();
			aibumadapter=null;
		}
		aibumList.clear();
		System.gc();
		Intent data = new Intent();
		// The result code depends only on whether getSelectPhotos stored an item in filevideo.
		setResult(DataMessage_User.filevideo != null ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
	
}
