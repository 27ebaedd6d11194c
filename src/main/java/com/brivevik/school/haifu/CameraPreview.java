/*
 * Shows a live camera preview and saves one JPEG when the button is pressed. The camera is opened
 * in onResume and released in onPause. surfaceCreated attaches the preview again if the surface
 * appears after the camera is already open. The picture callback writes the bytes under
 * ALBUM_PATH/image/image/, records the path and a flag in static DataMessage_User fields, and
 * finishes with RESULT_OK. A failure to open the camera or write the file finishes with
 * RESULT_CANCELED.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照：预览相机画面，按"拍照"后把JPEG存到 ALBUM_PATH/image/image/，
 * 路径放进 DataMessage_User.mCurrentPhotoFile，isgotoCamera=1，返回RESULT_OK
 */
public class CameraPreview extends Activity implements SurfaceHolder.Callback {

	School School;
	Camera camera;
	SurfaceHolder holder;
	Button takepicture;
	/**
	 * Blocks a second takePicture while one is in progress. It is set only once, because every
	 * path through the picture callback finishes the activity.
	 */
	boolean isTaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surfacemain);
		School = (School) getApplicationContext();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		takepicture = (Button) findViewById(R.id.takepicture);
		takepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null && !isTaking) {
					isTaking = true;
					camera.takePicture(null, null, jpegCallback);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no argument returns the back-facing camera, or null if there is
			// none. Either a null or a thrown error ends up in the catch below and closes the
			// activity.
			camera = Camera.open();
			// The surface may not exist yet at this point. surfaceCreated repeats these two calls
			// once it does.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法使用相机", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here frees it while the activity is in the background, and onResume
		// opens it again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			File dir = new File(School.ALBUM_PATH + "image/image/");
			if (!dir.exists())
				dir.mkdirs();
			// The name has second resolution: "IMG", then the time as yyyyMMddHHmmss, then ".jpg".
			File file = new File(dir, getPhotoFileName());
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(CameraPreview.this, "无法使用相机", Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// The result Intent is empty, so the caller reads the photo path from these static
			// fields.
			DataMessage_User.mCurrentPhotoFile = file.getPath();
			DataMessage_User.isgotoCamera = 1;
			setResult(RESULT_OK, new Intent());
			finish();
		}
	};

	/**
	 * The pattern yields 14 digits, from the year down to the second, in local time.
	 */
	private String getPhotoFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return "IMG" + sdf.format(new Date()) + ".jpg";
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		// Only attaches when onResume has already opened the camera. Otherwise onResume attaches
		// the holder itself.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(h);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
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
}
