/*
 * Activity that lets a student edit their profile and submit it. On creation, initView copies the
 * profile held in the School application object into the form; doneClick collects the fields and
 * starts an API_GetFInfoStu worker, which reports back through handler. A portrait comes from the
 * camera screens or the album, goes through cropping and compression on background threads into
 * mCurrentImageFile, and is previewed as a 100x100 bitmap kept in School.MTempBitmap. Most state
 * is shared across activities: School's profile fields, the static DataMessage_User fields that
 * route camera and album results back here, and the static mCurrentImageFile.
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
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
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

public class SProfileActivity extends Activity {
	Context context;
	School School;

	AlertDialog.Builder builder;
	// 生日
	private TextView birthDayText;
	private EditText nameText;
	private RadioGroup genderGroup;
	private ImageView portraitImage;
	
	private EditText  stuNo; //学号
	private EditText  className; //班级
	private EditText  stuAchieve; //获得的奖项
	private EditText  stuInterest; //感兴趣的科目（可多选）
	private EditText  stuBrief; //自我介绍
	private TextView idText;

	/**
	 * Worker created anew on each submit in doneClick; its outcome reaches handler as message code
	 * 1, 99 or 100.
	 */
	API_GetFInfoStu API_GetFInfoStu;
	/**
	 * The nine submitted values, kept in this field so handler case 1 can copy them into School
	 * after success; their order is fixed by doneClick.
	 */
	private String[] data;
	Dialog dialog;
	LayoutInflater inflater;
	String Id = "";

	/**
	 * Passed as the crop intent's aspect extras; equal values request a square crop.
	 */
	static int aspectX = 100;
	static int aspectY = 100;
	// 请求码
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Folder on external storage where getCropImageIntent creates the crop output file; onCreate
	 * creates it if absent.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/DCIM/Kuailexueyuan01");

	/**
	 * Static because the static getCropImageIntent sets it; the worker threads, doneClick (which
	 * Base64-encodes it) and gotoBack (which deletes it) all use the same file.
	 */
	private static File mCurrentImageFile;
	/**
	 * Request code whose result carries a content Uri in the Intent rather than a file path.
	 */
	private final static int PHOTO_PICKED_WITH_DATA1 = 3025;

	/**
	 * Default labels, replaced by localized resource strings in onCreate before doPickPhotoAction
	 * shows them.
	 */
	String[] choices = new String[] { "相机拍照", "手机相册" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		choices[0] = getString(R.string.fcamera);
		choices[1] = getString(R.string.fgallary);
		// The application object holds the profile fields that this screen reads in initView and
		// writes back in handler case 1.
		School = (School) getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		inflater = LayoutInflater.from(context);
		School = (School) getApplicationContext();
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		// The layout must be set before initView, because findViewById returns views only from the
		// current content view.
		setContentView(R.layout.account_info);
		initView();
	}

	public void initView() {

		birthDayText = (TextView) findViewById(R.id.birthDayText);
		nameText = (EditText) findViewById(R.id.nameText);
		portraitImage = (ImageView) findViewById(R.id.portraitImage);

		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		birthDayText.setText(School.SBirthday);
		nameText.setText(School.SNAME);
		// Clearing the pending portrait means a bitmap left over from an earlier visit is not
		// treated as new, since doneClick uploads a photo only when MTempBitmap is non-null.
		School.MTempBitmap = null;
		if (School.SPhotoBitmap != null) {
			portraitImage.setImageBitmap(School.SPhotoBitmap);
		}
		// "0" selects radio0 and any other value selects radio1, so SGender must not be null here.
		if (School.SGender.equals("0")) {
			genderGroup.check(R.id.radio0);
		} else {
			genderGroup.check(R.id.radio1);
		}
		
		stuNo = (EditText) findViewById(R.id.noText);
		className = (EditText) findViewById(R.id.classText);
		stuAchieve = (EditText) findViewById(R.id.achieveText);
		stuInterest = (EditText) findViewById(R.id.interstText);
		stuBrief = (EditText) findViewById(R.id.briefText);
		stuNo.setText(School.SNo);
		className.setText(School.SClassName);
		stuAchieve.setText(School.SAchiev);
		stuInterest.setText(School.SInst);
		stuBrief.setText(School.SBrief);

		Id = School.SID;
		findViewById(R.id.birthDayText_nongli).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						// The birthday text comes from the date picker as "yyyy-MM-dd". With the
						// "yy" pattern, a year of more than two digits is parsed literally, so
						// "2005-03-07" gives the year 2005.
						SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd");					
						Date date = new Date();
						System.out.println("School.SBrief="+School.SBrief);
						try {
							// Empty or malformed text throws ParseException, which is only
							// printed, so no dialog appears.
							Date enddate = simple.parse(birthDayText.getText().toString());
							Calendar cal2 = Calendar.getInstance();
							cal2.setTime(enddate);
							Lunar lundate = new Lunar(cal2);
							// The message is the Gregorian year, then "年", then the lunar date
							// text from Lunar built on the same Calendar.
							doCopyAction(""+cal2.get(Calendar.YEAR)+"年"+lundate.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}						
						}
				});

	}

	/**
	 * Shows the text in a dialog whose positive button replaces the clipboard contents with it;
	 * the negative button only closes the dialog.
	 */
	public void doCopyAction(final String text) {
		AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
		buildercopy.setMessage(text);

		buildercopy.setPositiveButton(getString(R.string.copy),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mdialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(text);
					}
				});
		buildercopy.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialogcopy = buildercopy.create();
		dialogcopy.show();
	}

	/**
	 * v is not read, which lets BackDialog call this with null.
	 */
	public void doneClick(View v) {
		String name = nameText.getText().toString();
		String birth = birthDayText.getText().toString();
		String sex = null;
		if (genderGroup.getCheckedRadioButtonId() == R.id.radio0) {
			sex = "0";
		} else {
			sex = "1";
		}
		String byteString = "";
		// A new portrait is sent only when one is pending; the Base64 text comes from the
		// compressed file, not from the 100x100 preview bitmap. Otherwise the photo field is the
		// empty string.
		if (School.MTempBitmap != null) {
			byteString = new String(B64.encode(B64
					.getFileToByte(mCurrentImageFile)));
		}
		String no = stuNo.getText().toString();
		String cName = className.getText().toString();
		String brief = stuBrief.getText().toString();
		String interst = stuInterest.getText().toString();
		String achieve = stuAchieve.getText().toString();
		// An empty name shows a warning and sends nothing, so isback stays set if this call came
		// from the back dialog.
		if (name.equals("")) {
			School.showalertdilog(context, getString(R.string.warning),
					getString(R.string.subjecttitlehint)
							+ getString(R.string.name), getString(R.string.dok));
		} else {
			data = new String[] { name, birth, sex, byteString,no,cName,brief,interst,achieve };
			// The progress dialog cannot be cancelled, so it stays until a handler case dismisses
			// it.
			dialog = ProgressDialog.show(context, getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetFInfoStu = new API_GetFInfoStu(handler, context, data);
			API_GetFInfoStu.start();
		}
	}
	
	
	public void birthDayClick(View v) {
		// Activity.showDialog caches the dialog by id, so onCreateDialog runs only on the first
		// call and later calls reuse that picker.
		showDialog(0);
	}

	public void chooseImage(View v) {
		doPickPhotoAction();
	}

	public void clickback(View v) {
		BackDialog();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackDialog();
			break;
		}
		// Back is always consumed, returning true so the activity does not finish on its own;
		// BackDialog decides whether to leave. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes the temporary photo files before returning to MainMenuActivity, then finishes this
	 * activity.
	 */
	protected void gotoBack() {
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.delete();
			mCurrentPhotoFile = null;
		}
		if (mCurrentImageFile != null && mCurrentImageFile.exists()) {
			mCurrentImageFile.delete();
			mCurrentImageFile = null;
		}
		intent = new Intent(SProfileActivity.this, MainMenuActivity.class);
		startActivity(intent);
		this.finish();
	}

	protected void BackDialog() {
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));
		builder.setNegativeButton(getString(R.string.backyes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface mdialog, int which) {
						// Marks that handler case 1 should leave the screen once the save
						// succeeds; if the save fails, the user stays here.
						isback = true;
						doneClick(null);
					}
				});
		builder.setPositiveButton(getString(R.string.backno),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This button leaves without submitting, discarding any edits and any
						// pending portrait.
						gotoBack();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Set only by the back dialog's save button and read only in handler case 1.
	 */
	boolean isback = false;
	
	private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

		builder.setTitle(getString(R.string.selectface));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								// If the School check with 5120 fails, an alert is shown and no
								// camera screen starts.
								if (!School.displayBriefMemory(context, 5120)) {
									School.showalertdilog(
											context,
											getString(R.string.warning),
											getString(R.string.mobilenotespace),
											getString(R.string.dok));
									return;
								}
								// Resets the static routing value that onActivityResult reads for
								// CAMERA_WITH_DATA results, and asks for a 1:1 aspect.
								DataMessage_User.isgotoCamera = 0;
								DataMessage_User.aspectX = 1;
								DataMessage_User.aspectY = 1;
								Intent intent = new Intent(
										SProfileActivity.this,
										CameraPreview.class);
								startActivityForResult(intent, CAMERA_WITH_DATA);
							} else {
								Toast.makeText(SProfileActivity.this,
										getString(R.string.nocamera),
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							if (!School.displayBriefMemory(context, 5120)) {
								School.showalertdilog(context,
										getString(R.string.warning),
										getString(R.string.mobilenotespace),
										getString(R.string.dok));
								return;
							}
							// The album is started without a result request; its single selection
							// is picked up in onResume through DataMessage_User.filephotolist.
							DataMessage_User.max_select_count = 1;
							Intent intent = new Intent(SProfileActivity.this,
									PhotoAlbumFileActivity.class);
							intent.putExtra("only", true);
							startActivity(intent);
							break;
						}
					}
				});
		builder.setNegativeButton(getString(R.string.back),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	File mCurrentPhotoFile = null;

	/**
	 * Builds a name from the current time down to the second plus ".jpg", so two calls within the
	 * same second produce the same name.
	 */
	private static String getPhotoFileName() {
		// 设定文件名
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");

		return dateFormat.format(date) + ".jpg";
	}

	Intent intent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// getCropImageIntent creates an empty output file before cropping; if the crop is
			// cancelled, that empty file is removed.
			if (mCurrentImageFile != null && mCurrentImageFile.length() <= 0) {
				mCurrentImageFile.delete();
			}
			return;
		}

		switch (requestCode) {

		case CAMERA_WITH_DATA:
			// The path taken depends on the value left in DataMessage_User.isgotoCamera; each
			// branch resets it to 0 so a later result is not routed the same way.
			switch (DataMessage_User.isgotoCamera) {
			case 1:
				DataMessage_User.isgotoCamera = 0;
				// A non-empty raw photo is sent to MyCutPhotoActivity under the same request code,
				// so its result returns to this switch. An empty or missing file clears the stored
				// path instead.
				if (DataMessage_User.mCurrentPhotoFile != null) {
					File file2 = new File(DataMessage_User.mCurrentPhotoFile);
					if (file2.exists()) {
						if (file2.length() == 0) {
							file2.delete();
							DataMessage_User.mCurrentPhotoFile = null;
						} else {
							Intent intent = new Intent(this,
									MyCutPhotoActivity.class);
							startActivityForResult(intent, CAMERA_WITH_DATA);
						}
					} else {
						DataMessage_User.mCurrentPhotoFile = null;
					}
				}
				break;
			case 2:
				DataMessage_User.isgotoCamera = 0;
				if (DataMessage_User.mCurrentPhotoFile1 != null) {
					File file2 = new File(DataMessage_User.mCurrentPhotoFile1);
					if (file2.exists()) {
						if (file2.length() == 0) {
							file2.delete();
							DataMessage_User.mCurrentPhotoFile1 = null;
						} else {
							dialog = ProgressDialog.show(context,
									getString(R.string.loading),
									getString(R.string.wait));
							dialog.setCancelable(false);
							// Compression and decoding run off the main thread. The view is then
							// updated through handler message 5, because the thread cannot touch
							// views.
							new Thread() {
								public void run() {
									if (mCurrentImageFile != null
											&& mCurrentImageFile.exists()) {
										mCurrentImageFile.delete();
									}
									mCurrentImageFile = new File(
											DataMessage_User.mCurrentPhotoFile1);
									FileSDCard fileSDCard = new FileSDCard(
											context, mCurrentImageFile
													.getPath());
									// FileSDCard compresses the file in place with the value 640.
									// The decoded result is then scaled to exactly 100x100 for the
									// preview, whatever the source aspect.
									fileSDCard.compressFile(mCurrentImageFile
											.getPath(), 640);
									School.MTempBitmap = BitmapFactory
											.decodeFile(mCurrentImageFile
													.getPath());
									School.MTempBitmap = Bitmap
											.createScaledBitmap(
													School.MTempBitmap, 100,
													100, true);
									Message mess = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("msg", 5);
									mess.setData(bundle);
									handler.sendMessage(mess);
									// Both static paths are cleared once processed, so a later
									// result does not reuse them.
									DataMessage_User.mCurrentPhotoFile1 = null;
									DataMessage_User.mCurrentPhotoFile = null;
								}
							}.start();
						}
					} else {
						DataMessage_User.mCurrentPhotoFile1 = null;
					}
				}
				break;

			// Unlike case 2, this branch processes DataMessage_User.mCurrentPhotoFile and does not
			// check whether the file exists or is empty.
			case 3:
				DataMessage_User.isgotoCamera = 0;
				dialog = ProgressDialog.show(context,
						getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				new Thread() {
					public void run() {
						if (mCurrentImageFile != null
								&& mCurrentImageFile.exists()) {
							mCurrentImageFile.delete();
						}
						mCurrentImageFile = new File(
								DataMessage_User.mCurrentPhotoFile);
						FileSDCard fileSDCard = new FileSDCard(context,
								mCurrentImageFile.getPath());
						fileSDCard.compressFile(mCurrentImageFile.getPath(),
								640);
						School.MTempBitmap = BitmapFactory
								.decodeFile(mCurrentImageFile.getPath());
						School.MTempBitmap = Bitmap.createScaledBitmap(
								School.MTempBitmap, 100, 100, true);
						Message mess = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("msg", 5);
						mess.setData(bundle);
						handler.sendMessage(mess);
						DataMessage_User.mCurrentPhotoFile = null;
						DataMessage_User.mCurrentPhotoFile1 = null;
					}
				}.start();

				break;
			}

			break;
		// The crop activity wrote its output to mCurrentImageFile, given as EXTRA_OUTPUT, so the
		// thread reads that file.
		case PHOTO_PICKED_WITH_DATA:
			dialog = ProgressDialog.show(context, getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			new Thread() {
				public void run() {
					Log.e("", "run size="
							+ mCurrentImageFile.length() / 1024);
					FileSDCard fileSDCard = new FileSDCard(context,
							mCurrentImageFile.getPath());
					fileSDCard.compressFile(mCurrentImageFile.getPath(), 640);
					School.MTempBitmap = BitmapFactory
							.decodeFile(mCurrentImageFile.getPath());
					School.MTempBitmap = Bitmap.createScaledBitmap(
							School.MTempBitmap, 100, 100, true);
					Message mess = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("msg", 5);
					mess.setData(bundle);
					handler.sendMessage(mess);
				}
			}.start();
			break;

		case PHOTO_PICKED_WITH_DATA1:
			dialog = ProgressDialog.show(context, getString(R.string.loading),
					getString(R.string.wait));
			dialog.setCancelable(false);
			new Thread() {
				public void run() {
					System.out.println("data=" + data.getDataString());
					// The image comes from the Intent's Uri and is compressed into
					// mCurrentImageFile's path, so that field must already be set.
					Uri originalUri = data.getData();
					FileSDCard fileSDCard = new FileSDCard(context,
							mCurrentImageFile.getPath());
					fileSDCard.compressStream(originalUri, mCurrentImageFile
							.getPath(), 640);
					School.MTempBitmap = BitmapFactory
							.decodeFile(mCurrentImageFile.getPath());
					School.MTempBitmap = Bitmap.createScaledBitmap(
							School.MTempBitmap, 100, 100, true);
					Message mess = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("msg", 5);
					mess.setData(bundle);
					handler.sendMessage(mess);
				}
			}.start();
			break;
		}

	}

	/**
	 * If no activity can handle the crop intent, startActivityForResult throws; the catch turns
	 * this into a toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.pickernotfound),
					Toast.LENGTH_LONG).show();
		}
	}
	static String tpname;
	/**
	 * As a side effect, this sets tpname and mCurrentImageFile to a newly created empty file in
	 * PHOTO_DIR. With return-data false, the cropped image comes back only as that file, not
	 * inside the result Intent.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		tpname = getPhotoFileName();
		mCurrentImageFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri tempImageUri = Uri.fromFile(mCurrentImageFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		// 裁剪结果的输出路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		// 返回图片格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		return intent;
	}

	/**
	 * Created in a field initializer, so it binds to the main thread's looper and can update
	 * views. Workers pass their result code in the Bundle under "msg".
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgCode = msg.getData().getInt("msg");
			switch (msgCode) {

			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// data 的顺序: 姓名, 生日, 性别, 头像, 学号, 班级, 自我介绍, 兴趣, 奖项
				School.SNAME = data[0];
				School.SBirthday = data[1];
				School.SGender = data[2];
				School.SPhoto = data[3];
				School.SNo = data[4];
				School.SClassName = data[5];
				School.SAchiev = data[8];
				School.SInst = data[7];
				School.SBrief = data[6];
				

				School.showToast(context, getString(R.string.succseed));
				// The new portrait becomes the saved one and the pending field is cleared, so the
				// next submit does not resend it; a SaveBitmap thread writes it to storage.
				if (School.MTempBitmap != null) {
					School.SPhotoBitmap = School.MTempBitmap;
					School.MTempBitmap = null;
					new SaveBitmap().start();
				}
				if (isback) {
					gotoBack();
				}

				break;
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Shows the 100x100 preview that a photo worker just stored in School.MTempBitmap.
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
			}
		};
	};

	/**
	 * Writes School.SPhotoBitmap as a PNG named "sphoto" in the folder School.imagepath +
	 * School.imagepage, replacing any existing file. The quality value 100 has no effect for the
	 * lossless PNG format.
	 */
	class SaveBitmap extends Thread {
		public SaveBitmap() {

		}

		public void run() {

			String picPath = School.imagepath + School.imagepage;
			File f = new File(picPath, "sphoto");
			if (f.exists()) {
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
			School.SPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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

	@Override
	protected Dialog onCreateDialog(int id) {// 日期选择器
		String date = birthDayText.getText().toString().replaceAll("/s|/r|/r/s",
				"");
		String[] times;
		// With an empty birthday, the picker opens on today's date in the same "yyyy-MM-dd" form.
		if (birthDayText.getText().toString() != null
				&& !birthDayText.getText().toString().equals("")) {
			times = birthDayText.getText().toString().split("-");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.format(new Date());
			times = date.split("-");
		}

		Dialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String monthstr = "";
						String datestr = "";
						// Zero-pads the month and day so the text stays in the form the lunar
						// parser and this method expect. For example, month index 2 and day 7 give
						// "2005-03-07".
						if ((monthOfYear + 1) >= 10) {
							monthstr = "" + (monthOfYear + 1);
						} else {
							monthstr = "0" + (monthOfYear + 1);
						}
						if ((dayOfMonth) >= 10) {
							datestr = "" + (dayOfMonth);
						} else {
							datestr = "0" + (dayOfMonth);
						}
						birthDayText.setText(new StringBuilder().append(year)
								.append("-").append(monthstr).append("-")
								.append(datestr));
					}
				}, Integer.valueOf(times[0].toString()), Integer
						.valueOf(times[1].toString()) - 1, Integer
						.valueOf(times[2].toString()));
		return dateDialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session when the screen becomes visible; onStop ends it, so the two
		// calls stay paired.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void onResume() {
		super.onResume();
		// Takes the album's first selection, then clears the list and the count so a later resume
		// does not crop the same photo again, and starts cropping it.
		if (DataMessage_User.filephotolist.size() > 0) {
			mCurrentPhotoFile = new File(DataMessage_User.filephotolist.get(0).getPhotoPath2());
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count = 0;
			doCropPhoto(mCurrentPhotoFile);
		}
	}
}
