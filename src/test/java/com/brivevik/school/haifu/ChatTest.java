package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.User_comment_chat;
import com.brivevik.school.haifu.widget.MyMediaRecorder;
import com.brivevik.school.haifu.widget.PhotoItem;
import com.brivevik.school.haifu.widget.VideoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ChatEndpoints;
import backend.Store;

/** Group chat rooms, conversations, members and the feedback thread, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String ROOM = ChatEndpoints.room("2001");
	AppDriver app;
	School school;
	int code;

	/**
	 * Records every screen created, including those built straight with Robolectric, which the
	 * driver never tracks.
	 */
	final List<Activity> opened = new ArrayList<Activity>();

	@Before
	public void setUp() {
		app = new AppDriver();
		school = (School) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataMessage_User.filephotolist.clear();
		school.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				opened.add(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** Stops the polling of the screens left open (the driver does not pause them), then lets their answers in. */
	@After
	public void tearDown() {
		// app is null if setUp failed before creating it.
		if (app == null)
			return;
		for (Activity a : opened)
			if (a instanceof ChatActivity)
				((ChatActivity) a).setRunStop();
			else if (a instanceof FunFeedbackMessageActivity)
				((FunFeedbackMessageActivity) a).setRunStop();
			else if (a instanceof CClassActivity)
				((CClassActivity) a).mrunnable = false;
			else if (a instanceof FunFeedbackStudentActivity)
				((FunFeedbackStudentActivity) a).mrunnable = false;
		// Once polling is stopped, answers already in flight are let in while the test environment
		// still stands.
		app.run(1500);
	}

	void login(String uid) {
		// 0 means no answer yet, so it is cleared first and the wait ends only on this login's
		// answer; 1 is success.
		code = 0;
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				code = msg.getData().getInt("msg");
			}
		};
		new API_Login(h, school, uid, "123456", true).start();
		app.waitFor(() -> code != 0, 20000);
		assertEquals(1, code);
		school.Rtime = 1;
	}

	/** Signs in and opens the role's menu. */
	Activity menu(String uid) throws Exception {
		login(uid);
		// userst 1 or 4 opens PMainMenuActivity; any other role opens MainMenuActivity.
		return app.open(new Intent(school, school.userst == 1 || school.userst == 4 ? PMainMenuActivity.class
				: MainMenuActivity.class));
	}

	/** The menu's group chat button: the room list. */
	CClassActivity rooms(String uid) throws Exception {
		find(menu(uid), school.getString(R.string.tellRoom)).performClick();
		return (CClassActivity) app.until(20000, CClassActivity.class);
	}

	/** Taps a room of the list: its conversation. */
	ActivityController<ChatActivity> room(String uid, String name) throws Exception {
		CClassActivity list = rooms(uid);
		app.waitFor(() -> find(list, name) != null, 20000);
		find(list, name).performClick();
		// The conversation is built from the list's started intent, so it does not go through the
		// driver's until().
		return chat(shadowOf(list).getNextStartedActivity());
	}

	ActivityController<ChatActivity> chat(Intent intent) {
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		// Made current so texts() and shows() read this screen.
		app.current = c.get();
		return c;
	}

	/** Settings' feedback item. */
	Activity feedback(String uid) throws Exception {
		find(menu(uid), school.getString(R.string.settings)).performClick();
		Activity settings = app.until(20000, SettingsActivity.class);
		// The settings item is found by its tag, not its text.
		tagged(settings.getWindow().getDecorView(), school.getString(R.string.setting6)).performClick();
		return app.until(20000, FunFeedbackMessageActivity.class, FunFeedbackStudentActivity.class);
	}

	static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static View tagged(View v, Object tag) {
		if (tag.equals(v.getTag()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tagged(((ViewGroup) v).getChildAt(i), tag);
				if (f != null)
					return f;
			}
		return null;
	}

	boolean shows(String text) {
		for (String t : app.texts())
			if (t.contains(text))
				return true;
		return false;
	}

	static List<String> texts(List<User_comment_chat> rows) {
		List<String> l = new ArrayList<String>();
		for (User_comment_chat r : rows)
			l.add(r.getCommentText());
		return l;
	}

	/** The other side: a user posts a text through the service. */
	static void post(String method, String rid, String to, String text) throws Exception {
		// Room messages name the class in ClassID, others the person in ConnectionPersonID. The
		// message is sent as type 2, the type the text tests wait for, with every media field
		// empty.
		String[][] f = {{"RID", rid}, {method.equals("FunMessageToClass") ? "ClassID" : "ConnectionPersonID", to},
				{"MessageType", "2"}, {"PictureString", ""}, {"Message", text}, {"VideoString", ""}, {"VideoPicture", ""},
				{"YinPinString", ""}, {"Suffix", ""}};
		StringBuilder b = new StringBuilder();
		for (String[] kv : f)
			b.append(b.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/SchoolService.asmx/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// The service reports success with Status 0 in its XML reply.
		assertTrue(new String(read(c.getInputStream()), "UTF-8").contains("<Status>0</Status>"));
	}

	static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	static File file(String name, byte[] data) throws Exception {
		// name may hold subfolders under School.ALBUM_PATH; missing ones are created.
		File f = new File(School.ALBUM_PATH + name);
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	static byte[] png() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// sendsAVideoFromTheAlbumAsUpload compares the upload with a second call, so it relies on
		// this encoding giving the same bytes each time.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	/** The newest message of a conversation once it is one stored in this test (ids above the seed's) from the sender, of the type. */
	JSONObject waitMessage(String conv, String from, int type) {
		JSONObject[] m = new JSONObject[1];
		app.waitFor(() -> {
			// Same lock as every other Store read in this class.
			synchronized (Store.class) {
				List<JSONObject> l = ChatEndpoints.messages(conv);
				// The newest message is the last one, so the conversation must hold at least one
				// message.
				m[0] = l.get(l.size() - 1);
			}
			// Ids above 100000 are messages stored during this test, so the seed's messages never
			// match.
			return m[0].optInt("MessageID") > 100000 && m[0].optString("From").equals(from) && m[0].optInt("Type") == type;
		}, 20000);
		return m[0];
	}

	int unread(String userId, String conv) {
		synchronized (Store.class) {
			return ChatEndpoints.unread(userId, conv);
		}
	}

	/** The row of the message on the conversation's screen, once it is there. */
	User_comment_chat waitRow(ChatActivity chat, JSONObject m) {
		User_comment_chat[] row = new User_comment_chat[1];
		app.waitFor(() -> {
			for (User_comment_chat r : chat.adapter.arraylist)
				if (r.getMID() == m.optInt("MessageID"))
					row[0] = r;
			return row[0] != null;
		}, 20000);
		return row[0];
	}

	View more(ChatActivity chat, int id) {
		chat.findViewById(R.id.chat_add_view).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_add_Image_layout).getVisibility());
		chat.findViewById(id).performClick();
		return chat.findViewById(id);
	}

	@Test
	public void teacherMenuListsRoomsWithUnreadCountsRefreshedWhileOpen() throws Exception {
		CClassActivity list = rooms("teacher");
		app.waitFor(() -> find(list, "大一班") != null && find(list, "老师们") != null, 20000);
		assertEquals("2", ((TextView) up(find(list, "大一班"), R.id.pmainmenu_ImageView_tz)).getText().toString());

		post("FunMessageToClass", "R1003", "2001", "老师好");
		// The count goes from 2 to 3 while the list stays open, so the list refreshes itself.
		app.waitFor(() -> ((TextView) up(find(list, "大一班"), R.id.pmainmenu_ImageView_tz)).getText().toString()
				.equals("3"), 20000);
	}

	@Test
	public void roomShowsItsHistoryAndMessagesArrivingWhileOpen() throws Exception {
		room("principal", "大一班");
		app.waitFor(() -> shows("收到，谢谢李老师！"), 20000);
		assertTrue(shows("张小明 (妈妈) :"));
		assertTrue(shows("各位家长好，明天上午九点开家长会。"));
		assertTrue(shows("李老师 : "));

		post("FunMessageToClass", "R1002", "2001", "明天见");
		app.waitFor(() -> shows("明天见"), 20000);
		// Reading the room while open leaves the principal (1001) nothing unread, including the
		// message that arrived during the visit.
		assertEquals(0, unread("1001", ROOM));
	}

	@Test
	public void timeLabelShownOnlyWhenMessagesAreFiveMinutesApart() throws Exception {
		room("principal", "大一班");
		app.waitFor(() -> shows("收到，谢谢李老师！"), 20000);
		assertTrue(shows("2014-09-01 08:30"));
		// 08:32 is under five minutes after 08:30, so it gets no label; 09:15 does.
		assertFalse(shows("2014-09-01 08:32"));
		assertTrue(shows("2014-09-01 09:15"));
	}

	@Test
	public void sendsTextWithEmoji() throws Exception {
		ChatActivity chat = room("parent", "大一班").get();
		EditText edit = (EditText) chat.findViewById(R.id.chatcomment_editText);
		edit.setText("早上好");
		// The cursor sits after the three characters, so the emoji is appended after the text.
		edit.setSelection(3);
		chat.findViewById(R.id.emoji_add_view).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji_add_Image_layout).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.viewPager);
		app.waitFor(() -> pager.getChildCount() > 0, 5000);
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(edit.getText().length() > 3);
		Button send = (Button) chat.findViewById(R.id.chatcomment_post_btn);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();

		JSONObject m = waitMessage(ROOM, "1003", 2);
		assertTrue(m.optString("Message").startsWith("早上好"));
		assertTrue(m.optString("Message").length() > 3);
		assertEquals("", edit.getText().toString());
		assertEquals(m.optString("Message"), waitRow(chat, m).getCommentText());
		// The principal (1001) now has this one message unread.
		assertEquals(1, unread("1001", ROOM));
	}

	/** Holds the talk button of the voice mode down until the recorder runs. */
	Button press(ChatActivity chat) {
		chat.findViewById(R.id.chatcomment_recorder_btn).performClick();
		Button talk = (Button) chat.findViewById(R.id.chatcomment_recorder);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		app.waitFor(() -> talk.getText().toString().equals(school.getString(R.string.btn_up_redio)), 5000);
		return talk;
	}

	@Test
	public void holdToTalkSendsAVoiceClip() throws Exception {
		ChatActivity chat = room("parent", "大一班").get();
		Button talk = press(chat);
		byte[] clip = "#!AMR\n voice".getBytes();
		file("cache/redio.mp3", clip); // what the microphone records
		app.run(1200);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 5, 5, 0));

		JSONObject m = waitMessage(ROOM, "1003", 4);
		assertTrue(Arrays.equals(clip, get(m.optString("YinPinUrl"))));
		// Waits for the recorder thread to end, so it does not outlive the test.
		app.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MyMediaRecorder), 5000);
		assertEquals(m.optString("YinPinUrl"), waitRow(chat, m).getYinPinUrl());
	}

	@Test
	public void holdingPastTheThirtySecondLimitSendsOneClipAndTheReleaseNothingMore() throws Exception {
		Button talk = press(room("parent", "大一班").get());
		file("cache/redio.mp3", "#!AMR\n voice".getBytes());
		app.run(29000); // the recorder stops itself at 30 s and the clip is sent
		JSONObject m = waitMessage(ROOM, "1003", 4);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 31000, MotionEvent.ACTION_UP, 5, 5, 0));
		app.run(500);
		assertEquals(school.getString(R.string.btn_down_redio), talk.getText().toString());
		// The release after the limit sends nothing: the newest message is still the same one.
		assertEquals(m.optInt("MessageID"), waitMessage(ROOM, "1003", 4).optInt("MessageID"));
	}

	@Test
	public void sendsAPhotoFromTheCamera() throws Exception {
		ActivityController<ChatActivity> c = room("parent", "大一班");
		more(c.get(), R.id.chat_image_Camera);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// Paused for the camera screen, and resumed only after the result is in, as on a device.
		c.pause();
		CameraPreview preview = Robolectric.buildActivity(CameraPreview.class, camera).setup().get();
		preview.findViewById(R.id.takepicture).performClick();
		File shot = new File(DataMessage_User.mCurrentPhotoFile);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream(); // the lens' picture (the stand-in camera gives none)
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picture is written where the app expects the shot, relative to School.ALBUM_PATH.
		file(shot.getPath().substring(School.ALBUM_PATH.length()), jpeg.toByteArray());
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();

		JSONObject m = waitMessage(ROOM, "1003", 1);
		assertJpeg(get(m.optString("PictureBig")));
		assertEquals(m.optString("PictureBig"), waitRow(c.get(), m).getImageBigUrl());
		// The shot file is deleted once it has been sent.
		assertFalse(shot.exists());
	}

	@Test
	public void sendsAPhotoFromTheAlbum() throws Exception {
		ActivityController<ChatActivity> c = room("parent", "大一班");
		more(c.get(), R.id.chat_image_Photo);
		Intent album = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(PhotoAlbumFileActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(album.getBooleanExtra("only", false));
		c.pause();
		PhotoItem picked = new PhotoItem(1, "/sdcard/DCIM/a.png"); // the album's pick and its copy
		picked.setPhotoPath2(file("image/image/a.jpg", png()).getPath());
		// The album pick comes back through this static list, not through a result intent.
		DataMessage_User.filephotolist.add(picked);
		c.resume();

		JSONObject m = waitMessage(ROOM, "1003", 1);
		assertJpeg(get(m.optString("Picture")));
		assertEquals(m.optString("Picture"), waitRow(c.get(), m).getImageSmallUrl());
	}

	@Test
	public void sendsARecordedVideo() throws Exception {
		ActivityController<ChatActivity> c = room("parent", "大一班");
		ChatActivity chat = c.get();
		more(chat, R.id.chat_image_Video);
		Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(VideoActivity.class.getName(), recorder.getComponent().getClassName());
		c.pause();
		byte[] video = "....ftypmp42 video".getBytes();
		File f = file("video/v.mp4", video); // what VideoActivity hands back
		// The video's thumbnail is taken from school.MTempBitmap.
		school.MTempBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
		c.resume();

		JSONObject m = waitMessage(ROOM, "1003", 3);
		assertTrue(Arrays.equals(video, get(m.optString("Video"))));
		assertTrue(get(m.optString("VideoPicture")).length > 0);
		assertEquals(m.optString("Video"), waitRow(chat, m).getVideoUrl());
	}

	@Test
	public void sendsAVideoFromTheAlbumAsUpload() throws Exception {
		ActivityController<ChatActivity> c = room("parent", "大一班");
		ChatActivity chat = c.get();
		more(chat, R.id.chat_image_Video2);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(VideoAlbumFileActivity.class.getName(), album.getComponent().getClassName());
		c.pause();
		byte[] video = "....ftypmp42 album video".getBytes();
		VideoItem picked = new VideoItem(1, file("DCIM/b.mp4", video).getPath(), video.length);
		picked.setImagePath(file("video/b.png", png()).getPath());
		DataMessage_User.filevideo = picked; // what the album hands back
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent());
		c.resume();

		JSONObject m = waitMessage(ROOM, "1003", 3);
		assertTrue(Arrays.equals(video, get(m.optString("Video"))));
		assertTrue(Arrays.equals(png(), get(m.optString("VideoPicture"))));
		assertEquals(m.optString("VideoPicture"), waitRow(chat, m).getVideoImageUrl());
	}

	@Test
	public void pullingDownLoadsOlderPagesUntilTheFirstMessage() throws Exception {
		for (int i = 1; i <= 25; i++)
			post("FunMessageToClass", "R1002", "2001", "第" + i + "条");
		ChatActivity chat = room("principal", "大一班").get();
		app.waitFor(() -> shows("第25条"), 20000);
		// A page is 10 messages: after 25 posts it shows 16 to 25.
		assertEquals(10, chat.adapter.getCount());
		assertEquals("第16条", chat.adapter.arraylist.get(0).getCommentText());

		chat.new NotPullDownlistener().onRefresh();
		app.waitFor(() -> chat.adapter.getCount() == 20, 20000);
		assertEquals("第6条", chat.adapter.arraylist.get(0).getCommentText());

		chat.new NotPullDownlistener().onRefresh();
		// 25 posted plus the 3 seeded messages (one of them has empty text) make 28.
		app.waitFor(() -> chat.adapter.getCount() == 28, 20000);
		assertEquals(Arrays.asList("各位家长好，明天上午九点开家长会。", "收到，谢谢李老师！", "", "第1条"),
				texts(chat.adapter.arraylist).subList(0, 4));
		// A BeforeMID of 0 marks the conversation's first message.
		assertEquals(0, chat.adapter.arraylist.get(0).getBeforeMID());

		chat.new NotPullDownlistener().onRefresh();
		// A further pull only brings the "no more messages" toast.
		app.waitFor(() -> school.getString(R.string.notmoremsg).equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	@Test
	public void oneToOneConversationUsesThePersonEndpoints() throws Exception {
		login("teacher");
		school.chatID = "1003"; // as the classes area's contact list opens it
		school.stye = 12;
		school.chatback = 2;
		school.ChatTT = "张小明 (妈妈)";
		// Mirrors the state the contact list sets before it opens a one-to-one conversation.
		school.addPath(school.chatID + "/");
		school.array_select++;
		ChatActivity chat = chat(new Intent(school, ChatActivity.class)).get();
		app.waitFor(() -> shows("李老师，小明今天有点咳嗽，请多关照。"), 20000);
		assertFalse(shows("各位家长好，明天上午九点开家长会。"));
		// One-to-one conversations hide the members button.
		assertEquals(View.GONE, chat.findViewById(R.id.chatcomment_btn_add).getVisibility());

		int before = unread("1003", ChatEndpoints.pair("1002", "1003"));
		((EditText) chat.findViewById(R.id.chatcomment_editText)).setText("放学见");
		chat.findViewById(R.id.chatcomment_post_btn).performClick();
		assertEquals("放学见", waitMessage(ChatEndpoints.pair("1002", "1003"), "1002", 2).optString("Message"));
		// Sending raises the recipient's (1003) unread count by exactly one.
		assertEquals(before + 1, unread("1003", ChatEndpoints.pair("1002", "1003")));
	}

	@Test
	public void pullingDownAnEmptyConversationKeepsItPolling() throws Exception {
		login("teacher");
		school.chatID = "1010";
		school.stye = 12;
		school.chatback = 2;
		school.addPath(school.chatID + "/");
		school.array_select++;
		ChatActivity chat = chat(new Intent(school, ChatActivity.class)).get();
		app.run(2500);
		// Pulling down an empty conversation must not stop its polling: a later post still shows.
		chat.new NotPullDownlistener().onRefresh();
		app.run(2500);
		post("FunMessageWhoToWho", "R1010", "1002", "在吗");
		app.waitFor(() -> shows("在吗"), 20000);
	}

	@Test
	public void membersButtonListsTheRoomAtoZ() throws Exception {
		ChatActivity chat = room("principal", "大一班").get();
		chat.findViewById(R.id.chatcomment_btn_add).performClick();
		Activity people = app.until(20000, PersonActivity.class);
		assertEquals("大一班", ((TextView) people.findViewById(R.id.pclass_TextView_title)).getText().toString());
		ListView list = (ListView) people.findViewById(R.id.listData);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((String[]) list.getAdapter().getItem(i))[1]);
		assertEquals(Arrays.asList("李老师 (老师)", "王校长 (园长)", "张小明 (妈妈)"), names);
		// The A to Z index includes a "W" letter.
		app.waitFor(() -> find(people, "W") != null, 5000);

		((PersonActivity) people).clickback(null);
		app.until(20000, ChatActivity.class);
	}

	@Test
	public void parentSendsFeedbackFromSettings() throws Exception {
		FunFeedbackMessageActivity thread = (FunFeedbackMessageActivity) feedback("parent");
		app.waitFor(() -> shows("感谢您的建议，我们会尽快安排。"), 20000);
		assertTrue(shows("希望能增加作业提醒功能。"));
		((EditText) thread.findViewById(R.id.chatcomment_editText)).setText("谢谢！");
		thread.findViewById(R.id.chatcomment_post_btn).performClick();

		assertEquals("谢谢！", waitMessage(ChatEndpoints.feedback("1003"), "1003", 2).optString("Message"));
		app.waitFor(() -> shows("谢谢！"), 20000);
		synchronized (Store.class) {
			assertEquals(2, Store.unread("1004").optInt("FankuiFlag"));
		}
	}

	@Test
	public void administratorSeesFeedbackUsersOpensOneAndTheSenderInfo() throws Exception {
		Activity users = feedback("admin");
		app.waitFor(() -> find(users, "张小明 (妈妈)") != null && find(users, "李老师 (老师)") != null, 20000);
		View teacher = find(users, "李老师 (老师)");
		assertEquals("上传视频有时很慢。", ((TextView) up(teacher, R.id.text_tweet)).getText().toString());
		assertEquals("1", ((TextView) up(teacher, R.id.item_chatroom_tz)).getText().toString());

		up(find(users, "张小明 (妈妈)"), R.id.item_chatroom_layout).performClick();
		FunFeedbackMessageActivity thread = (FunFeedbackMessageActivity) app.until(20000, FunFeedbackMessageActivity.class);
		app.waitFor(() -> shows("希望能增加作业提醒功能。"), 20000);
		up(find(thread, "张小明 (妈妈) :"), R.id.note_comment_item_photo).performClick();
		Activity info = app.until(20000, FunFeedbackInfoActivity.class);
		assertEquals(Arrays.asList("张小明妈妈", school.getString(R.string.par), "海富实验幼儿园", "parent"),
				Arrays.asList(text(info, R.id.studentnameText), text(info, R.id.schoolstatusText),
						text(info, R.id.schoolnameText), text(info, R.id.noText)));
	}

	/** The view of that id next to v (in v's row). */
	static View up(View v, int id) {
		// Climbs to the nearest ancestor holding the id. If none holds it, the climb fails with an
		// exception, not null.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	static void assertJpeg(byte[] b) {
		assertEquals((byte) 0xFF, b[0]);
		assertEquals((byte) 0xD8, b[1]);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
