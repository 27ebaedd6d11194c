/*
 * Keeps a JPEG cache directory on external storage and recompresses photos. saveBmpToSd writes a
 * bitmap, named after the last URL segment, into CACHE_PATH, and first evicts old files through
 * removeCache when free space is low. getBitmapBySDCard reads a file back and touches its
 * modification time, so the oldest-first eviction spares recently read files. The compress methods
 * lower JPEG quality in steps of 5 until the encoded size drops below a limit, then write the file
 * at that quality. The static getBitmap and decodeFile decode images with orientation correction
 * or power-of-two subsampling.
 */
package com.brivevik.school.haifu.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.brivevik.school.haifu.R;
import com.brivevik.school.haifu.widget.ImageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileSDCard {
	String TAG = "FileSDCard";
	final int MB = 8 * 1024 * 1024;
	final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;// 內存卡剩餘多少M
	final String WHOLESALE_CONV = ".jpg";
	final int CACHE_SIZE = 80 * 1024 * 1024;
	String CACHE_PATH = Environment.getExternalStorageDirectory() .getPath();
	/**
	 * One hour in milliseconds (3,600,000); removeExpiredCache deletes files not touched for
	 * longer than this.
	 */
	long mTimeDiff = 1000*60*60; // 緩存過期時間

	Context context;

	public FileSDCard(Context context,String path) {
		this.context = context;
		// Replaces the default external storage root, so every file path built by getDirectory
		// lives under this path.
		CACHE_PATH = path;
	}

	public void saveBmpToSd(Bitmap bm, String url, String path, int q) {
		if (bm == null) {
			return;
		}
		// 判斷sdcard上的空間
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			removeCache(path);
			Toast.makeText(context, context.getString(R.string.sdcardfull),Toast.LENGTH_LONG).show();
			return;
		}
		// The cache name is only the URL's last segment, so two URLs ending in the same name share
		// one file.
		String filename = convertUrlToFileName(url);
		String dir = getDirectory(filename);
		File file = new File(dir);
		// Write failures are ignored; the caller gets no signal that nothing was cached.
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, q, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	public String convertUrlToFileName(String url) {
		int lastSlashIndex = url.lastIndexOf("/");
		return url.substring(lastSlashIndex + 1);
	}

	public String getDirectory(String fileName) {
		File f = new File(CACHE_PATH);
		// Creates the cache directory on demand so that a later createNewFile has a parent.
		if (!f.exists())
			f.mkdirs();
		return new StringBuilder(String.valueOf(CACHE_PATH)).append("/").append(fileName).toString();
	}

	public Bitmap getBitmapBySDCard(String dir, String fileName) {
		// 如果直接添加文件目录的話需要在子文件夾添加一個"/"
		updateFileTime(dir, fileName);
		Bitmap bmp = null;
		BitmapFactory bf = new BitmapFactory();
		// decodeFile gives null when the file is missing or cannot be decoded, and that null is
		// returned as is.
		bmp = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(dir)).append("/").append(fileName).toString());
		return bmp;
	}

	/**
	 * 沒有就0M
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives free bytes; dividing by MB and truncating gives
		// the whole units compared with FREE_SD_SPACE_NEEDED_TO_CACHE.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 修改文件的最後修改時間
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 計算存儲目錄下的文件大小，
	 */
	public void removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			int dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				// Only names containing ".jpg" are summed here and later deleted.
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					dirSize += files[i].length();
				}
			}
			if (dirSize > 0 || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// About 40% of all entries plus one are examined, oldest first. With 10 files,
				// 0.4*10+1 = 5, so the five oldest are candidates. A candidate without ".jpg" is
				// skipped, not replaced by a newer file.
				int removeFactor = (int) ((0.4 * files.length) + 1);
				Arrays.sort(files, new FileLastModifSort());
				for (int i = 0; i < removeFactor && i < files.length; i++) {
					if (files[i].getName().contains(WHOLESALE_CONV)) {
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * 刪除過期的緩存文件
	 */
	public void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		// A missing file reports a modification time of 0, so it always counts as expired and
		// delete is merely attempted.
		if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
			file.delete();
		}
	}
	public void compressStream( Uri uri ,String path,int w) {
		Bitmap bitmap = null;
		int quality =100;
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The first pass uses quality 100. Each loop pass clears the buffer and re-encodes 5
			// lower, stopping once under 200 KB or at quality 5, so there are at most 19
			// re-encodes (95, 90, down to 5).
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			while (baos.toByteArray().length /1024>=200) 
				{  //循環判斷如果壓縮后圖片是否大於200kb,大於繼續壓縮
				baos.reset();//重置baos即清空baos
				quality -= 5;//每次都減少5 
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里壓縮options%，把壓縮后的數據存放到baos中
				Log.e("","quality="+quality);
				if(quality==5)break;
				}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			// An unreadable URI returns here, before the target file is touched.
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
			System.gc();
		}
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
			outStream.flush();
			outStream.close();
		}catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			// The decoded bitmap is recycled after every write attempt, so it cannot be drawn
			// afterwards.
			bitmap.recycle();
			System.gc();
		}
	}
	
	/**
	 * Recompresses the file at path in place with the same quality loop, but only until it falls
	 * below 2400 KB; no scaling is done.
	 */
	public void compressFile(String path) {
		Bitmap image=BitmapFactory.decodeFile(path);  
		 Log.e("///////////**********////////////","w="+image.getWidth()+",h="+image.getHeight());
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality =100;
		 image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 Log.e("","while quality="+quality +",length="+baos.toByteArray().length /1024);
		 while (baos.toByteArray().length /1024>=2400) 
		{  //循環判斷如果壓縮后圖片是否大於2400kb,大於繼續壓縮
		baos.reset();//重置baos即清空baos
		quality -= 5;//每次都減少5 
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里壓縮options%，把壓縮后的數據存放到baos中
		Log.e("","quality="+quality);
		if(quality==5)break;
		}
		Log.e("//////*******/////","w="+image.getWidth()+",h="+image.getHeight()+",size="+image.toString().length());
		File file = new File( path );
		try {
			OutputStream outStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			image.recycle();
			System.gc();
		}
	}
	public void compressFile(String path,int w) {
		Bitmap image=BitmapFactory.decodeFile(path);  
		 Log.e("///////////**********////////////","w="+image.getWidth()+",h="+image.getHeight());
		 if(image.getWidth()>w){
			 // Only wider images are scaled, keeping the aspect ratio with integer division:
			 // 3000x2000 with w=1000 becomes 1000x666. Narrower images keep their size.
			 image = Bitmap.createScaledBitmap(image, w, (image.getHeight()*w/image.getWidth()),false);
		 }
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality =100;
		 image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 Log.e("","while quality="+quality +",length="+baos.toByteArray().length /1024);
		 // After scaling, the 200 KB loop runs as in compressStream and the source file is
		 // overwritten.
		 while (baos.toByteArray().length /1024>=200) 
		{  //循環判斷如果壓縮后圖片是否大於200kb,大於繼續壓縮
		baos.reset();//重置baos即清空baos
		quality -= 5;//每次都減少5 
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里壓縮options%，把壓縮后的數據存放到baos中
		Log.e("","quality="+quality);
		if(quality==5)break;
		}
		Log.e("//////*******/////","w="+image.getWidth()+",h="+image.getHeight()+",size="+image.toString().length());
		File file = new File( path );
		try {
			OutputStream outStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			image.recycle();
			System.gc();
		}
	}
	/**
	 * Reads path and writes the compressed JPEG to pathend, leaving the source untouched; unlike
	 * the two-argument form it does not scale.
	 */
	public void compressFile(String path,String pathend,int w) {
		Bitmap image=BitmapFactory.decodeFile(path);  
		 Log.e("///////////**********////////////","w="+image.getWidth()+",h="+image.getHeight());
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality =100;
		 image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 while (baos.toByteArray().length /1024>=200) 
		{  //循環判斷如果壓縮后圖片是否大於200kb,大於繼續壓縮
		baos.reset();//重置baos即清空baos
		quality -= 5;//每次都減少5 
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里壓縮options%，把壓縮后的數據存放到baos中
		Log.e("","quality="+quality);
		if(quality==5)break;
		}
		File file = new File( pathend );
		if (file.exists()) {
			file.delete();
			System.gc();
		}
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
			outStream.flush();
			outStream.close();
		}catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			image.recycle();
			System.gc();
		}
	}
	/**
	 * 讀取圖片並按拍攝方向旋轉
	 */
	public static Bitmap getBitmap(String path,Context context) {
		// Passes 800 as the size argument to ImageProcessor.decodeUri.
		return  getBitmap(path, context,800);
	}
	public static Bitmap getBitmap(String path,Context context,int s) {
		File mfile = new File(path);//获取文件  
		Bitmap bitmap = null;
		// A missing file yields null rather than an exception.
		if(mfile.exists()){//若该文件存在  
			 try
			 {
				 bitmap = ImageProcessor.decodeUri(context, Uri.fromFile(new File(path)),s);
				int rr = ImageProcessor.getCameraPhotoOrientation(context,Uri.fromFile(new File(path)), path);
				// rr is a rotation in degrees; only a non-zero value makes a second, rotated
				// bitmap.
				if(rr!=0){
					Matrix matrix = new Matrix();
					matrix.postRotate(rr);
					bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
				}
			 } catch (FileNotFoundException e)
			 {
			 e.printStackTrace();
			 }
		 }
		return bitmap;
	}

	public static Bitmap decodeFile(File f,int size){
	    Bitmap b = null;
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // The first pass reads only the dimensions, without pixels, so the sample size can be
	        // chosen before the real decode.
	        o.inJustDecodeBounds = true;

	        FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);

	        int REQUIRED_SIZE=size;

	        //Find the correct scale value. It should be the power of 2.
	        int width_tmp=o.outWidth, height_tmp=o.outHeight;
	        int scale=1;
	        // Halves while both halves stay at least size. For 3264x2448 with size 800 this gives
	        // scale 2 (1632x1224), because the next halving would make the height 612.
	        while(true){
	            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                break;
	            width_tmp/=2;
	            height_tmp/=2;
	            scale*=2;
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o2);
	    } catch (FileNotFoundException e) {
	    // A missing file returns null.
	    return b;
	    }
	    return b;
	}
	/**
	 * Returns the smaller argument; on a tie size1 is returned.
	 */
	public static int MIN(int size1,int size2 ){
		if (size1<=size2){
			return size1;
		}else{
			return size2;
		}
	}
	/**
	 * Orders files by ascending modification time, so after sorting index 0 is the oldest and
	 * removeCache deletes from the front.
	 */
	class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
