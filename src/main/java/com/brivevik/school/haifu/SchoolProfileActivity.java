/*
 * Shows a school's profile from the shared application object and, for user type 1, lets it be
 * edited and saved with a new 16:9 cover photo. onCreate picks an editable or a read-only layout
 * by School_2.userst, fills it from the application's fields, and starts a download thread.
 * Background threads report back by posting Message bundles, and the handler dispatches on their
 * "msg" int on the main thread. A cover photo goes from the camera, cut-photo screen, album or
 * system cropper into the temp file mCurrentPhotoFile1. It is Base64-encoded into bytestring, sent
 * as the last element of the save request, and on success copied over PhotoFile. Static fields of
 * DataMessage_User carry the camera mode, album selection and file paths between screens, and this
 * class clears them once used.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.FileSDCard;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchoolProfileActivity extends Activity {
	Context context;
	private EditText nameText,despText,addText,conText,mobText,faxText,emailText,webText;
	private TextView nameText2,despText2,addText2,conText2,mobText2,faxText2,emailText2,webText2;
	private Button Button_Done;
	
	String SchooleName, SchooleAddress, SchooleContacts, SchooleMobile, SchooleFax, SchooleEmail, SchooleWebSite,SchooleDesp;
	School School_2;
	/**
	 * bytestring holds the Base64 text of a newly picked cover photo, or "" when there is none,
	 * and data is the nine-element save request built in doneClick.
	 */
	String bytestring, data[];
	/**
	 * Holds the timestamp file name most recently generated for a crop output file.
	 */
	static String tpname = "";
	Intent intent;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final String ADD = "School_backgroundFile";
	API_GetSchoolEdit API_GetSchoolEdit;
	ImageView mImageView;
	
		
	AlertDialog.Builder builder; 
	Dialog dialog;
	/**
	 * Folder for temporary crop output files; onCreate creates it if it is missing.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Kuailexueyuan01");
	/**
	 * PhotoFile is where the downloaded school photo lives once message code 21 arrives;
	 * mCurrentPhotoFile1 is the temp photo waiting to be uploaded.
	 */
	File mCurrentPhotoFile, PhotoFile;
	public File mCurrentPhotoFile1;
	/**
	 * Passed to the cropper as its aspect extras, so cropped photos come out 16:9.
	 */
	static int aspectX = 16,aspectY = 9;
	/**
	 * Both entries are replaced with localized strings in onCreate before the picker dialog can
	 * show them.
	 */
	String choices[] = {"相机拍照","手机相册"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//开启屏幕常亮
		
		// The picker dialog's item order matters: index 0 launches the camera and index 1 the
		// album in doPickPhotoAction.
		choices[0] = getString(R.string.fcamera);
		choices[1] = getString(R.string.fgallary);
		School_2 = (School) getApplicationContext();
		if(!PHOTO_DIR.exists())
			PHOTO_DIR.mkdirs();
		
		// User type 1 gets editable fields and a Done button; types 2 to 4 get a read-only layout
		// whose fields offer a copy dialog.
		switch (School_2.userst) {
		case 1:
			setContentView(R.layout.school_porfile);
			nameText = (EditText)findViewById(R.id.pprofile_EditText_name);
			despText = (EditText)findViewById(R.id.pprofile_EditText_desp);
			addText = (EditText)findViewById(R.id.pprofile_EditText_add);
			conText = (EditText)findViewById(R.id.pprofile_EditText_cont);
			mobText = (EditText)findViewById(R.id.pprofile_EditText_mobile);
			faxText = (EditText)findViewById(R.id.pprofile_EditText_fax);
			emailText = (EditText)findViewById(R.id.pprofile_EditText_email);
			webText = (EditText)findViewById(R.id.pprofile_EditText_web);
			nameText.setBackgroundColor(Color.WHITE);
			despText.setBackgroundColor(Color.WHITE);
			addText.setBackgroundColor(Color.WHITE);
			conText.setBackgroundColor(Color.WHITE);
			mobText.setBackgroundColor(Color.WHITE);
			faxText.setBackgroundColor(Color.WHITE);
			emailText.setBackgroundColor(Color.WHITE);
			webText.setBackgroundColor(Color.WHITE);
			nameText.setSingleLine();
			addText.setSingleLine();
			conText.setSingleLine();
			mobText.setSingleLine();
			faxText.setSingleLine();
			emailText.setSingleLine();
			webText.setSingleLine();
			Button_Done = (Button)findViewById(R.id.pprofile_Button_done);
			mImageView = (ImageView)findViewById(R.id.pprofile_ImageView_style);
			Log.e("",":"+School_2.imagepath+School.imagepage);
			bytestring = "";
			reflash();
			break;
		case 2:	
		case 3:	
		case 4:	
			setContentView(R.layout.school_porfile2);
			nameText2 = (TextView)findViewById(R.id.pprofile_Text_name);
			despText2 = (TextView)findViewById(R.id.pprofile_Text_desp);
			addText2 = (TextView)findViewById(R.id.pprofile_Text_add);
			conText2 = (TextView)findViewById(R.id.pprofile_Text_cont);
			mobText2 = (TextView)findViewById(R.id.pprofile_Text_mobile);
			faxText2 = (TextView)findViewById(R.id.pprofile_Text_fax);
			emailText2 = (TextView)findViewById(R.id.pprofile_Text_email);
			webText2 = (TextView)findViewById(R.id.pprofile_Text_web);
			nameText2.setBackgroundColor(Color.TRANSPARENT);
			despText2.setBackgroundColor(Color.TRANSPARENT);
			addText2.setBackgroundColor(Color.TRANSPARENT);
			conText2.setBackgroundColor(Color.TRANSPARENT);
			mobText2.setBackgroundColor(Color.TRANSPARENT);
			faxText2.setBackgroundColor(Color.TRANSPARENT);
			emailText2.setBackgroundColor(Color.TRANSPARENT);
			webText2.setBackgroundColor(Color.TRANSPARENT);
			nameText2.setSingleLine();
			addText2.setSingleLine();
			conText2.setSingleLine();
			mobText2.setSingleLine();
			faxText2.setSingleLine();
			emailText2.setSingleLine();
			webText2.setSingleLine();
			mImageView = (ImageView)findViewById(R.id.pprofile_ImageView_style2);
			Log.e("",":"+School_2.imagepath+School.imagepage);
			bytestring = "";
			reflash2();
			break;
		default:
			break;
		}
		
		// Sizes the cover image to the screen width less 40 dp, at 16:9; for a 1080 px screen
		// where dip2px returns 120, w is 960 and the height is 960 * 9 / 16 = 540.
		float w = this.getWindowManager().getDefaultDisplay().getWidth() -  DensityUtil.dip2px(context, 40);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w,(int)( w * 9  / 16));
		mImageView.setLayoutParams(params);
		
		// Hands the download thread the handler, so any messages it posts are processed in
		// handleMessage on the main thread.
		API_DownloadMySchool API_DownloadMySchool = new API_DownloadMySchool(handler, context);
		API_DownloadMySchool.start();
	}

	/**
	 * Copies the school fields from the application object into this activity and the editable
	 * views. It shows a placeholder until a school photo file exists, and makes the image open the
	 * photo picker.
	 */
	public void reflash(){
		SchooleName = School_2.SchooleName;
		SchooleAddress = School_2.SchooleAddress;
		SchooleContacts = School_2.SchooleContacts;
		SchooleMobile = School_2.SchooleMobile;
		SchooleFax = School_2.SchooleFax;
		SchooleEmail = School_2.SchooleEmail;
		SchooleWebSite = School_2.SchooleWebSite;
		SchooleDesp = School_2.SchooleDescribe;
		
		 if(PhotoFile == null || !PhotoFile.exists())
			 mImageView.setImageResource(R.drawable.empty_photo2);
	
		nameText.setText(SchooleName);
		despText.setText(SchooleDesp);
		addText.setText(SchooleAddress);
		conText.setText(SchooleContacts);
		mobText.setText(SchooleMobile);
		faxText.setText(SchooleFax);
		emailText.setText(SchooleEmail);
		webText.setText(SchooleWebSite);
		
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
	}
	
	/**
	 * Read-only counterpart of reflash. Every field except the description opens doCopyAction with
	 * its current text when tapped, and the image gets no click listener, so the cover cannot be
	 * changed here.
	 */
	public void reflash2(){
		SchooleName = School_2.SchooleName;
		SchooleAddress = School_2.SchooleAddress;
		SchooleContacts = School_2.SchooleContacts;
		SchooleMobile = School_2.SchooleMobile;
		SchooleFax = School_2.SchooleFax;
		SchooleEmail = School_2.SchooleEmail;
		SchooleWebSite = School_2.SchooleWebSite;
		SchooleDesp = School_2.SchooleDescribe;
		
		 if(PhotoFile == null || !PhotoFile.exists())
			 mImageView.setImageResource(R.drawable.empty_photo2);
	
		nameText2.setText(SchooleName);
		despText2.setText(SchooleDesp);
		addText2.setText(SchooleAddress);
		conText2.setText(SchooleContacts);
		mobText2.setText(SchooleMobile);
		faxText2.setText(SchooleFax);
		emailText2.setText(SchooleEmail);
		webText2.setText(SchooleWebSite);
		
		 nameText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 
		 addText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 conText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 mobText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 faxText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 emailText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
		 webText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strtext = ((TextView)v).getText().toString();
				doCopyAction(strtext);
			}
		 });
	}
	
	 /**
	  * Saves the edited profile. A name that is empty after trimming, such as "   ", only raises
	  * an alert and nothing is sent. Otherwise the eight text values plus bytestring go to
	  * API_GetSchoolEdit behind a progress dialog that cannot be cancelled; the handler dismisses
	  * it when a result code arrives.
	  */
	 public void doneClick(View v) {
		 if (nameText.getText().toString().trim().length() == 0){ 
			 School_2.showalertdilog(context, getString(R.string.warning), getString(R.string.pleaseentersname),getString(R.string.dok));
		 }else{
			 SchooleName = nameText.getText().toString();
			 SchooleAddress = addText.getText().toString();
			 SchooleContacts = conText.getText().toString();
			 SchooleMobile = mobText.getText().toString();
			 SchooleFax = faxText.getText().toString();
			 SchooleEmail = emailText.getText().toString();
			 SchooleWebSite = webText.getText().toString();
			 SchooleDesp = despText.getText().toString();
			 // The order here is the order the edit request receives. bytestring is last and is ""
			 // when no new cover photo was picked.
			 data = new String[] {SchooleName, SchooleAddress, SchooleContacts, SchooleMobile, SchooleFax, SchooleEmail, SchooleWebSite, SchooleDesp,bytestring};
			
			 dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			 dialog.setCancelable(false);
			 API_GetSchoolEdit = new API_GetSchoolEdit(handler, context, data);
			 API_GetSchoolEdit.start();
		}
	}
	 
	/**
	 * Back button in the layout: editors are asked whether to save first, and viewers leave
	 * straight away.
	 */
	public void clickback(View v){
		 switch (School_2.userst) {
		case 1:
			BackDialog();
			break;
		case 2:
		case 3:
		case 4:
			gotoBack();
			break;
		default:
			break;
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (returns true), and the action follows the same
		// user-type split as clickback; all other keys go to the default handling.
		switch (keyCode) {  
			case KeyEvent.KEYCODE_BACK:
				switch (School_2.userst) {
				case 1:
					BackDialog();
					break;
				case 2:
				case 3:
				case 4:
					gotoBack();
					break;
				default:
					break;
				}
			return true;
		}
		return super.onKeyDown(keyCode, event);
			
	}
	 
	/**
	 * Deletes any temp photo files before leaving, so an unsaved cover is discarded. It then opens
	 * PMainMenuActivity for user type 1, or MainMenuActivity for types 2 and 3, and finishes this
	 * activity.
	 */
	protected void gotoBack() {
		 if(mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists()){
			 mCurrentPhotoFile1.delete();
			 mCurrentPhotoFile1 = null;
		 }
		 if(mCurrentPhotoFile != null && mCurrentPhotoFile.exists()){
			 mCurrentPhotoFile.delete();
			 mCurrentPhotoFile = null;
		 }
		 switch (School_2.userst) {
		 	case 1:
			  intent = new Intent(this, PMainMenuActivity.class);
			  break;
		 	case 2:
		 	case 3:
		 	  intent = new Intent(this, MainMenuActivity.class);
		 	  break;
		 	default:
		 	  break;
		 }
		 startActivity(intent);
		 finish();
	}
	
	/**
	 * Set when the user chose save-then-leave, so a later success message (code 1) navigates back
	 * after the save.
	 */
	boolean isBack = false;
	protected void BackDialog(){
		builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.backtext));
		builder.setTitle(getString(R.string.warning));
		// The negative button carries the "save" label: it starts the save and marks isBack. The
		// handler processes the reply on the main thread after this click returns, so it sees the
		// flag.
		builder.setNegativeButton(getString(R.string.backyes),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface mdialog, int which) {
				doneClick(null);
				isBack = true;
			}
		});
		builder.setPositiveButton(getString(R.string.backno), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoBack();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Dispatches on the "msg" int in each message's Bundle: 1 save succeeded, 4 a new cover photo
	 * is ready in mCurrentPhotoFile1, 21 the school photo file can be shown, and 99 or 100 dismiss
	 * the progress dialog and report a failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (bundle.getInt("msg")) {
			case 1:
				// After a successful save with a new photo, the temp file becomes the stored
				// school photo. bytestring is reset so a second save does not resend the same
				// image.
				if(!bytestring.equals("")){
					
					School_2.CopySdcardFile(mCurrentPhotoFile1, PhotoFile);
					mCurrentPhotoFile1.delete();
					bytestring = "";
				}
				
				if(dialog != null && dialog.isShowing()) 
					dialog.dismiss();
				School_2.showToast(context, getString(R.string.succseed));
				if(isBack){
					gotoBack();
				}
				break;
			case 4:
				if(dialog != null && dialog.isShowing()) 
					dialog.dismiss();
				// Shows the picked photo and Base64-encodes its bytes, which doneClick will
				// include as the last request element.
				mImageView.setImageURI(Uri.fromFile(mCurrentPhotoFile1));
				bytestring = new String(B64.encode(B64.getFileToByte(mCurrentPhotoFile1)));
				Log.e("bytestring", ":"+bytestring.length());
				break;
			case 21:
				// The school photo is expected under the application's image path as
				// "schoolphoto"; if it is absent, the placeholder stays.
				PhotoFile = new File(School_2.imagepath+School.imagepage, "schoolphoto");
				if(!PhotoFile.exists()){
					mImageView.setImageResource(R.drawable.empty_photo2);
				}else
					mImageView.setImageURI(Uri.fromFile(PhotoFile));
				break;
			case 99:
				if(dialog != null && dialog.isShowing()) 
					dialog.dismiss();
				School_2.showToast(context, getString(R.string.plscnint));
				break;
			case 100:			
				if(dialog != null && dialog.isShowing()) 
				dialog.dismiss();
				School_2.showalertdilog(context, getString(R.string.warning),getString(R.string.cnerror), getString(R.string.dok));
			default:
				break;
			}
		}
	};
	
	/**
	 * Offers camera or album as the cover source. Both require displayBriefMemory(context, 5120)
	 * to return true, and the camera also needs mounted external storage. The camera is started
	 * for a result, while the album is started plainly and its choice is picked up in onResume.
	 */
	public void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);  
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.selectcover));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        switch (which) {
				case 0:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if(!School.displayBriefMemory(context,5120)){
							School_2.showalertdilog(context,getString(R.string.warning), getString(R.string.mobilenotespace),getString(R.string.dok));
							break;
						}
						// Resets the camera mode and sets 16:9 in the shared state before
						// CameraPreview reads it; onActivityResult branches on the mode it is left
						// in.
						DataMessage_User.isgotoCamera = 0;
						DataMessage_User.aspectX=16;
						DataMessage_User.aspectY=9;
						Intent intent = new Intent(SchoolProfileActivity.this, CameraPreview.class);
						startActivityForResult(intent, CAMERA_WITH_DATA);
					} else {
						Toast.makeText(SchoolProfileActivity.this, getString(R.string.nocamera), Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					if(! School.displayBriefMemory(context,5120)){
						School_2.showalertdilog(context,getString(R.string.warning), getString(R.string.mobilenotespace),getString(R.string.dok));
						break;
					}
					// Limits the album to a single selection; onResume and the
					// PHOTO_PICKED_WITH_DATA branch reset it to 0.
					DataMessage_User.max_select_count=1;//选择图片最大数量
					Intent intent = new Intent(SchoolProfileActivity.this, PhotoAlbumFileActivity.class);
					intent.putExtra("only", true);
					startActivity(intent);
					break;
				default:
					break;
				}
		    }
		});
		builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Names temp photos by the current local time with the pattern "yyyy-MM-dd HH.mm.ss" plus
	 * ".jpg", so two names made in the same second collide.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled or failed result deletes the pending temp file only when it is empty, as the
		// one made by createNewFile in getCropImageIntent is before the cropper writes to it.
		if (resultCode != RESULT_OK) {
			if (mCurrentPhotoFile1 != null) {
				if (mCurrentPhotoFile1.length() <= 0) {
					mCurrentPhotoFile1.delete();
				}
			}
			return;
		}
		switch (requestCode) {
			case CAMERA_WITH_DATA:
				// isgotoCamera tells which screen produced the result. Mode 1 means a raw capture,
				// which is sent to MyCutPhotoActivity under the same request code so its result
				// returns here. Modes 2 and 3 mean a finished photo whose path is in
				// mCurrentPhotoFile1 or mCurrentPhotoFile of DataMessage_User.
				switch (DataMessage_User.isgotoCamera) {
					case 1:
						DataMessage_User.isgotoCamera = 0;
						if (DataMessage_User.mCurrentPhotoFile != null) {
							File file = new File(DataMessage_User.mCurrentPhotoFile);
							if (!file.exists()) {
								DataMessage_User.mCurrentPhotoFile = null;// 文件不存在
							} else if (file.length() == 0) {
								file.delete();// 空文件
								DataMessage_User.mCurrentPhotoFile = null;
							} else {
								Intent intent = new Intent(this, MyCutPhotoActivity.class);
								startActivityForResult(intent, CAMERA_WITH_DATA);
							}
						}
						break;
					case 2:
						DataMessage_User.isgotoCamera = 0;
						if (DataMessage_User.mCurrentPhotoFile1 != null) {
							File file = new File(DataMessage_User.mCurrentPhotoFile1);
							if (!file.exists()) {
								DataMessage_User.mCurrentPhotoFile1 = null;// 文件不存在
							} else if (file.length() == 0) {
								file.delete();// 空文件
								DataMessage_User.mCurrentPhotoFile1 = null;
							} else {
								dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
								dialog.setCancelable(false);
								// Swaps in the new temp file off the main thread, then posts code
								// 4 so the handler encodes it and dismisses the dialog. The shared
								// paths are cleared so a later result cannot reuse them.
								new Thread() {
									@Override
									public void run() {
										if (mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists()) {
											mCurrentPhotoFile1.delete();
										}
										mCurrentPhotoFile1 = new File(DataMessage_User.mCurrentPhotoFile1);
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putInt("msg", 4);
										msg.setData(bundle);
										handler.sendMessage(msg);
										DataMessage_User.mCurrentPhotoFile1 = null;
										DataMessage_User.mCurrentPhotoFile = null;
								}
								}.start();
							}
						}
						break;
					case 3:
						DataMessage_User.isgotoCamera = 0;
						dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
						dialog.setCancelable(false);
						new Thread() {
							@Override
							public void run() {
								if (mCurrentPhotoFile1 != null && mCurrentPhotoFile1.exists()) {
									mCurrentPhotoFile1.delete();
								}
								mCurrentPhotoFile1 = new File(DataMessage_User.mCurrentPhotoFile);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("msg", 4);
								msg.setData(bundle);
								handler.sendMessage(msg);
								DataMessage_User.mCurrentPhotoFile = null;
								DataMessage_User.mCurrentPhotoFile1 = null;
							}
						}.start();
						break;
				}
				break;

		case PHOTO_PICKED_WITH_DATA1:
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
				// Compresses the image behind the returned content Uri into the current temp file
				// path, passing 540 as compressFile does below, then posts code 4.
				new Thread(){
					@Override
					public void run() {
						Uri s = data.getData();
						FileSDCard fileSDCard = new FileSDCard(context,mCurrentPhotoFile1.getPath());
						fileSDCard.compressStream(s,mCurrentPhotoFile1.getPath(), 540);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("msg", 4);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}.start();
			break;

			// Result of the system cropper started by doCropPhoto: the cropped JPEG was written to
			// mCurrentPhotoFile1 through the "output" extra. The album selection state is cleared,
			// and the file is compressed in place before code 4 is posted.
			case PHOTO_PICKED_WITH_DATA:
				DataMessage_User.filephotolist.clear();
				DataMessage_User.max_select_count = 0;
				dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
				dialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						FileSDCard fileSDCard = new FileSDCard(context, mCurrentPhotoFile1.getPath());
						fileSDCard.compressFile(mCurrentPhotoFile1.getPath(),540);// 压缩阅读
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("msg", 4);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}.start();
				break;
		}
	}

	/**
	 * Any exception from starting the crop intent, such as no activity handling the crop action,
	 * becomes a toast instead of a crash.
	 */
	protected void doCropPhoto(File f) {
		try {
			Uri photoUri = Uri.fromFile(f);
			Intent intent = getCropImageIntent(photoUri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final Exception e) {
			Toast.makeText(this, getString(R.string.pickernotfound), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates an empty timestamped file in PHOTO_DIR for the cropper to write into, and sets it as
	 * mCurrentPhotoFile1. With return-data false, the image comes back through that file and not
	 * through the result extras.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		tpname = getPhotoFileName();
		mCurrentPhotoFile1 = new File(PHOTO_DIR, tpname);
		try {
			mCurrentPhotoFile1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri tempImageUri = Uri.fromFile(mCurrentPhotoFile1);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("output", tempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		return intent;
	}
	
	protected void onResume() {
		super.onResume();
		// The album writes its selection into DataMessage_User.filephotolist, and only the first
		// entry is cropped. Clearing the list stops the next onResume from cropping it again.
		if(DataMessage_User.filephotolist.size()>0){
			doCropPhoto(new File(DataMessage_User.filephotolist.get(0).getPhotoPath2()));
			DataMessage_User.filephotolist.clear();
			DataMessage_User.max_select_count=0;
		}
	}
		
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session while the activity is visible; onStop closes it.
		FlurryAgent.onStartSession(this,DataMessage_User.FlurryKey);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Shows the text in a dialog whose copy button puts it on the clipboard through the older text
	 * ClipboardManager. Cancel has no action beyond closing the dialog.
	 */
	public void doCopyAction(final String text) {
		AlertDialog.Builder buildercopy = new AlertDialog.Builder(context);
		buildercopy.setMessage(text);
		buildercopy.setPositiveButton(getString(R.string.copy),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface mdialog, int which) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text); 
			}
		});
		buildercopy.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		
			}
		});
		buildercopy.create().show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
