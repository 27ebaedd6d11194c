/*
 * Android screen for editing the signed-in user's profile: it fills text fields, a gender choice,
 * a birthday and a portrait from fields on the School application object, and writes them back
 * only after a save succeeds. A new portrait comes from the camera screen or the album screen,
 * goes through a crop step, then is compressed and scaled on worker threads. Those threads and
 * API_GetPProfile report back through one Handler keyed on the "msg" bundle int. The picked image
 * file is shared through the static mCurrentImageFile and DataMessage_User fields, so crop, result
 * handling, saving and leaving must happen in that order.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.FileSDCard;
import com.brivevik.school.haifu.widget.Lunar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PProfileActivity extends Activity {
	/*
	 * Constants used                                                 必要的常量定义
	 */
	private static final int CAMERA_WITH_DATA = 3023;  //标识控制两个界面流向           Used as command in the program
	/**
	 * Request code sent with the crop intent from doCropPhoto; its result compresses and scales
	 * the file that getCropImageIntent created.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021; //标识控制两个界面流向        Used as commands in the program
	/**
	 * Request code whose result is read as a content Uri and streamed into mCurrentImageFile, so
	 * getCropImageIntent must already have set that file.
	 */
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025; // 标识控制两个界面流向     Used as commands in the program
	/**
	 * Static holder for the current portrait file: getCropImageIntent creates it empty and the
	 * camera branches point it at the camera's output. doneClick Base64-encodes it, and gotoBack
	 * or a cancelled empty result deletes it.
	 */
	private static File mCurrentImageFile;
	private static final File PHOTO_DIR = new File(Environment  //图片存放路径           Store the photo
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Name from the last getPhotoFileName call, used for the crop output file.
	 */
	static String tpname;
	
	/**
	 * Crop aspect ratio put into the crop intent; equal values ask for a square crop.
	 */
	static int aspectX = 100, aspectY = 100;
	
	/*
	 * Views used                                                     控件的定义
	 */
	API_GetPProfile API_GetPProfile;
	/**
	 * Progress dialog shown while a worker thread or the save call runs; every handler case
	 * dismisses it if it is showing.
	 */
	Dialog dialog;
	Intent intent;
	Context context;
	School School;

	private TextView birthDayText;                              //生日显示文本框       The text box used to display birthday
	private TextView idText;                                    //ID显示文本框         The text box used to display ID
	private EditText nameText, brief, email, url, mobile, location;//资料编辑框      The text boxes used to edit the profile
	private RadioGroup genderGroup;                                  //性别      The group to choose gender      
	private ImageView portraitImage;                                 //个人图像显示框         The ImageView used to detect person's portrait      
	
	/**
	 * Values last sent by doneClick, by index: 0 id, 1 Base64 photo, 2 name, 3 birthday, 4
	 * constant "0", 5 sex, 6 mobile, 7 brief, 8 url, 9 location, 10 email; handler case 1 copies
	 * 2–10 (except 4) back into School.
	 */
	String[] data;
	/*
	 * Variables used                                                必要变量的定义
	 */
	private Bitmap portraitBitmap = null;                        //个人图像的Bitmap       Bitmap of the portrait

	/*
	 * Strings used                                                   字符串的定义
	 */
	String[] choices = { "相机拍照", "手机相册" };                     //选择头像的渠道       Two kinds of ways used to choose photos
	/**
	 * School.MPhoto captured in onCreate and written back in gotoBack.
	 */
	private String photoname = "";
	/*
	 * used to get messages from other parts                                消息反馈
	 */
	private Handler handler = new Handler() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so results from background threads are applied to the views
			// and to School here.
			Bundle b;
			b = msg.getData();
			switch (b.getInt("msg")) {                                             //接收到消息后对界面的更新操作       Get Info from msg and then update the UI.
			// Save succeeded: copy the submitted values into School so other screens see them,
			// promote the pending portrait, and write it to storage off the main thread.
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.MName = data[2];
				School.MBirthday = data[3];
				School.MGender = data[5];
				School.MMobile = data[6];
				School.MBrief = data[7];
				School.MUrl = data[8];
				School.MLocation = data[9];
				School.MEmail = data[10];
				
				School.showToast(context, getString(R.string.succseed));
				if (School.MTempBitmap != null) {
					School.MPhotoBitmap = School.MTempBitmap;
					School.MTempBitmap = null;
					new SaveBitmap().start();
				}
				// Set only by the "save then leave" choice in BackDialog, so a plain save stays on
				// this screen.
				if (isback) {
					isback = false;
					gotoBack();
				}
				break;
			// A worker thread finished preparing the 100x100 preview in School.MTempBitmap; it is
			// shown here because views may only be touched on this thread.
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				portraitImage.setImageBitmap(School.MTempBitmap);
				break;
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showToast(context, getString(R.string.plscnint));
				break;
			case 100:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),
						getString(R.string.cnerror), getString(R.string.dok));
				break;
			// Like case 100, but the message text comes from School.tpstrmsg.
			case 101:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				School.showalertdilog(context, getString(R.string.warning),
						School.tpstrmsg, getString(R.string.dok));
				break;
			}
		}
	};
	/**
	 * Tells handler case 1 to leave the screen after a successful save.
	 */
	private boolean isback=false;
	AlertDialog.Builder builder;
	LayoutInflater inflater;
	/**
	 * Source photo picked from the album in onResume; gotoBack deletes it.
	 */
	File mCurrentPhotoFile = null;

	/*
	 * (non-Javadoc)
	 * Create a new activity with the form
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		choices[0] = getString(R.string.fcamera);
		choices[1] = getString(R.string.fgallary);
		// The cast requires School to be the application's Application class; a different class
		// would throw ClassCastException here.
		School = (School) getApplicationContext();
		photoname = School.MPhoto;
		System.out.println("photoname="+photoname);
		// getCropImageIntent creates files in this directory, so it has to exist first.
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
		setContentView(R.layout.p_porfile);
		initView();
	}

	
	public void initView() {
		TextView title = (TextView) findViewById(R.id.pprofile_TextView_title);
		title.setText(getString(R.string.setting0));
		
		birthDayText = (TextView) findViewById(R.id.pprofile_TextView_birth);
		idText = (TextView) findViewById(R.id.pprofile_TextView_id);

		nameText = (EditText) findViewById(R.id.pprofile_EditText_name);//名字编辑框       A editable text view inside displays name
		portraitImage = (ImageView) findViewById(R.id.portraitImage);//图像选择框        A image box inside 

		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);//性别选择框            A gender choose box inside
		mobile = (EditText) findViewById(R.id.pprofile_EditText_mobile);//编辑手机号 ...
		brief = (EditText) findViewById(R.id.pprofile_EditText_brief);
		url = (EditText) findViewById(R.id.pprofile_EditText_url);
		location = (EditText) findViewById(R.id.pprofile_EditText_location);
		email = (EditText) findViewById(R.id.pprofile_EditText_email);
		idText.setText(School.UID);                                       //获取UID，显示界面上
		birthDayText.setText(School.MBirthday);
		nameText.setText(School.MName);
		// Clear any portrait left over from an earlier visit; doneClick sends photo bytes only
		// when this is non-null.
		School.MTempBitmap = null;

		if (School.MPhotoBitmap != null) {
			portraitImage.setImageBitmap(School.MPhotoBitmap);
		} else {
			portraitBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_th);
		}
		
		// "0" selects radio0 and any other value selects radio1; MGender must not be null.
		if (School.MGender.equals("0")) {
			genderGroup.check(R.id.radio0);
		} else {
			genderGroup.check(R.id.radio1);
		}
		mobile.setText(School.MMobile);
		brief.setText(School.MBrief);
		url.setText(School.MUrl);
		location.setText(School.MLocation);
		email.setText(School.MEmail);
		//将生日转换成阴历显示，并可复制
		this.findViewById(R.id.pprofile_TextView_nongli).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Parses the birthday shown on screen, converts it with Lunar, and offers
						// the result for copying as the Gregorian year, "年", then the lunar text.
						// If parsing fails, the error is only logged and no dialog appears.
						SimpleDateFormat simple = new SimpleDateFormat(
								"yy-MM-dd");
						Date fromDate = new Date();
						System.out.println("School.MBirthday="+School.MBirthday);
						try {
							fromDate = simple.parse(birthDayText.getText()
									.toString());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(fromDate);
							Lunar lunar = new Lunar(calendar);
							doCopyAction(calendar.get(Calendar.YEAR) + "年"
									+ lunar.toString());

						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	public void doneClick(View v) {
		// Collects the form, validates mobile and email, and if both pass starts API_GetPProfile
		// with the data array; the outcome comes back through handler.
		String id = School.MRID;
		String name = nameText.getText().toString();
		String birth = birthDayText.getText().toString();
		String sex;
		if (genderGroup.getCheckedRadioButtonId() == R.id.radio0) {
			sex = "0";
		} else {
			sex = "1";
		}

		// Photo bytes are sent only when a new portrait was picked in this visit; otherwise index
		// 1 stays empty.
		String byteString = "";
		if (School.MTempBitmap != null)
			byteString = new String(B64.encode(B64.getFileToByte(mCurrentImageFile)));

		String moblieString = mobile.getText().toString().trim();
		String urlString = url.getText().toString();
		String locationString = location.getText().toString();
		String briefString = brief.getText().toString();
		String emailString = email.getText().toString().trim();
		// Empty mobile and email are allowed. A mobile with 1 to 10 characters is rejected, for
		// example "1380013" with 7, while 11 or more pass.
		if (moblieString.length() > 0 && moblieString.length() < 11) {
			School.showalertdilog(context, getString(R.string.warning), getString(R.string.entercphone),
					getString(R.string.dok));
		} else if (emailString.length() > 0 && !School.isEmail(emailString)) {
			School.showalertdilog(context, getString(R.string.warning), getString(R.string.entercemail),
					getString(R.string.dok));
		} else {
			data = new String[] { id, byteString, name, birth, "0",sex,moblieString,briefString,urlString,locationString,emailString };
			// Not cancelable, so the user waits until a handler case dismisses it.
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetPProfile = new API_GetPProfile(handler, context, data);
			API_GetPProfile.start();
		}
	}

	/**
	 * clicking the modify button will trigger the select date dialog.
	 * 
	 * @param v
	 *            the modify button.
	 */
	public void birthDayClick(View v) {
		showDialog(0);
	}

	/**
	 * clicking the portraitImage imageview will trigger selectprofile dialog.
	 * 
	 * @param v
	 *            the imageview.
	 */
	public void chooseImage(View v) {
			// Opens the dialog for choosing camera or album.
			doPickPhotoAction();
	}

	/**
	 * clicking the back button will ask whether to save before leaving.
	 * 
	 * @param v
	 *            the back button.
	 */
	public void clickback(View v) {
		BackDialog();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackDialog();
			break;

		}
		// Returning true for Back consumes the key, so the activity does not finish by default and
		// BackDialog decides; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * Deletes the temporary source and crop files, restores School.MPhoto, and replaces this
	 * screen with SettingsActivity.
	 */
	protected void gotoBack(){
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.delete();
			mCurrentPhotoFile = null;
		}
		if (mCurrentImageFile != null && mCurrentImageFile.exists()) {
			mCurrentImageFile.delete();
			mCurrentImageFile = null;
		}
		School.MPhoto=photoname;
		intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
	}

	protected void BackDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));
		// The negative button (backyes) saves first and leaves only after handler case 1 sees
		// isback; the positive button (backno) leaves without saving.
		builder.setNegativeButton(getString(R.string.backyes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface mdialog, int which) {
						// 保存后返回
						isback=true;
						doneClick(null);
					}

				});
		builder.setPositiveButton(getString(R.string.backno), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBack();
					}

				});
		builder.create().show();

	}

	// 选择图片的途径的对话框
	private void doPickPhotoAction() {
		// Wrap our context to inflate list items using correct theme
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);// 需应用的样式主题
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectface));//选择头像
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = null;

						// Choice 0 is the camera and choice 1 is the album; both require
						// School.displayBriefMemory(context, 5 * 1024) to return true before
						// opening anything.
						switch (which) {//选择相机拍照还是从手机相册中获得
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								if (School.displayBriefMemory(context, 5 * 1024)) {
									// These DataMessage_User fields are shared with CameraPreview;
									// isgotoCamera is read back in onActivityResult to choose how
									// the result is handled.
									DataMessage_User.isgotoCamera = 0;
									DataMessage_User.aspectX = 1;
									DataMessage_User.aspectY = 1;
									intent = new Intent(PProfileActivity.this,
													CameraPreview.class);//跳转到相机的相应界面
									startActivityForResult(intent,
											CAMERA_WITH_DATA);
								} else {
									School.showalertdilog(
											context,
											getString(R.string.warning),
											getString(R.string.mobilenotespace),
											getString(R.string.dok));
								}

							} else {
								Toast.makeText(
										PProfileActivity.this,
										getString(R.string.nocamera),
										Toast.LENGTH_LONG).show();
								// Without mounted external storage the camera is never started.
								return;
							}

							break;
						case 1:
							if (School.displayBriefMemory(context, 5 * 1024)) {
								// The album screen is started without a result code; the chosen
								// file comes back through DataMessage_User.filephotolist, which
								// onResume reads.
								DataMessage_User.max_select_count = 1;
								intent = new Intent(PProfileActivity.this,
						PhotoAlbumFileActivity.class);
								intent.putExtra("only", true);
				startActivity(intent);

							} else {
								School.showalertdilog(context,
										getString(R.string.warning),
										getString(R.string.mobilenotespace),
										getString(R.string.dok));
							}

							break;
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

	/**
	 * Builds a ".jpg" name from a "yyyy-MM-ddHHmmss" timestamp, with date and time digits run
	 * together; two calls in the same second give the same name.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		return dateFormat.format(date) + ".jpg";//以当前时间生成文件名

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up an album selection when the album screen returns: it takes the first entry,
		// then clears the list and count so a later resume does not crop it again.
		if (DataMessage_User.filephotolist.size() > 0) {
			mCurrentPhotoFile = new File(
					DataMessage_User.filephotolist.get(0).getPhotoPath2());
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count = 0;
			doCropPhoto(mCurrentPhotoFile);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop leaves the empty file created by getCropImageIntent, and a zero-length
		// file is deleted here.
		if (resultCode != RESULT_OK) {
			if (mCurrentImageFile != null) {
				if (mCurrentImageFile.length() <= 0) {// 大小为0，删除此文件
					mCurrentImageFile.delete();
				}
			}

		} else {
			switch (requestCode) {

			case CAMERA_WITH_DATA:
				// The camera flow uses isgotoCamera: 2 and 3 have a finished image, and 1 has a
				// raw photo that still needs cutting. Each branch resets it to 0 first.
				switch (DataMessage_User.isgotoCamera) {
				case 2:
					DataMessage_User.isgotoCamera = 0;
					if (DataMessage_User.mCurrentPhotoFile1 != null) {
						File f1 = new File(DataMessage_User.mCurrentPhotoFile1);
						if (!f1.exists()) {
							DataMessage_User.mCurrentPhotoFile1 = null;
						} else if (f1.length() == 0) {
							f1.delete();
							DataMessage_User.mCurrentPhotoFile1 = null;
						} else {
							dialog = ProgressDialog
									.show(context,
											getString(R.string.loading),
											getString(R.string.wait));
							dialog.setCancelable(false);
							// Compression, decoding and scaling run off the main thread.
							// mCurrentImageFile is repointed at the camera file, so doneClick
							// uploads it and gotoBack deletes it. Message 5 then shows the
							// preview.
							new Thread() {
								@Override
								public void run() {
									if (mCurrentImageFile != null)
										if (mCurrentImageFile.exists()) {
											mCurrentImageFile.delete();
										}
									mCurrentImageFile = new File(
											DataMessage_User.mCurrentPhotoFile1);
									FileSDCard fs = new FileSDCard(context,
											mCurrentImageFile.getPath());
									// Passes 640 to FileSDCard.compressFile; the file is then
									// decoded and scaled to 100x100 for the preview.
									fs.compressFile(mCurrentImageFile.getPath(), 640);
									School.MTempBitmap = BitmapFactory.decodeFile(mCurrentImageFile.getPath());
									School.MTempBitmap = Bitmap
									.createScaledBitmap(School.MTempBitmap, 100, 100,
									true);
									Message msg = new Message();
									Bundle b = new Bundle();// 存放数据
									b.putInt("msg", 5);
									msg.setData(b);
									handler.sendMessage(msg);
									DataMessage_User.mCurrentPhotoFile1 = null;
									DataMessage_User.mCurrentPhotoFile = null;
								}
							}.start();
						}
					}
					break;
				case 1:
					DataMessage_User.isgotoCamera = 0;

					if (DataMessage_User.mCurrentPhotoFile != null) {
						File f = new File(DataMessage_User.mCurrentPhotoFile);
						if (!f.exists()) {
							DataMessage_User.mCurrentPhotoFile = null;
						} else if (f.length() == 0) {
							f.delete();
							DataMessage_User.mCurrentPhotoFile = null;
						} else {
							// Sends the raw photo to MyCutPhotoActivity under the same request
							// code, so its result comes back here and is handled again according
							// to isgotoCamera.
							Intent intent = new Intent(this,
									MyCutPhotoActivity.class);
							startActivityForResult(intent, CAMERA_WITH_DATA);
						}

					}
					break;
				// Unlike cases 1 and 2, this branch does not check that mCurrentPhotoFile exists
				// or is non-empty before using it.
				case 3:
					DataMessage_User.isgotoCamera = 0;
					dialog = ProgressDialog.show(context,getString(R.string.loading), getString(R.string.wait));
					dialog.setCancelable(false);
					new Thread() {
						@Override
						public void run() {
							if (mCurrentImageFile != null)
								if (mCurrentImageFile.exists()) {
									mCurrentImageFile.delete();
								}
							mCurrentImageFile = new File(
									DataMessage_User.mCurrentPhotoFile);
							FileSDCard fs = new FileSDCard(context,
									mCurrentImageFile.getPath());
							fs.compressFile(mCurrentImageFile.getPath(), 640);
							School.MTempBitmap = BitmapFactory
									.decodeFile(mCurrentImageFile
											.getPath());
							School.MTempBitmap = Bitmap
									.createScaledBitmap(
											School.MTempBitmap,
											100,
											100, true);
							Message msg = new Message();
							Bundle b = new Bundle();// 存放数据
							b.putInt("msg", 5);
							msg.setData(b);
							handler.sendMessage(msg);

							DataMessage_User.mCurrentPhotoFile = null;
							DataMessage_User.mCurrentPhotoFile1 = null;
						}
					}.start();

					break;
				}
				break;

			case PHOTO_PICKED_WITH_DATA1:// 如果是直接从相册获取
				dialog = ProgressDialog.show(context,getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						// The result intent is read on this thread; its Uri is streamed and
						// compressed into mCurrentImageFile.
						System.out.println("data="+data.getDataString());
						Uri uri = data.getData();
						FileSDCard fs = new FileSDCard(context,mCurrentImageFile.getPath());
						fs.compressStream(uri, mCurrentImageFile.getPath(),
								640);
						School.MTempBitmap = BitmapFactory.decodeFile(mCurrentImageFile.getPath());
						School.MTempBitmap = Bitmap.createScaledBitmap(School.MTempBitmap,100, 100,
										true);
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putInt("msg", 5);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}.start();

				break;
			case PHOTO_PICKED_WITH_DATA:
				dialog = ProgressDialog.show(context,getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						// The crop wrote its output into mCurrentImageFile because of the "output"
						// extra, so the file is compressed in place before scaling.
						FileSDCard fs = new FileSDCard(context,mCurrentImageFile.getPath());
						fs.compressFile(mCurrentImageFile.getPath(), 640);
						School.MTempBitmap = BitmapFactory.decodeFile(mCurrentImageFile.getPath());
						School.MTempBitmap = Bitmap.createScaledBitmap(School.MTempBitmap, 100, 100,
								true);
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putInt("msg", 5);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}.start();

				break;
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {

			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));

			// If no activity handles the crop action, the exception is caught and a toast is shown
			// instead.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);//选择图片实现页面跳转
			
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.pickernotfound),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Besides building the intent, it creates a new empty file in PHOTO_DIR and makes it
	 * mCurrentImageFile. With "return-data" false, the crop result is the written file, not a
	 * bitmap in the result intent.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		tpname = getPhotoFileName();
		mCurrentImageFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Uri mTempImageUri = Uri.fromFile(mCurrentImageFile);
		 Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("output", mTempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		return intent;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String[] times;
		// Expects the birthday as "yyyy-MM-dd" split into three parts; empty text falls back to
		// today. The month is reduced by one because DatePicker months start at zero.
		if (birthDayText.getText().toString() == null
				|| birthDayText.getText().toString().equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			times = sdf.format(new Date()).split("-");
		} else {
			times = birthDayText.getText().toString().split("-");
		}

		Dialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String monthstr, datestr;
						// Zero-pads month and day: monthOfYear 4 and dayOfMonth 3 become "05" and
						// "03".
						if (monthOfYear + 1 >= 10) {
							monthstr = "" + (monthOfYear + 1);
						} else {
							monthstr = "0" + (monthOfYear + 1);
						}

						if (dayOfMonth >= 10) {
							datestr = "" + dayOfMonth;
						} else {
							datestr = "0" + dayOfMonth;
						}
						birthDayText.setText(year + "-" + monthstr + "-"
								+ datestr);
					}
				}, Integer.valueOf(times[0]), Integer.valueOf(times[1]) - 1,
				Integer.valueOf(times[2]));
		return dateDialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session with DataMessage_User.FlurryKey; onStop ends it, so the
		// calls stay paired over the visible lifetime.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the session in the onStop method of the Activity class.
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Shows the text in a dialog whose copy button puts it on the clipboard; cancel only closes
	 * the dialog.
	 */
	public void doCopyAction(final String text){
		AlertDialog.Builder buildercopy=new AlertDialog.Builder(context);
		buildercopy.setMessage(text);
		buildercopy.setPositiveButton(getString(R.string.copy), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface mdialog, int which) {
				ClipboardManager cmb = (ClipboardManager) PProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(text); 
			}
		});
		buildercopy.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		buildercopy.create().show();
	}
	/**
	 * Writes School.MPhotoBitmap to a file named "photo" under School.imagepath plus
	 * School.imagepage, replacing any older file; handler case 1 starts it after promoting the new
	 * portrait.
	 */
	class SaveBitmap extends Thread {

		public SaveBitmap() {
		}

		@Override
		public void run() {
			String picPath = School.imagepath + School.imagepage;
			File f = new File(picPath, "photo");
			if (f.exists())
			{
				f.delete();
			}
			try {
				
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// PNG is lossless, so the quality value 100 has no effect.
			School.MPhotoBitmap
					.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
