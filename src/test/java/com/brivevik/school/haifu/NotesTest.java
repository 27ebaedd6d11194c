package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivevik.school.haifu.data.DataMessage_User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;

/** Notices and news: browsing a category's feed, from the role's menu, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class NotesTest extends NotesScreens {
	@Test
	public void feedShowsPostsWithPicturesLinkCountersAndComments() throws Exception {
		NoteActivity feed = category(signIn("parent"), 1);
		assertEquals(List.of("2007", "2006", "2005", "2004", "2003"), fids());
		List<String> texts = app.texts();
		assertTrue(texts.contains("国庆放假通知：10月1日至7日放假，8日正常入园。"));
		assertTrue(texts.contains("放假安排"));
		assertTrue(texts.contains("张小明妈妈 (家长) : 祝老师们节日快乐！"));
		ListView list = feed.mPullDownView.getListView();
		View row = list.getChildAt(2);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageLine1_ImageView2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imageLine1_ImageView3).getVisibility());
	}

	@Test
	public void theWeeklyMenusFileOpensFromTheFeed() throws Exception {
		NoteActivity feed = category(signIn("parent"), 6);
		row(feed, 0).findViewById(R.id.note_item_f_layout).performClick();
		Intent view = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Store.find("notes", "FID", "2051").getString("Document"), view.getData().toString());
	}

	@Test
	public void aNewDoctorsPostIsFlaggedAndOpeningTheCachedFeedFetchesItAndClearsTheFlag() throws Exception {
		// Opening category 7 once fills the cache that the later visit reads.
		category(signIn("parent"), 7).gotoBack();
		Store.list("notes").put(new org.json.JSONObject(Store.find("notes", "FID", "2061").toString()).put("FID", "2062"));
		Store.addUnread("1003", "YiShengFlag", 1);
		Activity menu = signIn("parent");
		assertEquals("1", ((android.widget.TextView) menu.findViewById(R.id.mainmenu_ImageView_dc)).getText().toString());
		category(menu, 7);
		assertEquals(List.of("2062", "2061"), fids());
		// Opening the feed clears the doctor flag.
		assertEquals("0", school.NurseFlag);
	}

	@Test
	public void moreFirstPagesThroughTheLocalCacheThenAsksTheServer() throws Exception {
		NoteActivity feed = category(signIn("parent"), 1);
		Store.remove("notes", "FID", "2001");
		((View) feed.mPullDownView.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		idle(feed);
		// 2001 was removed from the store first, yet it shows, so this page of "more" comes from
		// the local cache.
		assertEquals(List.of("2007", "2006", "2005", "2004", "2003", "2002", "2001"), fids());
		Store.list("notes").put(new org.json.JSONObject(Store.find("notes", "FID", "2002").toString()).put("FID", "1999"));
		((View) feed.mPullDownView.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		idle(feed);
		// 1999 exists only in the store, so once the cache is used up the next "more" asks the
		// server.
		assertEquals("1999", fids().get(7));
	}

	@Test
	public void aPostDeletedMeanwhileLeavesTheListWhenOpened() throws Exception {
		NoteActivity feed = category(signIn("parent"), 1);
		Store.remove("notes", "FID", "2007");
		ListView list = feed.mPullDownView.getListView();
		// Child 2 at position 2 is the first row, 2007, which is already gone from the store.
		list.performItemClick(list.getChildAt(2), 2, 0);
		idle(feed);
		assertEquals(List.of("2006", "2005", "2004", "2003"), fids());
	}

	@Test
	public void postAndClassButtonsFollowRoleAndCategory() throws Exception {
		NoteActivity feed = category(signIn("teacher"), 1);
		assertEquals(View.GONE, feed.findViewById(R.id.note_addpost).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.note_SelecteClass_Layout).getVisibility());
		feed.gotoBack();
		feed = category(app.until(10000, MainMenuActivity.class), 3);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.note_addpost).getVisibility());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.note_SelecteClass_Layout).getVisibility());
		// The teacher sees 2023 and 2021 but not 2022, which the principal sees in the same
		// category.
		assertEquals(List.of("2023", "2021"), fids());
		feed.gotoBack();
		feed = category(signIn("parent"), 3);
		assertEquals(View.GONE, feed.findViewById(R.id.note_addpost).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.note_SelecteClass_Layout).getVisibility());
	}

	@Test
	public void pullDownShowsAPostPublishedMeanwhile() throws Exception {
		NoteActivity feed = category(signIn("parent"), 2);
		assertEquals(List.of("2012", "2011"), fids());
		Store.list("notes").put(new org.json.JSONObject(Store.find("notes", "FID", "2012").toString())
				.put("FID", "2013").put("Describe", "新的动态"));
		pullDown(feed.mPullDownView.getListView());
		idle(feed);
		assertEquals(List.of("2013", "2012", "2011"), fids());
		assertTrue(app.texts().contains("新的动态"));
	}

	@Test
	public void classButtonFiltersTheFeedByClass() throws Exception {
		NoteActivity feed = category(signIn("principal"), 3);
		assertEquals(List.of("2023", "2022", "2021"), fids());
		feed.findViewById(R.id.btn_Class).performClick();
		// Third class in the dialog; only 2022 belongs to it.
		choose(2);
		idle(feed);
		assertEquals(List.of("2022"), fids());
		assertEquals("中二班", ((android.widget.TextView) feed.findViewById(R.id.btn_Class)).getText().toString());
	}

	@Test
	public void searchFindsPostsByKeyword() throws Exception {
		NoteActivity feed = category(signIn("parent"), 1);
		feed.note_EditText_search.setText("消防");
		feed.findViewById(R.id.note_ImageButton_search).performClick();
		idle(feed);
		assertEquals(List.of("2004"), fids());
		feed.note_EditText_search.setText("");
		feed.findViewById(R.id.note_ImageButton_search).performClick();
		// An empty search brings back the full first page of five.
		assertEquals(5, fids().size());
	}

	@Test
	public void headerShowsTheWeeksAndTheMonthsPostCounts() throws Exception {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DAY_OF_MONTH, 1);
		// The copy is dated the first day of next month at 08:00.
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd 08:00:00").format(next.getTime());
		Store.list("notes").put(new org.json.JSONObject(Store.find("notes", "FID", "2041").toString())
				.put("FID", "2042").put("CreateTime", date));
		NoteActivity feed = category(signIn("parent"), 5);
		View header = feed.mPullDownView.getListView().getChildAt(1);
		assertEquals("1", ((android.widget.TextView) header.findViewById(R.id.note_TextView_time)).getText().toString());
		assertEquals("0", ((android.widget.TextView) header.findViewById(R.id.note_TextView_style)).getText().toString());
	}

	@Test
	public void coverPictureIsTakenWithTheCameraKeptOnThePhoneAndReset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoteActivity feed = category(signIn("parent"), 1);
		feed.mPullDownView.getListView().getChildAt(1).findViewById(R.id.note_ImageView_style).performClick();
		choose(1);
		app.until(5000, CameraPreview.class).findViewById(R.id.takepicture).performClick();
		Bitmap shot = Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(DataMessage_User.mCurrentPhotoFile));
		String photo = DataMessage_User.mCurrentPhotoFile;
		returnTo(feed);
		MyCutPhotoActivity cut = (MyCutPhotoActivity) app.until(5000, MyCutPhotoActivity.class);
		Intent crop = shadowOf(cut).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(12, crop.getIntExtra("aspectX", 0));
		shadowOf(cut).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		app.waitFor(cut::isFinishing, 5000);
		returnTo(feed);
		// The cover path is kept per user, under the parent's 1003.
		String cover = feed.getSharedPreferences("School_backgroundFile_1003", 0).getString("picture", "");
		assertTrue(new File(cover).length() > 0);
		assertEquals(cover, NoteActivity.mCurrentPhotoFile2.getPath());
		feed.mPullDownView.getListView().getChildAt(1).findViewById(R.id.note_ImageView_style).performClick();
		// Item 0 resets the cover: the preference becomes "" and the file is deleted.
		choose(0);
		assertEquals("", feed.getSharedPreferences("School_backgroundFile_1003", 0).getString("picture", null));
		assertFalse(new File(cover).exists());
	}
}

/** Sign-in, the category buttons of the menus, and waiting for the notes screens (shared by the notes tests). */
abstract class NotesScreens {
	AppDriver app = new AppDriver();
	School school = (School) RuntimeEnvironment.getApplication();

	/** Signs in (API_Login, as the login screen does) and opens the role's menu. */
	Activity signIn(String name) throws Exception {
		int[] code = {0};
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				code[0] = msg.getData().getInt("msg");
			}
		};
		new API_Login(h, school, name, "123456", true).start();
		// A reply whose "msg" is 0 cannot be told from no reply and runs into the 20 s timeout.
		app.waitFor(() -> code[0] != 0, 20000);
		// userst 1 or 4 gets PMainMenuActivity; any other value gets MainMenuActivity.
		Class<?> menu = school.userst == 1 || school.userst == 4 ? PMainMenuActivity.class : MainMenuActivity.class;
		return app.open(new Intent(school, menu));
	}

	/** Taps the menu's category button n (1..7) and waits for the feed. */
	NoteActivity category(Activity menu, int n) throws Exception {
		menu.getClass().getMethod("mbtn" + n + "click", View.class).invoke(menu, new View(menu));
		NoteActivity feed = (NoteActivity) app.until(10000, NoteActivity.class);
		idle(feed);
		return feed;
	}

	void idle(NoteActivity feed) {
		app.waitFor(() -> feed.PullDown_page == 0 && !feed.isRefreshing && (feed.dialog == null || !feed.dialog.isShowing())
				&& !alive(feed.API_getNoteNewMessage2) && !alive(feed.API_getNoteBackMessage2), 20000);
		app.run(300);
	}

	static boolean alive(Thread t) {
		return t != null && t.isAlive();
	}

	List<String> fids() {
		List<String> out = new java.util.ArrayList<String>();
		for (com.brivevik.school.haifu.data.User_comment c : school.User_message)
			out.add(c.getFID());
		return out;
	}

	/** Picks item which of the dialog on screen. */
	void choose(int which) {
		// Wait for a dialog with a list; a plain message dialog has no list view and cannot be
		// chosen from.
		app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
	}

	/** The screen the current one started, also when it was started by action (as NoteShowList and NotePhizList are). */
	Activity started(long ms) throws Exception {
		Activity from = app.current;
		try {
			app.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, ms);
		} catch (RuntimeException e) { // NoteActivity.gotoPhiz interrupts the UI thread (harmless on a device)
			if (!(e.getCause() instanceof InterruptedException))
				throw e;
			// Wait again after the interrupt, as the intent may be queued only after it.
			app.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, ms);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next.getComponent() == null)
			next.setComponent(new android.content.ComponentName(school,
					school.getPackageManager().resolveActivity(next, 0).activityInfo.name));
		return app.open(next);
	}

	/** Row i (0 = the first post) of the feed. */
	View row(NoteActivity feed, int i) {
		// Two children come before the first post; child 1 is the header with the counts and the
		// cover picture. getChildAt only returns laid-out views, which the tall screen in @Config
		// keeps to all rows.
		return feed.mPullDownView.getListView().getChildAt(i + 2);
	}

	/** The pull-down gesture on a list. */
	void pullDown(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// 24 move events from y 120 to 1500 in 60 px steps, all stamped with the same time t.
		for (int y = 120; y <= 1500; y += 60)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
	}

	/** Goes back to screen to, handing it the result of the screen on top (when it asked for one), and resumes it. */
	Activity returnTo(Activity to) {
		Activity from = app.current;
		// Result code 0 is RESULT_CANCELED, so a plain cancel with no intent is not passed on.
		if (shadowOf(from).getResultIntent() != null || shadowOf(from).getResultCode() != 0)
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// onResume is protected, hence the reflective call. app.current must follow, so the next
		// returnTo or started() starts from this screen.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(to, "onResume");
		app.current = to;
		return to;
	}
}
