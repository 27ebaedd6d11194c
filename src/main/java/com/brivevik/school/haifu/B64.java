/*
 * Helpers for uploads: read a file's bytes, JPEG-compress a bitmap to bytes, and Base64-encode
 * bytes as a single line.
 */
package com.brivevik.school.haifu;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/* 上传用: 文件/图片转成 base64 */
public class B64 {

	/**
	 * Reads in 4096-byte chunks. On an IOException the stack trace is printed and whatever was
	 * read so far is returned, which may be an empty array.
	 */
	public static byte[] getFileToByte(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * NO_WRAP keeps the whole output on one line, with no line breaks inserted.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality setting.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
