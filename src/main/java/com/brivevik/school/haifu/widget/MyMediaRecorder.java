/*
 * Records microphone audio to the given file, starting in the constructor, and runs as a thread
 * that times the recording. Once 30 seconds pass, it posts one message to the handler whose Bundle
 * holds key "msg", unless stopRecorder runs first. The caller must start() the thread for the
 * timer to run; stopRecorder both ends the recording and ends the loop.
 */
package com.brivevik.school.haifu.widget;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class MyMediaRecorder extends Thread {

	File myFile =null;
	MediaRecorder mr = null;
	/**
	 * True only when prepare and start both succeeded, so stopRecorder touches the recorder only
	 * if it is running.
	 */
	boolean is = false;
	long TimeRecorder = 0;
	/**
	 * Volatile so a stopRecorder call from another thread ends the run loop.
	 */
	volatile boolean isThread = false;
	Handler mHandler;
	public MyMediaRecorder(File outputfile,Handler mhandler) {
		myFile =outputfile;
		mHandler=mhandler;
		isThread = false;
		
		try {
			myFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);		
		mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// A cap of 3 × 1024 × 1024 = 3,145,728 bytes.
		mr.setMaxFileSize(1024*1024*3);								//最大录制3M
		mr.setMaxDuration(1000*20);									//最大录制时间20秒
		mr.setOutputFile(myFile.getAbsolutePath());
	
		try {
			mr.prepare();
			mr.start();
			is =true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The clock starts even if the recorder failed to start, so the timer message still fires.
		TimeRecorder =System.currentTimeMillis();
	}
	 
	public void stopRecorder(){
		isThread = true;
		if(is){	
			try {
				mr.stop();
			} finally {
				// Release runs even if stop throws, though that exception still reaches the
				// caller.
				mr.release();
				mr = null;
				is = false;
			}
		}
	}
	
	public void run(){
		// 超过30秒后通知处理器
		while (!isThread) {
			// Checked without pausing; setting isThread after 30,000 ms sends the message at most
			// once.
			if(System.currentTimeMillis()-TimeRecorder>1000*30){
				TimeRecorder = 0;
				isThread = true;
				Message ms = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("msg", 780);
				ms.setData(b);
				mHandler.sendMessage(ms);
			}
		}
	}
}
