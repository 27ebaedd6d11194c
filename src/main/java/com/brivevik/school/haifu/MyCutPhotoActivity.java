/*
 * Crops the photo whose path is in the static field DataMessage_User.mCurrentPhotoFile by
 * launching the system crop activity. The cropped output goes to a new timestamped JPEG under
 * PHOTO_DIR, and its path is stored in mCurrentPhotoFile1. When the crop returns OK, that output
 * is compressed and the activity finishes with RESULT_OK. On a cancel the output is deleted and it
 * finishes with RESULT_CANCELED. DataMessage_User.isgotoCamera records the outcome for the caller:
 * 2 once the crop is launched, 3 when there is no photo or the crop cannot start, and 0 on cancel.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.myadapter.FileSDCard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCutPhotoActivity extends Activity{
	Context context;
	//裁剪后的图片保存目录
	private static final File PHOTO_DIR = new File (Environment.getExternalStorageDirectory() + "/DCIM/Kuailexueyuan01");
	/**
	 * The two request codes record which path was taken for API levels below 19 and from 19 up.
	 * Each code picks a different compression step in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if(!PHOTO_DIR.exists()){
			PHOTO_DIR.mkdirs();
		}
		//判断是否是否有选择照片或照相
		if(DataMessage_User.mCurrentPhotoFile != null && !DataMessage_User.mCurrentPhotoFile.equals("")){
			System.gc();
			doCropPhoto(new File(DataMessage_User.mCurrentPhotoFile));
		}else{
			//返回失败
			DataMessage_User.isgotoCamera =3;
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//销毁临时图片
		if(DataMessage_User.mCurrentPhotoFile != null){
			// Flag 3 keeps the source photo. In any other state it is deleted and its path cleared
			// when the activity is destroyed.
			if(DataMessage_User.isgotoCamera != 3){
				File ft = new File(DataMessage_User.mCurrentPhotoFile);  
				ft.delete();
				DataMessage_User.mCurrentPhotoFile = null;	
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			default:
			// Only an event with key code 0 and action 4 is handled here, by discarding the crop
			// output and cancelling. Every other key goes to the default handling.
			if (keyCode == 0 && event.getAction() == 4) {
				if (DataMessage_User.mCurrentPhotoFile1 != null){ new File(DataMessage_User.mCurrentPhotoFile1).delete(); }
				DataMessage_User.mCurrentPhotoFile1 = null;
				//返回失败
				DataMessage_User.isgotoCamera = 0;
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();

				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return result;
	}
	
	
    //接收返回值
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	//判断是否返回成功
		if(resultCode == RESULT_OK){
			switch (requestCode) {//判断停止Activity（方法）的唯一标识
			case PHOTO_PICKED_WITH_DATA://裁剪返回   没选择dialog
				System.gc();
				//在UI线程执行
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 // Below API 19 the source photo is deleted here. The crop output is then
						 // compressed with compressFile, passing 540 and the output's own path.
						 File mFile =new File(DataMessage_User.mCurrentPhotoFile);
						 if(mFile!=null&&mFile.exists()){
			        		 mFile.delete();
			        	 }
						FileSDCard FileSDCard = new FileSDCard(context,DataMessage_User.mCurrentPhotoFile1);
						FileSDCard.compressFile(DataMessage_User.mCurrentPhotoFile1,540);
						
					   	//返回成功
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}
				});
				break;
			case PHOTO_PICKED_WITH_DATA1://裁剪返回   没选择dialog
				System.gc();
				//在UI线程执行
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// From API 19 up the source is kept until onDestroy, and the output is
						// compressed through its file Uri back to the same path.
						Uri uri = Uri.fromFile(new File(DataMessage_User.mCurrentPhotoFile1));
						FileSDCard  fileSDCard = new FileSDCard(context,DataMessage_User.mCurrentPhotoFile1);
						fileSDCard.compressStream(uri,DataMessage_User.mCurrentPhotoFile1,540);
						System.gc();
						//返回成功
						Intent data1 = new Intent();
						setResult(RESULT_OK, data1);
						finish();
					}
				});
				break;
		 default:
				break;
				}
		}else {
			switch (requestCode) {//判断停止Activity（方法）的唯一标识
			case PHOTO_PICKED_WITH_DATA://裁剪返回   没选择dialog
			case PHOTO_PICKED_WITH_DATA1://裁剪返回   没选择dialog
				// Any non-OK result for either crop code deletes the output file, clears its path,
				// sets flag 0 and passes the returned intent on.
				if (DataMessage_User.mCurrentPhotoFile1 != null){ new File(DataMessage_User.mCurrentPhotoFile1).delete(); }
				DataMessage_User.mCurrentPhotoFile1 = null;
				//返回失败
				DataMessage_User.isgotoCamera = 0;
				setResult(RESULT_CANCELED, data);
				finish();
				break;
		 default:
			 break;
			}	
		}
    }
	
	//获取照片名称
	public String getPhotoFileName() {
		// Names follow "yyyy-MM-dd HH.mm.ss" plus ".jpg", so they only have one-second resolution;
		// two crops within the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(  
		        "yyyy-MM-dd HH.mm.ss");  
		return dateFormat.format(date) + ".jpg";
	}
	
	//调用系统裁剪图片功能
	protected void doCropPhoto(File f) {
			try {
				// 创建一个以当前系统时间为名称的文件，防止重复
				final Intent intent = getCropImageIntent(Uri.fromFile(f));
				// Runs on the device's API level; the choice of request code is the only
				// difference.
				if(Build.VERSION.SDK_INT < 19){
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				}else{
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA1);
				}
			
				// Set only after the launch returns. If no activity handles the crop action, the
				// catch deletes the source and sets flag 3, so onDestroy does not delete it a
				// second time.
				DataMessage_User.isgotoCamera =2;
	    } catch (Exception e) {
	    	f.delete();
	    	Toast.makeText(getApplicationContext(), getString(R.string.pickernotfound), Toast.LENGTH_LONG).show();
	    	//返回失败
	    	DataMessage_User.isgotoCamera =3;
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
	    }
	}
	
	//获得裁剪图片Intent uri图片地址
	public Intent getCropImageIntent(Uri photoUri) {
        //以时间命名输出图片
		Intent intent;
		String name = getPhotoFileName();
		File mCurrentPhotoFile=new File(PHOTO_DIR, name);
		// The path is stored before the file exists so that onActivityResult and onKeyDown can
		// find and delete it later.
		DataMessage_User.mCurrentPhotoFile1 = mCurrentPhotoFile.getAbsolutePath();
		try {
			// A failure here is only printed, and the intent is still built with this Uri as the
			// output.
			mCurrentPhotoFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		final Uri tempImageUri=Uri.fromFile(mCurrentPhotoFile);
		//调用系统裁剪图片
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		//通知裁剪完保存到文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT,tempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		//开启裁剪
		intent.putExtra("crop", "true");
		// A value of -1 leaves out that aspect extra.
		if(DataMessage_User.aspectX!=-1){
			intent.putExtra("aspectX", DataMessage_User.aspectX);
		}
		if(DataMessage_User.aspectY!=-1){
			intent.putExtra("aspectY", DataMessage_User.aspectY);
		}			
		//不直接返回图片数据
		intent.putExtra("return-data", false);
        return intent;
	}
	
	//通过反射调用freeStorageAndNotify释放存储空间
	public void removeMassager(Activity activity) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Looks up freeStorageAndNotify(long, IPackageDataObserver) on the runtime PackageManager
		// class by reflection. It invokes it with the total data size minus one, and the observer
		// prints the package and the success flag. Any reflection failure is passed to the caller
		// through the declared exceptions.
		PackageManager pm = activity.getPackageManager();
		Method mAddPackageToPreferred = pm.getClass().getMethod(
				"freeStorageAndNotify", Long.TYPE,
				IPackageDataObserver.class);
		mAddPackageToPreferred
				.invoke(pm, (getEnvironmentSize() - 1), new IPackageDataObserver.Stub() {

					@Override
					public void onRemoveCompleted(String packageName,
							boolean succeeded) throws RemoteException {
						System.out.println("packageName=" + packageName
								+ ",succeeded=" + succeeded);
					}

				});
	}

	/**
	 * Returns the total size of the data directory's file system, not its free space. Example: a
	 * block size of 4096 and 1,000,000 blocks gives 4,096,000,000 bytes. The int block size is
	 * widened because count is a long, so the product cannot overflow int.
	 */
	public long getEnvironmentSize() {
		File path = Environment.getDataDirectory();
		long size = 0;
		if (path == null) {
			size = 0;
		} else {
			String databasesPath = path.getPath();
			StatFs stat = new StatFs(databasesPath);
			long count = stat.getBlockCount();
			size = stat.getBlockSize() * count;
		}

		return size;

	}
	
}
