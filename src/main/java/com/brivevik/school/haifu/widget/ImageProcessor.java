/*
 * Decodes an image from a content URI at a reduced power-of-two sample size, and reads the
 * rotation a photo needs from its EXIF orientation tag.
 */
package com.brivevik.school.haifu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片按尺寸缩小读取、读取拍摄方向
 */
public class ImageProcessor {

	/**
	 * 读取图片，按2的倍数缩小，短边不小于 size
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int size)
			throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; the stream
		// is opened again for the real decode because this one has already been read.
		BitmapFactory.decodeStream(context.getContentResolver()
				.openInputStream(uri), null, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			// For 4000x3000 and size 800, the first halving gives 2000x1500; the next would give
			// 750 < 800, so the loop stops with scale 2 and a result of about 2000x1500.
			if (width_tmp / 2 < size || height_tmp / 2 < size)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(context.getContentResolver()
				.openInputStream(uri), null, o2);
	}

	/**
	 * 照片的拍摄方向（需要旋转的角度：0、90、180、270）
	 */
	public static int getCameraPhotoOrientation(Context context, Uri uri,
			String path) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored, normal or missing orientation values all give 0, and so does a file that
			// cannot be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}
}
