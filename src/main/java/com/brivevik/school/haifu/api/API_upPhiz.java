/*
 * A thread whose run posts one message to the given Handler, carrying a Bundle with "msg" set to
 * 200; the context must belong to a School application, or the constructor's cast fails.
 */
package com.brivevik.school.haifu.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivevik.school.haifu.School;

public class API_upPhiz extends Thread {
	Handler mHandler;
	School school;
	Context mcontext;
	public API_upPhiz(Handler handler,Context context) {
		 mHandler=handler;
		 school=(School)context.getApplicationContext();
		 mcontext=context;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
	     Bundle b = new Bundle();
    	 b.putInt("msg", 200);
	     msg.setData(b);
         mHandler.sendMessage(msg);
	    
	}

}
