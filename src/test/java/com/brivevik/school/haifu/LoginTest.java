/*
 * Drives API_Login under Robolectric and checks both the reply code and what a sign-in leaves in
 * the School application object and the account database. The login helper starts the API thread
 * with a main-looper Handler that stores the reply code. It then steps AppDriver until a nonzero
 * code arrives or twenty seconds pass.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** API_Login against the backend replacement, and offline from the cached answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	AppDriver app;
	School school;
	/**
	 * Reply code of the latest login call; 0 means no reply yet, which keeps the polling loop
	 * running.
	 */
	int code;

	@Before
	public void setUp() {
		app = new AppDriver();
		school = (School) RuntimeEnvironment.getApplication();
	}

	int login(String name, String pwd) {
		// Reset first, or a code left by an earlier call would end the wait at once.
		code = 0;
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				code = msg.getData().getInt("msg");
			}
		};
		new API_Login(h, school, name, pwd, true).start();
		// The handler runs on the main looper, so the wait steps the app driver instead of
		// sleeping; on timeout 0 is returned, which fails every assertion here.
		long end = System.currentTimeMillis() + 20000;
		while (code == 0 && System.currentTimeMillis() < end)
			app.step();
		return code;
	}

	@Test
	public void principalSignsInAndIsSaved() {
		assertEquals(1, login("principal", "123456"));
		assertEquals("1001", school.MID);
		assertEquals("R1001", school.MRID);
		assertEquals("1", school.SchoolID);
		assertEquals(1, school.userst);
		assertEquals("王校长", school.MName);
		assertEquals(1, school.AcountDBHelper.queryExits("1001"));
	}

	@Test
	public void wrongPasswordGives22AndSavesNothing() {
		assertEquals(22, login("principal", "wrong"));
		assertEquals(0, new AcountDBHelper(school).queryExits("1001"));
	}

	@Test
	public void offlineSignInUsesTheCachedAnswer() {
		assertEquals(1, login("parent", "123456"));
		// With the saved account row deleted and no active network, the later sign-ins must be
		// answered from the cache: a wrong password gives 99, the right one gives 1 and writes the
		// row again.
		new AcountDBHelper(school).delbyuid("1003");
		ConnectivityManager cm = (ConnectivityManager) school.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(99, login("parent", "other"));
		assertEquals(1, login("parent", "123456"));
		assertEquals(3, school.userst);
		assertEquals("张小明", school.SNAME);
		assertEquals(1, school.AcountDBHelper.queryExits("1003"));
	}
}
