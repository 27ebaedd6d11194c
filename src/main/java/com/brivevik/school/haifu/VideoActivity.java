/*
 * Records an MP4 with the camera and returns it to the caller. The camera is opened and previewed
 * in onResume and released in onPause. The record button toggles startRecord and stopRecord, which
 * lend the camera to a MediaRecorder and take it back. While recording, a Handler updates an mm:ss
 * counter once a second. OK stops any recording, stores a thumbnail in School.MTempBitmap (the
 * placeholder drawable if no thumbnail can be made), and returns the file path in the "path"
 * extra. Cancel and back delete the file and return RESULT_CANCELED.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录像：MediaRecorder录到 ALBUM_PATH/video/xxx.mp4，
 * 确定后返回RESULT_OK，extra "path"为视频文件，School.MTempBitmap为视频缩略图
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {

	School School;
	Camera camera;
	MediaRecorder mediaRecorder;
	SurfaceHolder holder;
	Button startBtn, okBtn, noBtn;
	TextView timeText;
	/**
	 * The latest recording. Starting again deletes the previous file, so this activity keeps at
	 * most one file.
	 */
	File videoFile;
	boolean isRecording = false;
	/**
	 * Seconds elapsed in the current recording, shown by timeRunnable.
	 */
	int second = 0;
	/**
	 * Created on the main thread, so timeRunnable runs on the UI thread and can update timeText.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		School = (School) getApplicationContext();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		timeText = (TextView) findViewById(R.id.timeText);
		startBtn = (Button) findViewById(R.id.startBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		noBtn = (Button) findViewById(R.id.noBtn);
		startBtn.setText("录制");
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops first so that the file is complete before the thumbnail is read from it.
				if (isRecording)
					stopRecord();
				// Does nothing when no file has been recorded yet, and the activity stays open.
				if (videoFile != null && videoFile.exists()) {
					// createVideoThumbnail returns null when it cannot read a frame, for example
					// from an empty file, hence the fallback below.
					School.MTempBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(),
							MediaStore.Images.Thumbnails.MINI_KIND);
					if (School.MTempBitmap == null)
						School.MTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
					Intent data = new Intent();
					data.putExtra("path", videoFile.getPath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns the back-facing camera, or null if there is none. A null or a
			// thrown error reaches the catch below and closes the activity.
			camera = Camera.open();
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
		// Recording is stopped before the camera is released below, because the recorder is still
		// using the camera.
		if (isRecording)
			stopRecord();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void startRecord() {
		// Without an open camera the tap is ignored.
		if (camera == null)
			return;
		File dir = new File(School.ALBUM_PATH + "video/");
		if (!dir.exists())
			dir.mkdirs();
		if (videoFile != null && videoFile.exists())
			videoFile.delete();//重录
		videoFile = new File(dir, "VID" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4");
		try {
			videoFile.createNewFile();
			// The camera is unlocked so the recorder can take it over; releaseRecorder locks it
			// again.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs its sources set before the output format, and the format before
			// the encoders and output file. These calls follow that order.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setOutputFile(videoFile.getPath());
			// The recorder draws its own preview onto the same surface while recording.
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			Toast.makeText(this, "无法使用相机", Toast.LENGTH_LONG).show();
			return;
		}
		isRecording = true;
		startBtn.setText("停止");
		second = 0;
		timeText.setText("00:00");
		// The first tick comes after one second. Each tick posts itself again until stopRecord
		// removes it.
		handler.postDelayed(timeRunnable, 1000);
	}

	void stopRecord() {
		// The flag and ticker are cleared before stop(), so they are reset even if stop() throws.
		isRecording = false;
		handler.removeCallbacks(timeRunnable);
		try {
			// stop() throws a RuntimeException when no valid data was recorded, for example right
			// after start. The exception is logged and cleanup continues.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		releaseRecorder();
		startBtn.setText("录制");
	}

	/**
	 * Works whether or not a recorder exists, and locks the camera either way so the preview again
	 * controls it.
	 */
	void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null)
			camera.lock();
	}

	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			second++;
			// Example: second 75 shows "01:15". Minutes are not capped, so one hour reads "60:00".
			timeText.setText(String.format("%02d:%02d", second / 60, second % 60));
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Called by the cancel button and by the back key.
	 */
	void cancel() {
		if (isRecording)
			stopRecord();
		// Deletes the recording, including one that was just stopped above.
		if (videoFile != null && videoFile.exists())
			videoFile.delete();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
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
