/*
 * UI tests that sign in through the login screen and then drive the account list, password change,
 * push switches, personal, child and school profiles. Data goes to and from backend.Store.
 * AppDriver launches the app, waits for a given screen and tracks the current one in `current`,
 * which the press helpers use. DeviceMedia serves media store queries from static lists, and crop
 * answers crop requests by writing a JPEG where the intent asks. Static state in DeviceMedia and
 * DataMessage_User outlives a test, so setUp clears it before each one.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.school.haifu.data.DataMessage_User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Accounts, password, push switches and the three profile screens, driven from the menus against the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	AppDriver app;

	@Before
	public void setUp() {
		// A fresh driver per test, so `current` never points at a screen from an earlier test.
		app = new AppDriver();
		DeviceMedia.images.clear();
		DeviceMedia.videos.clear();
		DataMessage_User.filephotolist.clear();
		DataMessage_User.isgotoCamera = 0;
		// Marks external storage as mounted so the app's paths under it can be written.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	static School school() {
		// The running Application is the app's School, whose shared fields the tests assert on.
		return (School) RuntimeEnvironment.getApplication();
	}

	/** Starts the app and signs in through the login screen; returns the role's menu. */
	static Activity signIn(AppDriver app, String uid, String pwd) throws Exception {
		app.launch();
		Activity a = app.until(10000, LoginActivity.class);
		((EditText) a.findViewById(R.id.login_EditText_uid)).setText(uid);
		((EditText) a.findViewById(R.id.login_EditText_pwd)).setText(pwd);
		// The accept button is clicked before login, as the user must do.
		a.findViewById(R.id.login_ImageButton_accept).performClick();
		a.findViewById(R.id.login_Button_login).performClick();
		// Returns whichever menu the signed-in role lands on.
		return app.until(15000, MainMenuActivity.class, PMainMenuActivity.class);
	}

	/** Calls the screen's android:onClick method as its button does. */
	static void press(Activity a, String method) throws Exception {
		// getMethod finds only public methods taking a View; the decor view is passed as the
		// clicked view. A missing method throws NoSuchMethodException.
		a.getClass().getMethod(method, View.class).invoke(a, a.getWindow().getDecorView());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a Settings item by its label. */
	static void tapSetting(Activity a, int label) {
		// Rows are matched by a tag equal to the label text, and every matching row is clicked.
		ViewGroup list = a.findViewById(R.id.settings_LinearLayout_mainView);
		String s = a.getString(label);
		for (int i = 0; i < list.getChildCount(); i++)
			if (s.equals(list.getChildAt(i).getTag()))
				list.getChildAt(i).performClick();
	}

	/** Opens a Settings item's screen. */
	static Activity setting(AppDriver app, int label, Class<?> screen) throws Exception {
		tapSetting(app.current, label);
		return app.until(5000, screen);
	}

	static Activity settings(AppDriver app) throws Exception {
		press(app.current, "settingsClick");
		return app.until(5000, SettingsActivity.class);
	}

	static void waitToast(AppDriver app, String text) {
		// Polls the newest toast's text for up to 10 seconds.
		app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static String alertMessage() {
		// Reads the newest alert dialog; assumes one has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A real JPEG of w x h pixels. */
	static byte[] jpeg(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90, so image decoders read it as a real picture.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws Exception {
		// Creates missing parent folders and overwrites any existing file.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Stands for the device's media store (authority "media"): the pictures and videos on the device. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Static, so every provider instance sees the same rows; setUp empties both lists.
		 */
		static final List<ContentValues> images = new ArrayList<ContentValues>(), videos = new ArrayList<ContentValues>();

		static void add(boolean video, File f, int id, String bucket, long duration) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.MediaColumns._ID, String.valueOf(id));
			v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
			v.put(MediaStore.MediaColumns.DATA, f.getPath());
			// The bucket id is taken from the name's hash, so files with the same album name group
			// together.
			v.put(MediaStore.MediaColumns.BUCKET_ID, bucket.hashCode());
			v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
			// The id offset gives each item its own added time.
			v.put(MediaStore.MediaColumns.DATE_ADDED, 1400000000L + id);
			v.put(MediaStore.MediaColumns.DURATION, duration);
			(video ? videos : images).add(v);
			// Registers the provider under the media store authority so app queries reach query
			// below.
			Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// URIs whose path contains "video" read the video list. Rows follow the asked
			// projection, and columns not stored come back null.
			for (ContentValues v : uri.getPath().contains("video") ? videos : images) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = v.get(projection[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's gallery: album "Camera" with one picture. */
	static File devicePhoto() throws Exception {
		// One blue 400x300 picture in album "Camera" with id 7, under the external storage root.
		File f = write(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg"), jpeg(400, 300, Color.BLUE));
		DeviceMedia.add(false, f, 7, "Camera", 0);
		return f;
	}

	/** From a screen that just opened the gallery picker: picks the album's only picture; back on the screen. */
	static void pickFromGallery(AppDriver app, Activity caller) throws Exception {
		Activity picker = app.until(5000, PhotoAlbumFileActivity.class);
		ListView albums = picker.findViewById(R.id.photo_album_listview);
		// The picker must list exactly one album before its first row is clicked.
		app.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1, 5000);
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		GridView grid = picker.findViewById(R.id.photo_album_gridview);
		grid.performItemClick(null, 0, 0);
		// Picking the first grid item should finish the picker with RESULT_OK and a non-empty file
		// in DataMessage_User.
		app.waitFor(picker::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(new File(DataMessage_User.filephotolist.get(0).getPhotoPath2()).length() > 0);
		app.current = caller;
		// Pausing and resuming the caller matches returning to it from the picker.
		new Instrumentation().callActivityOnPause(caller);
		new Instrumentation().callActivityOnResume(caller);
	}

	/** The last screen the activity started for result with this request code. */
	static ShadowActivity.IntentForResult started(Activity a, int requestCode) {
		ShadowActivity.IntentForResult r, found = null;
		// Drains every queued start-for-result intent and keeps the last one with the code; null
		// if none. Later calls see only newer starts.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
			if (r.requestCode == requestCode)
				found = r;
		return found;
	}

	/** Stands for the system crop screen the activity started for result: writes the cropped picture and returns. */
	static void crop(Activity a, int requestCode, int w, int h) throws Exception {
		ShadowActivity.IntentForResult r = started(a, requestCode);
		// The request must be the crop action. The JPEG is written to its EXTRA_OUTPUT path, and
		// RESULT_OK is returned with an empty intent.
		assertEquals("com.android.camera.action.CROP", r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), jpeg(w, h, Color.GREEN));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
	}

	static List<String> accounts(Activity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = a.findViewById(R.id.account_LinearLayout_mainView);
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.accountitem_TextView_text)).getText().toString());
		return out;
	}

	static View accountRow(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.account_LinearLayout_mainView)).getChildAt(i);
	}

	/** From a menu: the account list, "add", and sign in there as another user. */
	static void addAccount(AppDriver app, String uid) throws Exception {
		app.run(1100); // the saved accounts are ordered by their sign-in time, kept to the second
		press(app.current, "mbtnAccountclick");
		app.until(5000, AccountActivity.class).findViewById(R.id.account_Button_add).performClick();
		// Signs in with the shared test password.
		Activity a = app.until(5000, LoginOtherActivity.class);
		type(a, R.id.loginother_EditText_uid, uid);
		type(a, R.id.loginother_EditText_pwd, "123456");
		a.findViewById(R.id.loginother_ImageButton_accept).performClick();
		a.findViewById(R.id.loginother_Button_login).performClick();
		app.until(15000, MainMenuActivity.class, PMainMenuActivity.class);
	}

	@Test
	public void switchesToASavedAccountAndAddsOne() throws Exception {
		signIn(app, "teacher", "123456");
		addAccount(app, "parent");
		// Adding the parent account switches the session to it.
		assertEquals(3, school().userst);
		press(app.current, "mbtnAccountclick");
		Activity a = app.until(5000, AccountActivity.class);
		// Accounts are listed newest sign-in first, which is why addAccount waits over a second.
		assertEquals(Arrays.asList("张小明妈妈", "李老师"), accounts(a));
		// Tapping the older account's row switches the session back to it.
		accountRow(a, 1).findViewById(R.id.accountitem_TextView_text).performClick();
		app.until(15000, MainMenuActivity.class);
		assertEquals(2, school().userst);
		assertEquals("李老师", school().MName);
	}

	@Test
	public void removesAccountsUntilTheLoginScreen() throws Exception {
		signIn(app, "teacher", "123456");
		addAccount(app, "parent");
		// Each account has a data folder under the cache root; removing the account must delete
		// it.
		File parentData = new File(School.ALBUM_PATH + School.datapage + "1003/data/login.txt");
		assertTrue(parentData.exists());
		press(app.current, "mbtnAccountclick");
		Activity a = app.until(5000, AccountActivity.class);
		accountRow(a, 0).findViewById(R.id.accountitem_ImageButton_remove).performClick();
		// In this dialog the negative button is the one that removes the account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.until(15000, MainMenuActivity.class);
		assertEquals(2, school().userst);
		assertFalse(parentData.exists());
		press(app.current, "mbtnAccountclick");
		a = app.until(5000, AccountActivity.class);
		assertEquals(Arrays.asList("李老师"), accounts(a));
		accountRow(a, 0).findViewById(R.id.accountitem_ImageButton_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Removing the last saved account returns to the login screen.
		app.until(5000, LoginActivity.class);
	}

	@Test
	public void changesThePassword() throws Exception {
		signIn(app, "teacher", "123456");
		settings(app);
		Activity p = setting(app, R.string.setting1, SetAccountActivity.class);
		type(p, R.id.oldpassword, "123456");
		type(p, R.id.newpassword, "abc789");
		type(p, R.id.repassword, "abc789");
		press(p, "doneClick");
		app.until(10000, SettingsActivity.class);
		// Waits for the success toast the app shows after the change.
		waitToast(app, "成功");
		// the next start signs in with the saved new password
		app.launch();
		// The relaunch goes straight to the menu, which shows the stored password is the new one.
		app.until(15000, MainMenuActivity.class);
		// the old one is refused
		Activity login = app.open(new Intent(app.current, LoginActivity.class));
		type(login, R.id.login_EditText_uid, "teacher");
		type(login, R.id.login_EditText_pwd, "123456");
		login.findViewById(R.id.login_ImageButton_accept).performClick();
		login.findViewById(R.id.login_Button_login).performClick();
		waitToast(app, "用户名或密码错误");
	}

	@Test
	public void passwordChecks() throws Exception {
		signIn(app, "teacher", "123456");
		settings(app);
		Activity p = setting(app, R.string.setting1, SetAccountActivity.class);
		press(p, "doneClick");
		// Checks run in this order: empty fields, then the old password, then the repeat matching
		// the new one.
		assertEquals("密码不能为空", alertMessage());
		type(p, R.id.oldpassword, "111111");
		type(p, R.id.newpassword, "abc789");
		type(p, R.id.repassword, "abc789");
		press(p, "doneClick");
		assertEquals("原密码不正确", alertMessage());
		type(p, R.id.oldpassword, "123456");
		// Only the repeat changes, so it differs from the new password by one character.
		type(p, R.id.repassword, "abc78");
		press(p, "doneClick");
		assertEquals("两次输入的新密码不一致", alertMessage());
		app.run(500);
		// The short run lets pending work finish before checking the store still has the old
		// password.
		assertEquals("123456", Store.find("users", "UID", "teacher").getString("PWD"));
	}

	@Test
	public void switchesAPushOff() throws Exception {
		signIn(app, "teacher", "123456");
		settings(app);
		Activity n = setting(app, R.string.setting2, SetNotificationActivity.class);
		ViewGroup rows = n.findViewById(R.id.settings_LinearLayout_mainView);
		// Row index 5 is the weekly menu switch; btn_switch1 shows on and btn_switch0 off.
		ImageButton menu = rows.getChildAt(5).findViewById(R.id.toggerBtn);
		assertEquals("每周菜单", ((TextView) rows.getChildAt(5).findViewById(R.id.setItemValue)).getText().toString());
		assertEquals(R.drawable.btn_switch1, shadowOf(menu.getDrawable()).getCreatedFromResId());
		menu.performClick();
		app.waitFor(() -> "-1".equals(school().bMenuFlag), 10000);
		assertEquals(R.drawable.btn_switch0, shadowOf(menu.getDrawable()).getCreatedFromResId());
		// After a relaunch the flag comes back from the server still off, while other switches
		// stay "0".
		app.launch();
		app.until(15000, MainMenuActivity.class);
		assertEquals("-1", school().bMenuFlag);
		assertEquals("0", school().bTongZhiFlag);
	}

	@Test
	public void editsMyProfileWithAGalleryPicture() throws Exception {
		signIn(app, "teacher", "123456");
		String oldPhoto = school().MPhoto;
		devicePhoto();
		settings(app);
		Activity p = setting(app, R.string.setting0, PProfileActivity.class);
		assertEquals("teacher", text(p, R.id.pprofile_TextView_id));
		type(p, R.id.pprofile_EditText_name, "李红");
		type(p, R.id.pprofile_EditText_mobile, "13912345678");
		type(p, R.id.pprofile_EditText_brief, "喜欢带孩子们画画");
		type(p, R.id.pprofile_EditText_url, "http://li.school.example");
		type(p, R.id.pprofile_EditText_location, "海富市南区");
		type(p, R.id.pprofile_EditText_email, "li@school.example");
		// radio0 maps to gender "0", checked after the relaunch.
		p.findViewById(R.id.radio0).performClick();
		press(p, "birthDayClick");
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 shows as "05".
		d.updateDate(1990, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(300);
		assertEquals("1990-05-06", text(p, R.id.pprofile_TextView_birth));
		// Opens the lunar date dialog; its positive button copies the text to the clipboard.
		p.findViewById(R.id.pprofile_TextView_nongli).performClick();
		String lunar = alertMessage();
		assertTrue(lunar, lunar.startsWith("1990年") && lunar.length() > 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(300);
		ClipboardManager cb = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(lunar, cb.getPrimaryClip().getItemAt(0).getText().toString());
		press(p, "chooseImage");
		// Item 1 of the chooser opens the gallery picker; item 0 opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery(app, p);
		// Request code 3021 starts the crop for a gallery picture.
		crop(p, 3021, 100, 100);
		// Waits until the cropped bitmap is stored and the progress dialog has closed.
		app.waitFor(() -> school().MTempBitmap != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		press(p, "doneClick");
		waitToast(app, "成功");
		assertEquals("李红", school().MName);
		app.launch();
		app.until(15000, MainMenuActivity.class);
		assertEquals("李红", school().MName);
		assertEquals("1990-05-06", school().MBirthday);
		assertEquals("0", school().MGender);
		assertEquals("13912345678", school().MMobile);
		assertEquals("海富市南区", school().MLocation);
		assertEquals("li@school.example", school().MEmail);
		// A new upload must give the photo a new name ending in ".jpg".
		assertNotEquals(oldPhoto, school().MPhoto);
		assertTrue(school().MPhoto.endsWith(".jpg"));
	}

	@Test
	public void profileChecks() throws Exception {
		signIn(app, "teacher", "123456");
		settings(app);
		Activity p = setting(app, R.string.setting0, PProfileActivity.class);
		// A 7-digit mobile is refused; once the field is cleared, an email without a dot in the
		// domain is refused.
		type(p, R.id.pprofile_EditText_mobile, "1391234");
		press(p, "doneClick");
		assertEquals("请输入正确的手机号码", alertMessage());
		type(p, R.id.pprofile_EditText_mobile, "");
		type(p, R.id.pprofile_EditText_email, "li@school");
		press(p, "doneClick");
		assertEquals("请输入正确的电子邮箱", alertMessage());
		app.run(500);
		// After both refusals the stored mobile keeps its original value.
		assertEquals("13800000002", Store.find("users", "UID", "teacher").getString("Mobile"));
	}

	@Test
	public void editsTheChildProfileWithACameraPicture() throws Exception {
		signIn(app, "parent", "123456");
		String oldPhoto = school().SPhoto;
		press(app.current, "SProfileclick");
		Activity s = app.until(5000, SProfileActivity.class);
		assertEquals("张小明", text(s, R.id.nameText));
		// An empty name is refused before any photo work.
		type(s, R.id.nameText, "");
		press(s, "doneClick");
		assertEquals("请输入姓名", alertMessage());
		type(s, R.id.nameText, "张明明");
		type(s, R.id.interstText, "踢足球");
		type(s, R.id.achieveText, "跳绳比赛第二名");
		press(s, "chooseImage");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Request code 3023 opens CameraPreview. Its jpegCallback is fed a 640x480 picture, and
		// its result goes back to the profile screen.
		ShadowActivity.IntentForResult toCamera = started(s, 3023);
		CameraPreview camera = (CameraPreview) app.open(toCamera.intent);
		camera.jpegCallback.onPictureTaken(jpeg(640, 480, Color.RED), camera.camera);
		shadowOf(s).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The screen then starts a cut screen with 3023 again, which sends its own crop request
		// with 3025 and finishes once the crop returns.
		ShadowActivity.IntentForResult toCut = started(s, 3023);
		Activity cut = app.open(toCut.intent);
		crop(cut, 3025, 300, 300);
		assertTrue(cut.isFinishing());
		shadowOf(s).receiveResult(toCut.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		// Tells the driver the profile screen is current again after the camera and cut screens.
		app.current = s;
		app.waitFor(() -> school().MTempBitmap != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		press(s, "doneClick");
		waitToast(app, "成功");
		app.launch();
		app.until(15000, MainMenuActivity.class);
		assertEquals("张明明", school().SNAME);
		assertEquals("踢足球", school().SInst);
		assertEquals("跳绳比赛第二名", school().SAchiev);
		assertNotEquals(oldPhoto, school().SPhoto);
		assertTrue(school().SPhoto.endsWith(".jpg"));
	}

	@Test
	public void principalEditsTheSchoolProfile() throws Exception {
		signIn(app, "principal", "123456");
		devicePhoto();
		// The cover stored before editing, to compare with after saving.
		String oldCover = Store.find("schools", "SchooleID", "1").getString("SchoolePhotoBig");
		press(app.current, "schoolprofileclick");
		Activity s = app.until(10000, SchoolProfileActivity.class);
		assertEquals("海富实验幼儿园", text(s, R.id.pprofile_EditText_name));
		// Waits for the current cover to be cached as "schoolphoto" under the image folder.
		app.waitFor(() -> new File(school().imagepath + School.imagepage, "schoolphoto").length() > 0, 10000);
		type(s, R.id.pprofile_EditText_name, "海富第一幼儿园");
		type(s, R.id.pprofile_EditText_add, "海富市明珠路99号");
		// Tapping the cover image opens the camera/gallery chooser.
		s.findViewById(R.id.pprofile_ImageView_style).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery(app, s);
		crop(s, 3021, 320, 180);
		app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		s.findViewById(R.id.pprofile_Button_done).performClick();
		waitToast(app, "成功");
		press(s, "clickback");
		// Confirms the dialog shown on leaving the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.until(5000, PMainMenuActivity.class);
		press(app.current, "schoolprofileclick");
		s = app.until(10000, SchoolProfileActivity.class);
		assertEquals("海富第一幼儿园", text(s, R.id.pprofile_EditText_name));
		assertEquals("海富市明珠路99号", text(s, R.id.pprofile_EditText_add));
		// The new cover is uploaded under a different name ending in ".jpg".
		assertNotEquals(oldCover, school().SchoolePhotoBig);
		assertTrue(school().SchoolePhotoBig.endsWith(".jpg"));
	}

	@Test
	public void teacherSeesTheSchoolProfileReadOnly() throws Exception {
		signIn(app, "teacher", "123456");
		press(app.current, "schoolprofileclick");
		Activity s = app.until(10000, SchoolProfileActivity.class);
		// For a teacher the school fields are plain TextViews, not editable fields.
		assertTrue(s.findViewById(R.id.pprofile_Text_name) instanceof TextView);
		assertFalse(s.findViewById(R.id.pprofile_Text_name) instanceof EditText);
		assertEquals("0755-26880001", text(s, R.id.pprofile_Text_mobile));
		// Tapping the phone number opens a dialog whose positive button copies it to the
		// clipboard.
		s.findViewById(R.id.pprofile_Text_mobile).performClick();
		AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
		copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(300);
		ClipboardManager cb = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("0755-26880001", cb.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
