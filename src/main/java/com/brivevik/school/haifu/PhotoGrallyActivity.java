/*
 * Lets the user pick photos from the device's image store and copies each chosen photo into the
 * app's album folder. onCreate shows a loading dialog and starts getMyPhotos, which runs getPhotos
 * off the UI thread to fill dataLists and aibumList. Its onPostExecute sends message 2, which
 * builds a GridAdapter in multi- or single-select mode. finishChoice then sends message 3, which
 * starts a chain: each BitmapWorkerTask copies one photo through getSelectPhotos and sends message
 * 3 again. The chain ends when every selected entry is done, and then the activity finishes. The
 * selection is shared with other screens through the static lists in DataMessage_User.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.FileSDCard;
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

public class PhotoGrallyActivity extends Activity implements View.OnClickListener {
	GridView gridView;
	Button bt_menu, ok_btn;
	TextView tv_tuku, title_text, bottom_text;

	GridAdapter adapter;

	/**
	 * One map per grid cell, holding the image path under "data" and false under "state". It is
	 * filled on a background thread by getPhotos and read by the adapter after message 2.
	 */
	List<Map<String, Object>> dataLists;
	AlertDialog dialog;
	Context context;

	public final String SDCarePath = "";

	final String SAVED_PATH = "";

	// 预览图宽高

	private final int thumbWidth = 20;
	private final int thumbHeight = 20;
	private int sdk = Build.VERSION.SDK_INT;
	/**
	 * Index of the next adapter entry to copy in the message 3 loop. onCreate resets it to 0.
	 */
	int array = 0;
	List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	/**
	 * Message 2 runs after loading finishes and builds the grid. Message 3 advances the copy loop
	 * by one photo each time it arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			case 2:
				// A limit above 1 gives the multi-select adapter. Otherwise a single tap confirms
				// the choice straight away.
				if (DataMessage_User.max_select_count > 1) {
					adapter = new GridAdapter(context, gridView,
							getLayoutInflater(), dataLists);
				} else {
					adapter = new GridAdapter(context, gridView,
							getLayoutInflater(), dataLists, false);

					adapter.setOnMyItemClickLisenter(new GridAdapter.OnMyItemClickLisenter() {

						@Override
						public void OnClick(String uiqid, String path,
								long date, int pid, String purl) {

							// The tap confirms only if the file exists and is not empty. Any other
							// tap is ignored.
							File f = new File(path);
							if (f.exists() && f.length() != 0) {
								finishChoice();
							}

						}
					});
				}
				gridView.setAdapter(adapter);
				// The newest photo is last in dataLists, so this scrolls to it.
				gridView.setSelection(adapter.getCount() - 1);
				break;
			case 3:

				// Each task's onPostExecute sends 3 again, so the copies run one after another.
				// With a list of 3, array takes the values 0, 1 and 2, and the fourth message
				// finds 3 < 3 false and finishes.
				if (adapter.getList().size() > 0
						&& array < adapter.getList().size()) {

					BitmapWorkerTask task = new BitmapWorkerTask();

					task.execute(adapter.getList().get(array).toString());
					array++;
				} else {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					adapter.getList().clear();
					PhotoGrallyActivity.this.finish();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		array = 0;
		WindowManager wm = getWindowManager();

		wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		setContentView(R.layout.photo_grally_layout);
		gridView = (GridView) findViewById(R.id.photo_grid);
		bt_menu = (Button) findViewById(R.id.bt_menu);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		tv_tuku = (TextView) findViewById(R.id.tv_tuku);
		title_text = (TextView) findViewById(R.id.title_text);
		bottom_text = (TextView) findViewById(R.id.photo_bottom_textView);
		tv_tuku.setText(getString(R.string.mbtnstr7) + "(");
		dataLists = new ArrayList<Map<String, Object>>();
		bt_menu.setOnClickListener(this);
		ok_btn.setOnClickListener(this);

		// getSelectPhotos writes its copies here, so the folder must exist before any copy starts.
		File f = new File(School.ALBUM_PATH + "image/image/");
		if (!f.exists()) {
			f.mkdirs();
		}

		// getMyPhotos.onPostExecute dismisses this dialog.
		showDialog(getString(R.string.loading), getString(R.string.wait));

		new getMyPhotos().execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing back discards the selection shared through DataMessage_User.
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count = 0;
			finish();
			bl = true;
		} else
			bl = super.onKeyDown(keyCode, event);
		return bl;
	}

	int height = 0;

	@Override
	protected void onResume() {
		super.onResume();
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

	// 以下是获取本机照片并显示到gridview中

	public void getPhotos() {
		// Runs on the getMyPhotos worker thread, not on the UI thread.
		aibumList = new ArrayList<PhotoAibum>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] proj = { Media.DISPLAY_NAME, Media.LATITUDE, Media.LONGITUDE,
				Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
				Media.DATE_ADDED, Media.DATA };
		// The cursor rows come newest first, sorted by DATE_ADDED descending.
		Cursor cursor = Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,
				Media.DATE_ADDED + " DESC");

		Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();

		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();

			String path = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.DATA));

			map.put("data", path);
			map.put("state", false);
			File f = new File(map.get("data").toString());
			if (f.exists() && f.isFile() && f.length() > 0) {
				// Inserting at index 0 reverses the order: rows A (newest), B, C give the list C,
				// B, A, so the newest ends up last. Missing or empty files stay out of the grid
				// but still count toward their album below.
				dataLists.add(0, map);
			}

			// Indexes 3, 4 and 5 follow the order of proj: _ID, BUCKET_ID and BUCKET_DISPLAY_NAME.
			String id = cursor.getString(3);

			String dir_id = cursor.getString(4);
			String dir = cursor.getString(5);

			// The first photo in a bucket creates the album, with a count of "1" and that photo's
			// id as the cover. Each later photo raises the count string by one, for example from
			// "4" to "5".
			if (!countMap.containsKey(dir_id)) {
				PhotoAibum pa = new PhotoAibum();
				pa.setName(dir);
				pa.setBitmap(Integer.parseInt(id));
				pa.setCount("1");

				pa.getBitList()
						.add(new PhotoItem(Integer.valueOf(id).intValue(), path));
				countMap.put(dir_id, pa);

			} else {
				PhotoAibum pa = countMap.get(dir_id);
				pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
				pa.getBitList()
						.add(new PhotoItem(Integer.valueOf(id).intValue(), path));
			}

		}
		Iterator<String> it = countMap.keySet().iterator();
		while (it.hasNext()) {
			aibumList.add(countMap.get(it.next()));
		}

		// Photos selected earlier whose paths match no grid entry are added at the end, so they
		// stay visible and selectable.
		for (int i = 0; i < DataMessage_User.filephotolist.size(); i++) {
			boolean istrue = false;
			System.out.println("测算图片:"
					+ DataMessage_User.filephotolist.get(i));
			for (Map<String, Object> map : dataLists) {
				File f = new File(map.get("data").toString());
				if (DataMessage_User.filephotolist.get(i).getPhotoPath()
						.equals(f.getPath())) {
					System.out.println("相同图片:"
							+ DataMessage_User.filephotolist.get(i));
					istrue = true;
					break;
				}
			}
			if (!istrue) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("data", DataMessage_User.filephotolist.get(i).getPhotoPath());
				map.put("state", false);
				dataLists.add(map);
			}

		}
		cursor.close();

	}

	// 将时间类型转化为字符串

	public String getDateByLong(long date) {
		Date d = new Date(date);
		// hh is the 12-hour clock, and the pattern has no AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return sdf.format(d);
	}

	public long getLongByDate(Date date) {
		return date.getTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_menu:

			// Cancel also resets tyel, which the back key does not.
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count = 0;
			DataMessage_User.tyel = 0;
			finish();
			break;
		case R.id.ok_btn:
			finishChoice();
			break;
		}
	}

	public void finishChoice() {
		// The size test below sees the list as adapter.clear() leaves it.
		adapter.clear();
		if (adapter.getList().size() > 0) {
			showDialog(PhotoGrallyActivity.this
					.getString(R.string.loading), getString(R.string.wait));
			// The shared list is emptied here because getSelectPhotos adds one item back for each
			// copied photo.
			DataMessage_User.filephotolist.clear();
			handler.sendEmptyMessage(3);
		} else {
			adapter.getList().clear();
			PhotoGrallyActivity.this.finish();
		}
	}

	public void showDialog(String title, String msg) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);

		dialog.show();
	}

	private String getPhotoFileName(int i) {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		// The name is a timestamp to the second followed by the index, so copies made in the same
		// second differ by i. For example, i = 2 gives a name ending in "2.jpg".
		return dateFormat.format(date) + i + ".jpg";

	}

	public void getSelectPhotos(String path, int i) {

		String newpath = getPhotoFileName(i);

		File fileBig = new File(School.ALBUM_PATH + "image/image/" + newpath);

		File f = new File(path);

		Bitmap bbb = FileSDCard.getBitmap(f.getPath(), context, 200);

		// The decoded image is redrawn into an RGB_565 bitmap, and the source is then recycled.
		Bitmap tempB = Bitmap.createBitmap(bbb.getWidth(), bbb.getHeight(),
				Bitmap.Config.RGB_565);

		Canvas c = new Canvas(tempB);

		c.drawBitmap(bbb, 0, 0, null);

		bbb.recycle();

		try {
			// The bytes are PNG at quality 100 even though the name ends in .jpg. If the file
			// cannot be opened, only the stack trace is printed, and the item below is still
			// added.
			tempB.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(
					fileBig));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The item keeps the original path, and photoPath2 holds the path of the copy.
		PhotoItem item = new PhotoItem(i, path);
		item.setPhotoPath2(School.ALBUM_PATH + "image/image/" + newpath);
		DataMessage_User.filephotolist.add(item);
		System.out.println("DataMessage_User.filephotolist="
				+ DataMessage_User.filephotolist.size());
		tempB.recycle();
		System.gc();
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private Object ob;

		@Override
		protected Bitmap doInBackground(String... params) {
			final String path = params[0];

			System.out
					.println("adapter.getList().get(data)="
							+ path);
			// The index is read from the shared field array, which the handler increments right
			// after execute.
			int i = array;

			// 在后台加载图片。
			if (path != null && !path.equals("")) {
				getSelectPhotos(path, i);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// Sends message 3 to move the loop on to the next entry.
			handler.sendEmptyMessage(3);

		}
	}

	class getMyPhotos extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			getPhotos();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// The count shown includes earlier selections that were added at the end of the list.
			title_text.setText(dataLists.size() + "");

			handler.sendEmptyMessage(2);

		}

	}
}
