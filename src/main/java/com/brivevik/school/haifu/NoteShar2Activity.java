/*
 * Shows an existing message for editing and resubmission: its text, link title, link and either up
 * to nine pictures or one video thumbnail, plus a class chooser. setDate reads everything once
 * from the launching intent's "selecte" bundle, fills the application's shared photo list and lays
 * out a fixed 3x3 picture grid. Background API threads report back through the handler as an int
 * under the "msg" key. Class-list arrival opens the class picker, and a successful post runs
 * gotoBack. The static photo list and index outlive the instance, so gotoBack resets them, deletes
 * temporary image files and strips drawables before finishing.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.myadapter.ShowGridViewAdapter;
import com.brivevik.school.haifu.parser.ParseMsgUtil;
import com.brivevik.school.haifu.widget.DensityUtil;
import com.brivevik.school.haifu.widget.PhotoItem;
import com.brivevik.school.haifu.widget.TagsGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoteShar2Activity extends Activity {

	String TAG = "NoteShar2Activity";

	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_VIDEO = 3024;
	private static final int CAMERA_VIDEO2 = 3025;
	/**
	 * Photo items kept across instances because the field is static; removeImage trims entries
	 * past fileImage_index and deletes their files, and gotoBack clears the list.
	 */
	private static ArrayList<PhotoItem> mCurrentPhotoFile1 = new ArrayList<PhotoItem>();
	/**
	 * Index of the last filled grid slot, -1 when there is none; setDate adds one per picture
	 * found, so three pictures leave it at 2.
	 */
	private static int fileImage_index = -1;

	static Intent intent;
	static String tpname;

	School School_2;
	API_GetNotClass API_GetNotClass_2;
	API_UpCreateAgainMessage API_Message;
	private File mCurrentPhotoFile;
	private ArrayList<String> mCurrentCameraFile = new ArrayList<String>();
	private File mCurrentVideoFile;

	TextView btn_Class;

	TextView note_textView_T;
	/**
	 * Placeholder labels replaced in onCreate by string resources; position 0 starts the camera
	 * branch and position 1 the album branch in doPickPhotoAction.
	 */
	String choices[] = { "相机拍照", "手机相册" };
	/**
	 * Position chosen in the class picker. 0 sends an empty class ID with mode "1", any other
	 * position n sends ClassIDItem[n] with mode "2", and ClassID - 1 is passed on as the class
	 * index.
	 */
	int ClassID = 0;
	/**
	 * Read from the bundle key "tyle"; 1 and 4 take the picture-grid branch of setDate, and 3 and
	 * 5 take the video branch.
	 */
	int MessageType = 0;
	String MessageID = "";
	String text;
	String videopath;
	AlertDialog.Builder builder;

	LinearLayout.LayoutParams paramsImage;
	ImageLoader imageloader;
	ShowGridViewAdapter showadapter;

	Dialog dialog;
	String upImage;
	ImageView ImageCamera;
	ImageView ImagePhoto;
	ImageView ImageVideo;
	ImageView ImageVideo2;

	LinearLayout Imagelayout;
	ImageView ImageVideoView;
	ImageView ImageVideView_btn;
	ImageView Image_Delete;

	EditText ltitle;
	EditText linke;

	TagsGridView gridView;
	ImageView[] Image_G_ImageView;
	ImageView[] Image_G_Delete;
	RelativeLayout[] Image_G_ImageLayout;
	RelativeLayout Image_G_layout;
	EditText editText;
	Context context;
	/**
	 * Screen width in pixels minus 5dp; each grid cell is a square of w/3 - 10. Example: 1080 px
	 * at density 3 gives 1080 - 15 = 1065, so cells are 345 px.
	 */
	float w = 0;
	ScrollView shar_scrollView;

	private ViewGroup m_contentView = null;
	boolean isConntext = false;

	/**
	 * These three arrays hold nine IDs each in the same row order, so index i in each array refers
	 * to the same cell.
	 */
	int[] ImageArray_ID = { R.id.imageLine1_g_ImageView1,
			R.id.imageLine1_g_ImageView2, R.id.imageLine1_g_ImageView3,
			R.id.imageLine2_g_ImageView1, R.id.imageLine2_g_ImageView2,
			R.id.imageLine2_g_ImageView3, R.id.imageLine3_g_ImageView1,
			R.id.imageLine3_g_ImageView2, R.id.imageLine3_g_ImageView3 };
	int[] ImageDeleteArray_ID = { R.id.imageLine1_g_Delete1,
			R.id.imageLine1_g_Delete2, R.id.imageLine1_g_Delete3,
			R.id.imageLine2_g_Delete1, R.id.imageLine2_g_Delete2,
			R.id.imageLine2_g_Delete3, R.id.imageLine3_g_Delete1,
			R.id.imageLine3_g_Delete2, R.id.imageLine3_g_Delete3 };

	int[] ImageArray_Layout_ID = { R.id.imageLine1_g_ImageView1_Layout,
			R.id.imageLine1_g_ImageView2_Layout,
			R.id.imageLine1_g_ImageView3_Layout,
			R.id.imageLine2_g_ImageView1_Layout,
			R.id.imageLine2_g_ImageView2_Layout,
			R.id.imageLine2_g_ImageView3_Layout,
			R.id.imageLine3_g_ImageView1_Layout,
			R.id.imageLine3_g_ImageView2_Layout,
			R.id.imageLine3_g_ImageView3_Layout, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = NoteShar2Activity.this;
		// School_2 is null on a fresh instance, so all setup runs inside this block.
		if (School_2 == null) {
			School_2 = (School) this.getApplicationContext();
			imageloader = new ImageLoader(context, School_2.imagepath);
			setContentView(R.layout.note_shar);

			note_textView_T = (TextView) findViewById(R.id.noteshar_TextView_title);
			choices[0] = getString(R.string.fcamera);
			choices[1] = getString(R.string.fgallary);
			btn_Class = (TextView) findViewById(R.id.btn_sharClass);
			// The label starts at the first class name, which matches the initial ClassID of 0.
			btn_Class.setText(School_2.ClassNameItem[0]);

			Imagelayout = (LinearLayout) findViewById(R.id.shar_line1_layout);
			ImageVideoView = (ImageView) findViewById(R.id.shar_line1_imageView1);
			ImageVideView_btn = (ImageView) findViewById(R.id.shar_line1_imageView2);
			Image_Delete = (ImageView) findViewById(R.id.shar_line1_imageView3);

			editText = (EditText) findViewById(R.id.shar_note_editText);

			ImageCamera = (ImageView) findViewById(R.id.shar_image_Camera);
			ImagePhoto = (ImageView) findViewById(R.id.shar_image_Photo);
			ImageVideo = (ImageView) findViewById(R.id.shar_image_Video);
			ImageVideo2 = (ImageView) findViewById(R.id.shar_image_Video2);

			Image_G_layout = (RelativeLayout) findViewById(R.id.shar_line2_layout);

			// The four media buttons start disabled and dimmed to alpha 50 of 255; the handler's
			// cases 4 and 5 set the same state again.
			ImageCamera.setClickable(false);
			ImagePhoto.setClickable(false);
			ImageVideo.setClickable(false);
			ImageVideo2.setClickable(false);

			ImageCamera.setAlpha(50);
			ImagePhoto.setAlpha(50);
			ImageVideo.setAlpha(50);
			ImageVideo2.setAlpha(50);

			ltitle = (EditText) findViewById(R.id.urltitle);
			linke = (EditText) findViewById(R.id.urllinke);
			w = 0;
			shar_scrollView = (ScrollView) findViewById(R.id.shar_scrollView);

			WindowManager wm = getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			w = dm.widthPixels - DensityUtil.dip2px(context, 5);

			// This runs before the first layout pass, so the logged height is still 0.
			Log.e(TAG, "Image_G_layout.getHeight:"
					+ Image_G_layout.getHeight());
			paramsImage = new LinearLayout.LayoutParams((int) (w / 3 - 10),
					(int) (w / 3 - 10));
			Log.e(TAG, "w/3-10:" + (w / 3 - 10));

			// The nine cells are looked up in this inflated layout before it is attached to
			// Image_G_layout below.
			View viewImage_G = getLayoutInflater().inflate(
					R.layout.gallery_shar, null);

			Image_G_ImageView = new ImageView[9];
			Image_G_Delete = new ImageView[9];
			Image_G_ImageLayout = new RelativeLayout[9];
			// The bound is the length of the layout ID array, nine, which matches the three arrays
			// of size 9.
			for (int i = 0; i < ImageArray_Layout_ID.length; i++) {
				Image_G_ImageLayout[i] = (RelativeLayout) viewImage_G.findViewById(ImageArray_Layout_ID[i]);
				Image_G_ImageLayout[i].setLayoutParams(paramsImage);
				
				Image_G_ImageView[i] = (ImageView) viewImage_G.findViewById(ImageArray_ID[i]);
				Image_G_Delete[i] = (ImageView) viewImage_G.findViewById(ImageDeleteArray_ID[i]);
				
			}
			Log.e(TAG,
					"School.photosList!=null:"
							+ (School_2.photosList != null));
			Image_G_layout.addView(viewImage_G);
			// This call must come after the views and cell arrays are set up, because setDate
			// calls Image_G_Set, which uses them.
			setDate();

			Log.e(TAG, "Image_G_layout.getHeight:"
					+ Image_G_layout.getHeight());

			findViewById(R.id.noteshar_ImageButton_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							BackDialog();
						}
					});
			btn_Class.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getNotClassArray();
				}
			});

		}

	}

	/**
	 * Shows a picture in each slot up to fileImage_index, a blank centred placeholder in the next
	 * slot and hides the rest. Example: with index 2, slots 0 to 2 show pictures, slot 3 is blank
	 * and slots 4 to 8 are gone.
	 */
	public void Image_G_Set() {

		for (int i = 0; i < Image_G_ImageView.length; i++) {
			if (fileImage_index >= i
					&& School_2.photosList.size() > fileImage_index) {
				Image_G_Delete[i].setVisibility(View.GONE);
				Image_G_ImageView[i].setVisibility(View.VISIBLE);
				Image_G_ImageLayout[i].setVisibility(View.VISIBLE);
				Image_G_ImageView[i].setImageResource(R.drawable.btn_option);

				Log.e(TAG, "Image_G_Set:School.photosList.get(" + i + ")="
						+ School_2.photosList.get(i));
				if (School_2.photosList.get(i) != null) {

					// The path is stored as the tag so the click handler can find which position
					// was tapped.
					Image_G_ImageView[i].setTag(School_2.photosList.get(i));
					imageloader.DisplayImage(School_2.photosList.get(i),
							Image_G_ImageView[i]);
					Image_G_ImageView[i]
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									int index = 0;
									String path = (String) view.getTag();
									// Scans the slots in order for the tapped path and stops at
									// the first untagged slot; if there is no match the position
									// stays 0 and is passed as "image_position".
									for (int i = 0; i < Image_G_ImageView.length; i++) {
										if (Image_G_ImageView[i].getTag() != null) {
											if (School_2.photosList.get(i)
													.equals(path)) {
												index = i;
												break;
											}
										} else {
											break;
										}
									}
									Intent intent1 = new Intent();
									intent1.setClass(NoteShar2Activity.this,
											ImageDetails2Activity.class);
									intent1.putExtra("image_position", index);
									intent1.putExtra("Shar_I", 0);
									startActivity(intent1);
								}
							});
				}
				Image_G_ImageView[i]
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				if (fileImage_index + 1 >= i) {
					Image_G_ImageLayout[i].setVisibility(View.VISIBLE);
					Image_G_ImageView[i].setVisibility(View.VISIBLE);
					Image_G_ImageView[i].setImageBitmap(null);
					Image_G_ImageView[i]
							.setScaleType(ImageView.ScaleType.CENTER);
					Image_G_Delete[i].setVisibility(View.GONE);
				} else {
					Image_G_ImageLayout[i].setVisibility(View.GONE);
					Image_G_ImageView[i].setVisibility(View.GONE);
					Image_G_Delete[i].setVisibility(View.GONE);
					Image_G_ImageView[i].setImageBitmap(null);

				}
				// Clearing tags on unused slots is what stops the click handler's scan.
				Image_G_Delete[i].setTag(null);

				Image_G_ImageView[i].setTag(null);
			}

		}
		// After the grid is laid out, photo items beyond the current index are dropped together
		// with their files.
		removeImage();
	}

	public void setDate() {
		// The launching intent must carry this bundle, because every field below is read from it
		// without a check.
		Bundle bundle = getIntent().getBundleExtra("selecte");
		MessageType = bundle.getInt("tyle");
		MessageID = bundle.getString("msgid");
		String msg = bundle.getString("msg");
		String urllink = bundle.getString("urllink");
		String urltext = bundle.getString("urltext");
		note_textView_T.setText(bundle.getString("title"));
		ltitle.setText(urltext);
		linke.setText(urllink);
		editText.setText(msg);
		Log.e(TAG, "MessageType:" + MessageType);
		Log.e(TAG, "MessageID:" + MessageID);
		Log.e(TAG, "msg:" + msg);
		switch (MessageType) {
		case 1:
		case 4:
			// Replaces the shared list and rebuilds it from keys pic0 to pic8 in order, skipping
			// missing keys, so gaps close up: only pic0 and pic2 give a list of size 2 and an
			// index of 1.
			School_2.photosList = null;
			School_2.photosList = new ArrayList<String>();
			fileImage_index = -1;
			for (int i = 0; i < 9; i++) {
				if (bundle.getString("pic" + i) != null) {
					School_2.photosList.add(bundle.getString("pic" + i));
					fileImage_index++;
					Log.e(TAG,
							"School.photosList:(pic" + i + ")="
									+ bundle.getString("pic" + i));
				}

			}
			Image_G_Set();
			Image_G_layout.setVisibility(View.VISIBLE);
			break;
		// For video types the grid is hidden; the thumbnail row appears only when "videoimg_url"
		// is present, and its delete icon stays hidden.
		case 3:
		case 5:
			upImage = bundle.getString("videoimg_url");
			videopath = bundle.getString("video_url");
			Image_G_layout.setVisibility(View.GONE);
			if (upImage == null) {
				Imagelayout.setVisibility(View.GONE);
				ImageVideoView.setVisibility(View.GONE);
				ImageVideView_btn.setVisibility(View.GONE);
			} else {
				Imagelayout.setVisibility(View.VISIBLE);
				Image_Delete.setVisibility(View.GONE);
				imageloader.DisplayImage(upImage, ImageVideoView);
				ImageVideoView.setVisibility(View.VISIBLE);
				ImageVideView_btn.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void gotoVideo() {
		String urlString = videopath;
		Uri url = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(url, "video/*");
		startActivity(intent);
	}

	/**
	 * The progress dialog cannot be cancelled; it stays up until the handler gets a result code
	 * from the class-list thread and dismisses it.
	 */
	public void getNotClassArray() {

		dialog = ProgressDialog.show(context, getString(R.string.loading),
				getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetNotClass_2 = new API_GetNotClass(handler, context);
		API_GetNotClass_2.start();
	}

	/**
	 * Created while the activity is constructed, so results from the API threads are handled on
	 * the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bb = new Bundle();
			bb = msg.getData();
			// Every case except default dismisses the progress dialog first if it is still
			// showing.
			int typeid = bb.getInt("msg");
			switch (typeid) {
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(NoteShar2Activity.this,
						getString(R.string.confailed), Toast.LENGTH_LONG)
						.show();
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School_2.showToast(context, getString(R.string.plscnint));
				break;
			case 25:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Code 25 opens the class picker once the class list is available.
				ShowPopSelecteClass();
				break;

			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// Code 4 shows the single video thumbnail with its delete icon and keeps all media
				// buttons disabled.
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
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Image_G_layout.setVisibility(View.VISIBLE);

				// The adapter is created once and then given the new list, and the camera paths
				// are handed over on every pass.
				if (showadapter == null) {
					showadapter = new ShowGridViewAdapter(NoteShar2Activity.this,mCurrentPhotoFile1, paramsImage);
				} else {
					showadapter.setList(mCurrentPhotoFile1);
				}
				showadapter.setCameraPath(mCurrentCameraFile);
				gridView.setAdapter(showadapter);
				ImageCamera.setClickable(false);
				ImagePhoto.setClickable(false);
				ImageVideo.setClickable(false);
				ImageVideo2.setClickable(false);

				ImageCamera.setAlpha(50);
				ImagePhoto.setAlpha(50);
				ImageVideo.setAlpha(50);
				ImageVideo2.setAlpha(50);

				// Scrolls to the bottom so the refreshed grid is in view.
				shar_scrollView.fullScroll(ScrollView.FOCUS_DOWN);

				break;
			case 1:
				School_2.newList = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Code 1 clears the shared mode flag before gotoBack resets the remaining state
				// and finishes.
				DataMessage_User.tyel = 0;
				gotoBack();
				break;
			default:
				break;
			}
		}
	};

	// Drops every photo entry after the current index and deletes its file
	private void removeImage() {
		int i = fileImage_index + 1;
		while (i < mCurrentPhotoFile1.size()) {
			File mCurrentPhotoFile = new File(mCurrentPhotoFile1.get(i)
					.getPhotoPath2());
			if (mCurrentPhotoFile.exists())
				mCurrentPhotoFile.delete();
			// Removing at the same index shifts later items down, so i never changes. Example: a
			// size of 5 with an index of 2 removes positions 3 and 4.
			mCurrentPhotoFile1.remove(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			// The back key is consumed so that leaving always goes through the confirmation
			// dialog.
			BackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tears down in order: clears images and tags from the grid, resets the static index and lists
	 * so the next instance starts empty, deletes every file in the temporary image folder, resets
	 * DataMessage_User flags, strips drawables, then finishes.
	 */
	public void gotoBack() {

		for (int i = 0; i < Image_G_ImageView.length; i++) {
			Image_G_ImageView[i].setImageBitmap(null);
			Image_G_Delete[i].setImageBitmap(null);
			Image_G_Delete[i].setTag(null);
			Image_G_ImageView[i].setTag(null);
		}
		School_2.newList = 0;
		System.gc();
		fileImage_index = -1;
		if (API_GetNotClass_2 != null && API_GetNotClass_2.isAlive()) {
			API_GetNotClass.interrupted();
		}
		API_GetNotClass_2 = null;
		if (API_Message != null && API_Message.isAlive()) {
			API_UpCreateAgainMessage.interrupted();
		}
		API_Message = null;
		mCurrentPhotoFile1.clear();
		mCurrentCameraFile.clear();
		File path = new File(School.ALBUM_PATH + "image/image/");
		File[] files = path.listFiles();
		// listFiles returns null when the folder is missing or is not a directory, so deletion is
		// skipped in that case.
		if (files != null) {
			for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
				if (files[i].exists())
					files[i].delete();
			}
		}
		DataMessage_User.isgotoCamera = 0;
		DataMessage_User.tyel = 0;

		// m_contentView is set only through the View overloads of setContentView; when it is null
		// the recursive call returns at once.
		nullViewDrawablesRecursive(m_contentView);
		m_contentView = null;
		System.gc();

		finish();
	}

	protected void BackDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext2));
		builder.setTitle(getString(R.string.warning));
		// The negative button runs the full teardown and finish; the positive button only closes
		// the dialog.
		builder.setNegativeButton(getString(R.string.backyes2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						gotoBack();
					}
				});
		builder.setPositiveButton(getString(R.string.backno2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	public void setContentView(View view) {

		super.setContentView(view);
		// Stores the root view so gotoBack can strip drawables from the whole tree; a root that is
		// not a ViewGroup makes this cast throw.
		m_contentView = (ViewGroup) view;
	}

	/**
	 * Not an override, because the platform method takes ViewGroup.LayoutParams; it only records
	 * the root view in the same way.
	 */
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		super.setContentView(view, params);
		m_contentView = (ViewGroup) view;
	}

	/**
	 * Depth-first: children are cleared before their parent. A leaf view fails the ViewGroup cast,
	 * and the caught exception sends it straight to nullViewDrawable.
	 */
	private void nullViewDrawablesRecursive(View view) {
		if (view != null) {
			try {
				ViewGroup viewgroup = ((ViewGroup) view);
				for (int i = 0, childCount = viewgroup.getChildCount(); i < childCount; i++) {
					View child = viewgroup.getChildAt(i);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception t) {
			}
			nullViewDrawable(view);
		}
	}

	private void nullViewDrawable(View view) {

		// Each step has its own try, so a view that is not an ImageView still loses its background
		// before the cast fails.
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception t) {
		}
		try {
			ImageView imageview = (ImageView) view;
			imageview.setImageDrawable(null);
			imageview.setBackgroundDrawable(null);
		} catch (Exception t) {
		}
	}

	public void doPickPhotoAction() {
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							// The camera branch needs the free-space check to pass and external
							// storage to be mounted; it then sets mode 1, drops the API threads
							// and opens CameraPreview for a result.
							if (School.displayBriefMemory(context, 5 * 1024)) {
								DataMessage_User.tyel = 1;
								removeThread();
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									DataMessage_User.isgotoCamera = 1;
									// An aspect of -1 on both axes is stored for the camera screen
									// to read.
									DataMessage_User.aspectX = -1;
									DataMessage_User.aspectY = -1;
									 
									Intent intent = new Intent(NoteShar2Activity.this,CameraPreview.class);
									startActivityForResult(intent,CAMERA_WITH_DATA);
									 
								} else {
									Toast.makeText(NoteShar2Activity.this,
											getString(R.string.nocamera),
											Toast.LENGTH_LONG).show();
								}
							} else {
								School_2.showalertdilog(
										context,
										getString(R.string.warning),
										getString(R.string.mobilenotespace),
										getString(R.string.dok));
							}
							break;
						}
						case 1: {
							if (School.displayBriefMemory(context, 5 * 1024)) {
								DataMessage_User.tyel = 2;
								removeThread();
								DataMessage_User.filephotolist.clear();
								// Rebuilds the shared album selection from the camera paths with
								// IDs in sequence from 0, so three paths get IDs 0, 1 and 2.
								if (mCurrentCameraFile.size() > 0) {
									PhotoItem mPhotoItem = null;
									for (String path : mCurrentCameraFile) {
										if (DataMessage_User.filephotolist
												.size() == 0) {
											mPhotoItem = new PhotoItem(0, path);
										} else {
											mPhotoItem = new PhotoItem(
													DataMessage_User.filephotolist
															.get(DataMessage_User.filephotolist
																	.size() - 1)
															.getPhotoID() + 1,
													path);
										}
										mPhotoItem.setPhotoPath2(path);
										DataMessage_User.filephotolist
												.add(mPhotoItem);
									}
								}
								// The album may add only up to nine items in total: with 4 already
								// held, 5 more can be picked.
								DataMessage_User.max_select_count = 9
										- mCurrentPhotoFile1.size();
								Intent intent = new Intent(
										NoteShar2Activity.this,
										PhotoAlbumFileActivity.class);
								intent.putExtra("only", false);
								startActivity(intent);
							} else {
								School_2.showalertdilog(
										context,
										getString(R.string.warning),
										getString(R.string.mobilenotespace),
										getString(R.string.dok));
							}
							break;
						}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.back),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	public void gotoImage(final File mCurrentPhotoFile) {
		// Opens the file in an image viewer only if it exists, and does nothing otherwise.
		if (mCurrentPhotoFile.exists()) {
			Uri url = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(url, "image/*");
			startActivity(intent);
		}
	}

	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern has no separator between the day and the hour, so the name is the date and
		// time run together, followed by ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Asks the camera app to write the full image to this file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void ShowPopSelecteClass() {
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, School_2.ClassNameItem);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectclass));

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// The chosen position is stored directly in ClassID, and postConnext maps it to a class
		// ID; cancelling keeps the previous choice.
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

	public void clickshar(View v) {
		// The editable text is converted by ParseMsgUtil before being stored in text, which
		// postConnext sends.
		text = ParseMsgUtil.convertToMsg(editText.getEditableText(), context);
		postConnext();
	}

	private boolean setFileExeist() {
		long filesize = 0;

		// Unless there is exactly one item, sums the lengths from getPhotoPath2 of all items and
		// fails above 3 MiB (3,145,728 bytes); an empty list sums to 0 and passes. A single item
		// is checked through getPhotoPath instead.
		if (mCurrentPhotoFile1.size() != 1) {
			for (int i = 0; i < mCurrentPhotoFile1.size(); i++) {
				File file = new File(mCurrentPhotoFile1.get(i).getPhotoPath2());
				filesize += file.length();
			}

			if (filesize > 1024 * 1024 * 3) {
				return false;
			}
		} else {
			File file = new File(mCurrentPhotoFile1.get(0).getPhotoPath());
			if (file.length() > 1024 * 1024 * 3) {
				return false;
			}
		}

		return true;
	}

	public void postConnext() {
		if (!isConntext) {
			isConntext = true;
			// Posts only when the shared mode flag is not negative; the result comes back through
			// the handler, where code 1 finishes the screen.
			if (DataMessage_User.tyel >= 0) {
				dialog = ProgressDialog.show(context,
						getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				School_2.CreatClassID = ClassID - 1;
				// The payload fields in order are user ID, converted text, message ID, type, class
				// ID and mode. Example: ClassID 2 sends ClassIDItem[2] with mode "2" and passes 1
				// as the class index.
				String[] datas = new String[6];
				datas[0] = School_2.MRID;
				datas[1] = text;
				datas[2] = MessageID;
				datas[3] = MessageType + "";
				if (ClassID < 1) {
					datas[4] = "";
					datas[5] = "1";
				} else {
					datas[4] = School_2.ClassIDItem[ClassID];
					datas[5] = "2";
				}
				API_Message = new API_UpCreateAgainMessage(handler, context,
						datas, ltitle.getText().toString(), linke.getText().toString(), ClassID - 1);
				API_Message.start();
			}
			isConntext = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session here and ends it in onStop, so the two calls pair with the
		// activity being visible.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drops the references to both API threads before the camera or album screen opens, so old
	 * requests are no longer tracked.
	 */
	public void removeThread() {
		if (API_GetNotClass_2 != null && API_GetNotClass_2.isAlive()) {
			API_GetNotClass.interrupted();
		}
		API_GetNotClass_2 = null;
		if (API_Message != null && API_Message.isAlive()) {
			API_UpCreateAgainMessage.interrupted();
		}
		API_Message = null;
		System.gc();
	}

}
