/*
 * Covers the settings list and the screens it opens, the web views, feedback and the device photo
 * and video pickers, using AccountTest's static helpers for sign-in, taps, files and fake device
 * media. Web screens are checked through the last URL the shadowed WebView loaded, and page
 * fetches that URL to read the body. Pickers report through static fields of DataMessage_User and
 * AccountTest.DeviceMedia. Because those statics outlive a test, setUp empties them before each
 * test.
 */
package com.brivevik.school.haifu;

import static com.brivevik.school.haifu.AccountTest.devicePhoto;
import static com.brivevik.school.haifu.AccountTest.jpeg;
import static com.brivevik.school.haifu.AccountTest.press;
import static com.brivevik.school.haifu.AccountTest.school;
import static com.brivevik.school.haifu.AccountTest.setting;
import static com.brivevik.school.haifu.AccountTest.settings;
import static com.brivevik.school.haifu.AccountTest.signIn;
import static com.brivevik.school.haifu.AccountTest.type;
import static com.brivevik.school.haifu.AccountTest.waitToast;
import static com.brivevik.school.haifu.AccountTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.ItemUrl;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

import backend.Store;

/** Settings, the web pages, the feedback screen and the device pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	AppDriver app;

	/**
	 * A fresh driver each test and cleared static media and selection lists keep one test's picks
	 * from leaking into the next, since these lists are static and outlive a test instance.
	 */
	@Before
	public void setUp() {
		app = new AppDriver();
		AccountTest.DeviceMedia.images.clear();
		AccountTest.DeviceMedia.videos.clear();
		DataMessage_User.filephotolist.clear();
	}

	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.news_WebView1)).getLastLoadedUrl();
	}

	/** What the page at this URL shows (the backend serves it). */
	static String page(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		signIn(app, "teacher", "123456");
		settings(app);
		// setting taps a row and waits for its screen; after each one the settings screen is
		// opened again directly, so the next row is tapped from a known screen.
		setting(app, R.string.setting0, PProfileActivity.class);
		app.open(new Intent(app.current, SettingsActivity.class));
		setting(app, R.string.setting1, SetAccountActivity.class);
		app.open(new Intent(app.current, SettingsActivity.class));
		setting(app, R.string.setting2, SetNotificationActivity.class);
		app.open(new Intent(app.current, SettingsActivity.class));
		Activity faq = setting(app, R.string.setting5, FAQActivity.class);
		assertEquals("http://help.example/how.htm?SchooleId=1", loaded(faq));
		assertTrue(page(loaded(faq)).contains("海富实验幼儿园功能介绍"));
		// The FAQ screen is left through its clickback method, found by name, and must return to
		// SettingsActivity.
		press(faq, "clickback");
		app.until(5000, SettingsActivity.class);
		Activity about = setting(app, R.string.setting7, AboutActivity.class);
		assertEquals("http://about.school.example/about.htm?SchooleId=1", loaded(about));
		assertTrue(page(loaded(about)).contains("关于海富实验幼儿园"));
	}

	@Test
	public void administratorHasNoPushOrCacheItems() throws Exception {
		signIn(app, "admin", "123456");
		Activity s = settings(app);
		// Rows are told apart by a tag holding their label string; the push and cache rows must be
		// GONE and the profile row VISIBLE, and other rows are not checked.
		ViewGroup list = s.findViewById(R.id.settings_LinearLayout_mainView);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (s.getString(R.string.setting2).equals(tag) || s.getString(R.string.setting3).equals(tag))
				assertEquals(View.GONE, list.getChildAt(i).getVisibility());
			else if (s.getString(R.string.setting0).equals(tag))
				assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
		}
	}

	@Test
	public void termsPageBeforeSignIn() throws Exception {
		app.launch();
		Activity login = app.until(10000, LoginActivity.class);
		press(login, "Termclick");
		Activity terms = app.until(5000, TermsActivity.class);
		assertTrue(page(loaded(terms)).contains("使用条款"));
	}

	@Test
	public void clearsTheCache() throws Exception {
		signIn(app, "teacher", "123456");
		// The cache file under calender/data and the message database must go, while
		// data/login.txt, which holds the sign-in, must survive the clear.
		File cached = write(new File(school().datapath.get(0), "calender/data/c.txt"), new byte[] {1});
		File login = new File(school().datapath.get(0), "data/login.txt");
		assertTrue(login.exists());
		app.current.openOrCreateDatabase("message_1002_5", 0, null).close();
		Activity s = settings(app);
		AccountTest.tapSetting(s, R.string.setting3);
		waitToast(app, "缓存已清除");
		assertFalse(cached.exists());
		assertTrue(login.exists());
		assertFalse(Arrays.asList(s.databaseList()).contains("message_1002_5"));
	}

	@Test
	public void softwareUpdate() throws Exception {
		signIn(app, "teacher", "123456");
		Activity s = settings(app);
		AccountTest.tapSetting(s, R.string.setting4);
		// Waits for a dialog with this exact title, since an earlier dialog may still be the
		// latest one.
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
		// The negative button of the update dialog is the one that opens the download in a browser
		// as an ACTION_VIEW intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.run(300);
		Intent browser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.school.example/download/haifu-1.1.apk", browser.getDataString());
		// Setting the stored version to 1.0 makes the second check report no newer version through
		// a toast.
		Store.find("versions", "AppNo", "100").put("Version", "1.0");
		AccountTest.tapSetting(s, R.string.setting4);
		waitToast(app, "1.0已是最新版本");
	}

	@Test
	public void bannerOpensItsPage() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) signIn(app, "teacher", "123456");
		View banner = menu.imgListViews.get(0).getImageView();
		ItemUrl item = (ItemUrl) banner.getTag();
		// The banner picture is downloaded in the background, so the click waits until its file is
		// non-empty.
		File picture = item.getFile(School.LOGO_PATH + School.imagepage, item.getLogoImage());
		app.waitFor(() -> picture.length() > 0, 10000);
		banner.performClick();
		Activity web = app.until(5000, WebButton_NewActivity.class);
		assertEquals(item.getLink(), loaded(web));
		assertNotNull(web.findViewById(R.id.news_webView_image).getBackground());
		assertEquals(View.VISIBLE, web.findViewById(R.id.news_WebView_layout).getVisibility());
		// The overlay layout is visible on opening and must be GONE after 1500 ms of looper time.
		app.run(1500);
		assertEquals(View.GONE, web.findViewById(R.id.news_WebView_layout).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.weblogin).getVisibility());
		web.findViewById(R.id.fag_btn_close).performClick();
		app.until(5000, MainMenuActivity.class);
	}

	@Test
	public void linkViewerOpensHttpInsideAndOtherLinksOutside() throws Exception {
		signIn(app, "teacher", "123456");
		Activity web = app.open(new Intent(app.current, WebPageActivity.class).putExtra("url", "http://school.example/news.htm"));
		WebView view = web.findViewById(R.id.news_WebView1);
		assertEquals("http://school.example/news.htm", loaded(web));
		// False means the http link loads inside the view; true for the tel: link means the app
		// handled it by starting an ACTION_VIEW intent with the same URI.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://school.example/a.htm"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:075526880001"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:075526880001", dial.getDataString());
		web.findViewById(R.id.fag_btn_close).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void feedbackScreenSendsItsText() throws Exception {
		signIn(app, "parent", "123456");
		Activity f = app.open(new Intent(app.current, FeedbackActivity.class));
		type(f, R.id.feedback_EditText_detail, "希望增加午睡时间的通知");
		f.findViewById(R.id.feedback_Button_next).performClick();
		app.until(10000, SettingsActivity.class);
		// The feedback is checked as the last entry of the emails list, with the signed-in
		// parent's UserID.
		JSONArray mails = Store.list("emails");
		assertEquals("希望增加午睡时间的通知", mails.getJSONObject(mails.length() - 1).getString("Describe"));
		assertEquals("1003", mails.getJSONObject(mails.length() - 1).getString("UserID"));
	}

	@Test
	public void secondWebScreenOpensItsUrl() throws Exception {
		signIn(app, "teacher", "123456");
		Activity web = app.open(new Intent(app.current, WebButton_New2Activity.class).putExtra("url", "http://school.example/news.htm"));
		assertEquals("http://school.example/news.htm", loaded(web));
		web.findViewById(R.id.fag_btn_close).performClick();
		app.until(5000, MainMenuActivity.class);
	}

	@Test
	public void photoPickerHandsBackTheChosenPictures() throws Exception {
		signIn(app, "teacher", "123456");
		File p1 = devicePhoto();
		File p2 = write(new File(p1.getParentFile(), "p2.jpg"), jpeg(300, 400, Color.YELLOW));
		// The second photo is added in the same Camera album as devicePhoto's, so the album list
		// must show one entry holding both pictures.
		AccountTest.DeviceMedia.add(false, p2, 8, "Camera", 0);
		// A limit of 9 lets both pictures be selected in one pass.
		DataMessage_User.max_select_count = 9;
		Activity picker = app.open(new Intent(app.current, PhotoAlbumFileActivity.class));
		ListView albums = picker.findViewById(R.id.photo_album_listview);
		app.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1, 5000);
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		GridView grid = picker.findViewById(R.id.photo_album_gridview);
		// Clicks positions 0 and 1 with freshly built item views; the picker then finishes and
		// leaves one entry per picture, each pointing at a non-empty file.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		picker.findViewById(R.id.photo_ok_btn).performClick();
		app.waitFor(picker::isFinishing, 10000);
		assertEquals(2, DataMessage_User.filephotolist.size());
		for (int i = 0; i < 2; i++)
			assertTrue(new File(DataMessage_User.filephotolist.get(i).getPhotoPath2()).length() > 0);
	}

	@Test
	public void videoPickerHandsBackTheChosenVideo() throws Exception {
		signIn(app, "teacher", "123456");
		File video = write(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Video/v1.mp4"), new byte[2048]);
		// The video is registered with duration 65000 ms; 65 s is 1 min 5 s, so the picker must
		// show "00:01:05".
		AccountTest.DeviceMedia.add(true, video, 21, "Video", 65000);
		Bitmap thumb = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// The stub bitmap gives MediaStore a thumbnail to return, so the picker can write the
		// non-empty image file checked at the end.
		ShadowMediaStore.setStubBitmapForThumbnails(thumb);
		// Cleared first, so a non-null value afterwards can only come from this pick.
		DataMessage_User.filevideo = null;
		Activity picker = app.open(new Intent(app.current, VideoAlbumFileActivity.class));
		ListView albums = picker.findViewById(R.id.video_album_listview);
		app.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1, 5000);
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		GridView grid = picker.findViewById(R.id.video_album_gridview);
		grid.performItemClick(null, 0, 0);
		app.waitFor(picker::isFinishing, 10000);
		assertEquals(video.getPath(), DataMessage_User.filevideo.getVideoPath());
		assertEquals(21, DataMessage_User.filevideo.getPhotoID());
		assertEquals("00:01:05", DataMessage_User.filevideo.getTimeLeng());
		assertTrue(new File(DataMessage_User.filevideo.getImagePath()).length() > 0);
	}
}
