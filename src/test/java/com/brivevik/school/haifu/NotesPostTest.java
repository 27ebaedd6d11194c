/*
 * Exercises notices and news through their screens: composing posts with text, links, photos and
 * videos, reading and commenting, likes, viewers, and the approval queue. Each test signs in and
 * opens a category with helpers inherited from NotesScreens, then acts on the activities as a user
 * would. Results are then read back from backend.Store, usually by finding a note by its Describe
 * text or FID and checking fields such as Flag, Type and the per-user unread counters. The
 * tall-screen qualifier keeps the list rows that these tests reach through getChildAt on screen.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.widget.PhotoItem;
import com.brivevik.school.haifu.widget.PullDownView;
import com.brivevik.school.haifu.widget.VideoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Notices and news: posting, reading and commenting, likes and viewers, the approval queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class NotesPostTest extends NotesScreens {

	/**
	 * Taps the feed's add button, waits up to five seconds for the compose screen and types the
	 * post text into it.
	 */
	NoteSharActivity compose(NoteActivity feed, String text) throws Exception {
		feed.findViewById(R.id.note_addpost).performClick();
		NoteSharActivity shar = (NoteSharActivity) app.until(5000, NoteSharActivity.class);
		((EditText) shar.findViewById(R.id.shar_note_editText)).setText(text);
		return shar;
	}

	void send(NoteSharActivity shar) {
		shar.clickshar(null);
		// The compose screen finishing is what marks the send as done; every test that sends waits
		// for it before reading the Store.
		app.waitFor(shar::isFinishing, 20000);
	}

	@Test
	public void principalsPostIsPublishedAndReachesTheClass() throws Exception {
		NoteActivity feed = category(signIn("principal"), 1);
		NoteSharActivity shar = compose(feed, "大一班明天穿园服。");
		((EditText) shar.findViewById(R.id.urltitle)).setText("园服样式");
		((EditText) shar.findViewById(R.id.urllinke)).setText("http://school.example/uniform.htm");
		// The class picked after this button is what the ClassID assertion below expects to be 11.
		shar.findViewById(R.id.btn_sharClass).performClick();
		choose(1);
		send(shar);
		JSONObject p = Store.find("notes", "Describe", "大一班明天穿园服。");
		assertEquals("11", p.getString("ClassID"));
		// Flag 0 marks the principal's post as published at once, which is why both the parent and
		// the teacher get a notice counter of 1.
		assertEquals(0, p.getInt("Flag"));
		assertEquals(1, Store.unread("1003").getInt("TongZhiFlag"));
		assertEquals(1, Store.unread("1002").getInt("TongZhiFlag"));

		ConnectivityManager cm = (ConnectivityManager) school.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored for the parent's sign-in further
		// down.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		returnTo(feed);
		idle(feed);
		// Even with no network, the feed must list the new post first, ahead of the seeded 2007 to
		// 2004.
		assertEquals(List.of(p.getString("FID"), "2007", "2006", "2005", "2004"), fids());

		shadowOf(cm).setActiveNetworkInfo(online);
		Activity menu = signIn("parent");
		// The parent's menu badge shows the one unread notice before the category is opened.
		assertEquals("1", ((TextView) menu.findViewById(R.id.mainmenu_ImageView_tz)).getText().toString());
		category(menu, 1);
		assertEquals(p.getString("FID"), fids().get(0));
		// Opening the category clears the parent's unread notice counter.
		assertEquals(0, Store.unread("1003").getInt("TongZhiFlag"));
	}

	@Test
	public void principalsPostInTheWeeklyMenuIsShownAtOnceAndToParents() throws Exception {
		NoteActivity feed = category(signIn("principal"), 6);
		send(compose(feed, "下周菜单已更新。"));
		String fid = Store.find("notes", "Describe", "下周菜单已更新。").getString("FID");
		returnTo(feed);
		idle(feed);
		assertEquals(fid, fids().get(0));
		category(signIn("parent"), 6);
		assertEquals(fid, fids().get(0));
	}

	@Test
	public void teachersPostGoesToTheApprovalQueue() throws Exception {
		// A teacher's post is not published directly: going back from the compose screen leads to
		// the approval queue instead of the feed.
		NoteActivity feed = category(signIn("teacher"), 3);
		send(compose(feed, "周五下午亲子活动。"));
		returnTo(feed);
		ExamineNoteActivity queue = (ExamineNoteActivity) app.until(10000, ExamineNoteActivity.class);
		app.waitFor(() -> fids().size() == 3, 20000);
		JSONObject p = Store.find("notes", "Describe", "周五下午亲子活动。");
		// The new post heads the teacher's queue with Flag 1, and the parent's counter stays 0
		// until it is approved.
		assertEquals(List.of(p.getString("FID"), "2025", "2024"), fids());
		assertEquals(1, p.getInt("Flag"));
		assertEquals(0, Store.unread("1003").getInt("KeTiFlag"));
	}

	/** A photo file as the camera and the pickers leave them. */
	File photo(String name, int color) throws Exception {
		// Writes a solid 40 by 30 JPEG of the given color under the album's image folder, creating
		// the folders first.
		File f = new File(School.ALBUM_PATH + "image/image/", name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Test
	public void photosFromTheCameraAndTheGalleryArePosted() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		NoteActivity feed = category(signIn("principal"), 2);
		NoteSharActivity shar = compose(feed, "运动会照片");
		shar.findViewById(R.id.shar_image_Camera).performClick();
		app.until(5000, CameraPreview.class).findViewById(R.id.takepicture).performClick();
		// No real camera exists under Robolectric, so the test writes the file at the path the app
		// chose for the shot.
		photo(new File(DataMessage_User.mCurrentPhotoFile).getName(), Color.GREEN);
		returnTo(shar);
		app.waitFor(() -> shar.findViewById(R.id.imageLine1_g_Delete1).getVisibility() == View.VISIBLE, 10000);
		// Tapping the second slot and choosing option 1 opens the gallery picker, as the next
		// assertion checks.
		shar.findViewById(R.id.imageLine1_g_ImageView2).performClick();
		choose(1);
		assertEquals(PhotoAlbumFileActivity.class.getName(), shadowOf(shar).getNextStartedActivity().getComponent().getClassName());
		// The picker's result is handed over through the static filephotolist, so the test fills
		// it with one picked photo before returning.
		PhotoItem picked = new PhotoItem(7, photo("p7.jpg", Color.RED).getPath());
		picked.setPhotoPath2(picked.getPhotoPath());
		DataMessage_User.filephotolist.clear();
		DataMessage_User.filephotolist.add(picked);
		returnTo(shar);
		app.waitFor(() -> shar.findViewById(R.id.imageLine1_g_Delete2).getVisibility() == View.VISIBLE, 10000);
		send(shar);
		JSONObject p = Store.find("notes", "Describe", "运动会照片");
		// Type 4 is the value a post with pictures gets here; both the camera and the gallery
		// photo are uploaded.
		assertEquals("4", p.getString("Type"));
		assertEquals(2, p.getJSONArray("Pictures").length());
		returnTo(feed);
		app.waitFor(() -> fids().contains(p.optString("FID")), 20000);
		// Child 2 is the first post row, after the list's two header positions.
		View row = feed.mPullDownView.getListView().getChildAt(2);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageLine1_ImageView2).getVisibility());
	}

	@Test
	public void textSentAfterTheCameraOrThePhotoPickerIsCancelledIsPostedAsText() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		NoteActivity feed = category(signIn("principal"), 2);
		NoteSharActivity shar = compose(feed, "今天没有照片");
		shar.findViewById(R.id.shar_image_Camera).performClick();
		Activity camera = app.until(5000, CameraPreview.class);
		camera.onBackPressed();
		// Delivers the camera's cancel to the compose screen, so the later send has no picture;
		// the posts come out as Type 2, plain text.
		shadowOf(shar).receiveResult(camera.getIntent(), Activity.RESULT_CANCELED, null);
		returnTo(shar);
		send(shar);
		assertEquals("2", Store.find("notes", "Describe", "今天没有照片").getString("Type"));
		returnTo(feed);
		NoteSharActivity shar2 = compose(feed, "也没有相册照片");
		shar2.findViewById(R.id.shar_image_Photo).performClick();
		returnTo(shar2);
		send(shar2);
		assertEquals("2", Store.find("notes", "Describe", "也没有相册照片").getString("Type"));
	}

	@Test
	public void aRecordedVideoIsPosted() throws Exception {
		NoteActivity feed = category(signIn("principal"), 1);
		NoteSharActivity shar = compose(feed, "升旗仪式");
		shar.findViewById(R.id.shar_image_Video).performClick();
		VideoActivity camera = (VideoActivity) app.until(5000, VideoActivity.class);
		camera.findViewById(R.id.startBtn).performClick();
		// Puts a few bytes in the recorder's output file so an upload can happen.
		java.nio.file.Files.write(camera.videoFile.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		camera.findViewById(R.id.okBtn).performClick();
		returnTo(shar);
		send(shar);
		JSONObject p = Store.find("notes", "Describe", "升旗仪式");
		assertEquals("5", p.getString("Type"));
		assertTrue(p.getString("Video").endsWith(".mp4"));
		assertTrue(!p.getString("VideoPicture").isEmpty());
		returnTo(feed);
		app.waitFor(() -> fids().contains(p.optString("FID")), 20000);
		row(feed, 0).findViewById(R.id.note_item_tweets_ImageButton).performClick();
		Intent play = shadowOf(feed).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertEquals(p.getString("Video"), play.getData().toString());
	}

	@Test
	public void aGalleryVideoIsPosted() throws Exception {
		NoteActivity feed = category(signIn("principal"), 5);
		NoteSharActivity shar = compose(feed, "防台风演练视频");
		shar.findViewById(R.id.shar_image_Video2).performClick();
		assertEquals(VideoAlbumFileActivity.class.getName(), shadowOf(shar).peekNextStartedActivity().getComponent().getClassName());
		File video = new File(School.ALBUM_PATH + "video/", "clip.mp4");
		video.getParentFile().mkdirs();
		java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// The gallery picker's choice travels through the static filevideo, with a PNG thumbnail;
		// the OK result then makes the compose screen take it.
		DataMessage_User.filevideo = new VideoItem(3, video.getPath(), video.length());
		DataMessage_User.filevideo.setImagePath(photo("clip.png", Color.BLUE).getPath());
		shadowOf(shar).receiveResult(shadowOf(shar).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		send(shar);
		// The Store is polled because the note record may appear only after the screen closes.
		app.waitFor(() -> Store.find("notes", "Describe", "防台风演练视频") != null, 20000);
		JSONObject p = Store.find("notes", "Describe", "防台风演练视频");
		assertEquals("6", p.getString("PartentId"));
		assertTrue(p.getString("Video").endsWith(".mp4"));
		assertTrue(p.getString("VideoPicture").endsWith(".png"));
	}

	/** Opens the comments page of feed row i, as tapping the row does. */
	NoteCommentListActivity open(NoteActivity feed, int i) throws Exception {
		ListView list = feed.mPullDownView.getListView();
		// performItemClick takes the adapter position, two ahead of the post index because of the
		// list's header positions.
		list.performItemClick(row(feed, i), i + 2, 0);
		NoteCommentListActivity page = (NoteCommentListActivity) app.until(10000, NoteCommentListActivity.class);
		idle(page);
		return page;
	}

	void idle(NoteCommentListActivity page) {
		// Settled means no page being pulled, no comment-list thread alive and no progress dialog;
		// then 300 ms more let the list redraw.
		app.waitFor(() -> page.PullDown_page == 0 && !alive(page.API_GetCommentList) && (page.dialog == null || !page.dialog.isShowing()), 20000);
		app.run(300);
	}

	List<String> comments(NoteCommentListActivity page) {
		List<String> out = new java.util.ArrayList<String>();
		for (com.brivevik.school.haifu.data.User_comment_litter c : page.user_commentArray)
			out.add(c.getCommentText());
		return out;
	}

	@Test
	public void commentsPageShowsAllCommentsAndTakesANewOneWithEmoji() throws Exception {
		// Note 2006 already has two comments; adding eleven makes the 13 the page must show in
		// full, oldest first.
		JSONObject post = Store.find("notes", "FID", "2006");
		for (int k = 1; k <= 11; k++)
			post.getJSONArray("Comments").put(new JSONObject().put("UserID", "1002").put("Type", "1")
					.put("Commentq", "第" + k + "条").put("CommentTime", "2014-09-13 09:00:00"));
		NoteCommentListActivity page = open(category(signIn("parent"), 1), 1);
		assertEquals(13, page.user_commentArray.size());
		assertEquals("已转达班上家长。", comments(page).get(0));
		assertEquals("第11条", comments(page).get(12));
		// A pull-down refresh must not add duplicates; the count stays 13.
		page.new NotPullDownlistener().onRefresh();
		idle(page);
		assertEquals(13, page.user_commentArray.size());
		page.editText.setText("谢谢");
		// Places the cursor after the two characters, so the emoji is appended: the sent text has
		// 3 code points, counted that way because an emoji can take two chars.
		page.editText.setSelection(2);
		page.btn_emoji.performClick();
		app.run(300);
		android.widget.GridView emoji = (android.widget.GridView) page.viewPager.findViewById(R.id.gridView1);
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		page.btn_post.performClick();
		app.waitFor(() -> post.optJSONArray("Comments").length() == 14, 10000);
		idle(page);
		String sent = post.getJSONArray("Comments").getJSONObject(13).getString("Commentq");
		assertTrue(sent.startsWith("谢谢") && sent.codePointCount(0, sent.length()) == 3);
		assertEquals(sent, comments(page).get(13));
	}

	@Test
	public void aVoiceCommentIsRecordedAndSent() throws Exception {
		NoteCommentListActivity page = open(category(signIn("parent"), 1), 2);
		page.btn_recorder_open.performClick();
		app.waitFor(() -> page.btn_recorder.getVisibility() == View.VISIBLE, 10000);
		long t = android.os.SystemClock.uptimeMillis();
		// Holding the recorder button for 1.5 seconds and then releasing it records and sends a
		// voice comment, stored as Type 2 with an mp3 link.
		page.btn_recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		app.run(1500);
		page.btn_recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		JSONArray c = Store.find("notes", "FID", "2005").getJSONArray("Comments");
		app.waitFor(() -> c.length() == 1, 10000);
		assertEquals("2", c.getJSONObject(0).getString("Type"));
		assertTrue(c.getJSONObject(0).getString("YinPinUrl").endsWith(".mp3"));
		idle(page);
		assertEquals(1, page.user_commentArray.size());
	}

	@Test
	public void theAuthorDeletesHisPostFromItsPage() throws Exception {
		NoteActivity feed = category(signIn("teacher"), 3);
		NoteCommentListActivity page = open(feed, 1);
		// Child 1 of the comments page list is the post itself; its delete button asks for
		// confirmation, and the negative button confirms here.
		page.mPullDownView.getListView().getChildAt(1).findViewById(R.id.note_comment_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.waitFor(page::isFinishing, 10000);
		assertEquals(null, Store.find("notes", "FID", "2021"));
		returnTo(feed);
		idle(feed);
		// With post 2021 deleted from the server, the teacher's category keeps only 2023.
		assertEquals(List.of("2023"), fids());
	}

	@Test
	public void aPostIsBookmarkedItsTextCopiedItsPictureAndLinkOpened() throws Exception {
		NoteCommentListActivity page = open(category(signIn("parent"), 1), 0);
		// Bookmarking adds the parent's user ID to the note's Collects and shows a success toast.
		page.mbtnsave(null);
		app.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(contains(Store.find("notes", "FID", "2007").getJSONArray("Collects"), "1003"));
		View post = page.mPullDownView.getListView().getChildAt(1);
		post.findViewById(R.id.note_comment_item_tweets_textView).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.run(200);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("国庆放假通知：10月1日至7日放假，8日正常入园。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		post.findViewById(R.id.imageLine1_ImageView2).performClick();
		// Tapping the second picture opens the viewer at position 1, with both pictures of the
		// post in photosList.
		assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("image_position", -1));
		assertEquals(2, school.photosList.size());
		post.findViewById(R.id.note_comment_item_url_Layout).performClick();
		assertEquals("http://school.example/holiday.htm", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aPostsVideoIsSavedOnThePhone() throws Exception {
		// Turns seeded note 2041 into a video post whose video is the three stored bytes and whose
		// thumbnail is a picture of note 2011.
		Store.find("notes", "FID", "2041").put("Type", "5").put("Video", Store.putFile(new byte[] {1, 2, 3}, "mp4"))
				.put("VideoPicture", Store.find("notes", "FID", "2011").getJSONArray("Pictures").getJSONObject(0).getString("Small"));
		NoteCommentListActivity page = open(category(signIn("parent"), 5), 0);
		page.btn_save.performClick();
		app.waitFor(() -> page.btn_save.getVisibility() == View.GONE, 10000);
		String url = school.User_message.get(0).getNotUser_tweets().getTweet_Video_Url();
		// The saved copy is named by the video URL's hashCode under School.videopage; its length
		// of 3 shows the bytes arrived.
		assertEquals(3, new File(School.videopage, url.hashCode() + ".mp4").length());
	}

	@Test
	public void aPostIsLikedWithAFaceOncePerUser() throws Exception {
		NoteActivity feed = category(signIn("parent"), 1);
		row(feed, 2).findViewById(R.id.note_item_phiz_btn).performClick();
		NotePhizListActivity faces = (NotePhizListActivity) started(10000);
		faces.findViewById(R.id.notephiz_box_face3).performClick();
		app.waitFor(faces::isFinishing, 10000);
		JSONArray likes = Store.find("notes", "FID", "2005").getJSONArray("Likes");
		assertEquals("1003", likes.getJSONObject(0).getString("UserID"));
		// Face 3 is stored as FeelLook 3 under the parent's user ID.
		assertEquals(3, likes.getJSONObject(0).getInt("FeelLook"));
		returnTo(feed);
		row(feed, 2).findViewById(R.id.note_item_phiz_btn).performClick();
		started(10000).findViewById(R.id.notephiz_box_face1).performClick();
		// A second face from the same user is refused with a toast, and the Likes array keeps one
		// entry.
		assertEquals(faces.getString(R.string.alreadylike), ShadowToast.getTextOfLatestToast());
		assertEquals(1, likes.length());
	}

	@Test
	public void viewersAndLikersOfAPost() throws Exception {
		NoteActivity feed = category(signIn("principal"), 1);
		// Opening the post and going back makes the principal a viewer too, so three viewers are
		// listed.
		open(feed, 1).findViewById(R.id.notecomment_ImageButton_back).performClick();
		returnTo(feed);
		row(feed, 1).findViewById(R.id.note_item_show_btn).performClick();
		NoteShowListActivity viewers = (NoteShowListActivity) started(10000);
		app.waitFor(() -> viewers.phizListArray.size() == 3, 10000);
		assertTrue(app.texts().containsAll(List.of("王校长(校长)", "张小明妈妈(家长)", "李老师(老师)")));
		viewers.gotoBack();
		returnTo(feed);
		row(feed, 1).findViewById(R.id.note_item_phiz_btn).performClick();
		// This button on the faces screen leads to the likers list rather than to a like.
		started(10000).findViewById(R.id.notephiz_box_btn1).performClick();
		returnTo(feed);
		NoteShowListActivity likers = (NoteShowListActivity) started(10000);
		app.waitFor(() -> likers.phizListArray.size() == 2, 10000);
		assertEquals(3, likers.phizListArray.get(0).getPhiz());
		assertTrue(app.texts().containsAll(List.of("张小明妈妈(家长)", "李老师(老师)")));
	}

	/** Taps the menu's approval-queue button and waits for the list. */
	ExamineNoteActivity queue(Activity menu) throws Exception {
		// Called by reflection because the menu activity's class differs by role; only a public
		// ExamineClick(View) method is needed.
		menu.getClass().getMethod("ExamineClick", View.class).invoke(menu, new View(menu));
		ExamineNoteActivity queue = (ExamineNoteActivity) app.until(10000, ExamineNoteActivity.class);
		idle(queue);
		return queue;
	}

	void idle(ExamineNoteActivity queue) {
		// The queue is settled when its list thread has ended and no progress dialog shows; then
		// 300 ms more.
		app.waitFor(() -> !alive(queue.API_getExamineNoteNewMessage_2) && (queue.dialog == null || !queue.dialog.isShowing()), 20000);
		app.run(300);
	}

	View row(ExamineNoteActivity queue, int i) {
		// The queue list has one header child, so post i is child i + 1.
		return ((PullDownView) queue.findViewById(R.id.examinenote_refresh_root)).getListView().getChildAt(i + 1);
	}

	int shown(ExamineNoteActivity queue, int i, int button) {
		return row(queue, i).findViewById(button).getVisibility();
	}

	/** The shown button of row i that says the word (the buttons' art is a plain shape, the word tells them apart). */
	View button(ExamineNoteActivity queue, int i, String word) {
		// Both the send and the delete view can show any of the row's actions, so each is checked
		// for visibility and wording.
		for (int id : new int[] { R.id.note_item_send, R.id.note_item_delete }) {
			TextView b = (TextView) row(queue, i).findViewById(id);
			if (b.getVisibility() == View.VISIBLE && word.equals(b.getText().toString()))
				return b;
		}
		throw new AssertionError("no button " + word + " in row " + i);
	}

	@Test
	public void principalApprovesOnePostAndRejectsAnotherWithAReason() throws Exception {
		// Copies note 2024 as a new pending note 2026, so the queue holds three entries.
		Store.list("notes").put(new JSONObject(Store.find("notes", "FID", "2024").toString()).put("FID", "2026"));
		ExamineNoteActivity queue = queue(signIn("principal"));
		assertEquals(List.of("2026", "2025", "2024"), fids());
		// Only the top row shows a second button here; the next row shows one.
		assertEquals(View.VISIBLE, shown(queue, 0, R.id.note_item_delete));
		assertEquals(View.GONE, shown(queue, 1, R.id.note_item_delete));
		button(queue, 2, "通过").performClick();
		app.waitFor(() -> fids().equals(List.of("2026", "2025")), 10000);
		// Approval publishes 2024 with Flag 0, removes it from the queue and raises the parent's
		// counter to 1.
		assertEquals(0, Store.find("notes", "FID", "2024").getInt("Flag"));
		assertEquals(1, Store.unread("1003").getInt("KeTiFlag"));
		button(queue, 0, "不通过").performClick();
		AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.dialog_name_edit)).setText("与上一条重复");
		reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Rejection with a reason sets Flag 2; the row's button then shows the reason, which opens
		// in a dialog.
		app.waitFor(() -> Store.find("notes", "FID", "2026").optInt("Flag") == 2, 10000);
		idle(queue);
		button(queue, 0, "未通过原因").performClick();
		assertEquals("与上一条重复", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		queue.ViewBack(null);
		category(app.until(10000, PMainMenuActivity.class), 3);
		// Back in the teacher's category, the approved 2024 now heads the published posts.
		assertEquals(List.of("2024", "2023", "2022", "2021"), fids());
	}

	@Test
	public void theAuthorWithdrawsHisQueuedPostAndDeletesTheRejectedOne() throws Exception {
		ExamineNoteActivity queue = queue(signIn("teacher"));
		assertEquals(List.of("2025", "2024"), fids());
		assertEquals(View.VISIBLE, shown(queue, 0, R.id.note_item_delete));
		assertEquals(View.GONE, shown(queue, 1, R.id.note_item_delete));
		// The teacher removes the still-pending 2024, then the rejected 2025; both vanish from the
		// Store.
		button(queue, 1, "删除").performClick();
		app.waitFor(() -> fids().equals(List.of("2025")), 10000);
		button(queue, 0, "删除").performClick();
		app.waitFor(() -> fids().isEmpty(), 10000);
		assertEquals(null, Store.find("notes", "FID", "2024"));
		assertEquals(null, Store.find("notes", "FID", "2025"));
	}

	@Test
	public void aRejectedPostIsEditedAndSentAgain() throws Exception {
		ExamineNoteActivity queue = queue(signIn("teacher"));
		row(queue, 0).findViewById(R.id.note_item_tweets_top_Layout).performClick();
		ExamineNoteItemActivity item = (ExamineNoteItemActivity) app.until(5000, ExamineNoteItemActivity.class);
		// Sending a rejected post again opens the edit screen filled with its old text.
		item.againShare(null);
		NoteShar2Activity edit = (NoteShar2Activity) app.until(5000, NoteShar2Activity.class);
		EditText text = (EditText) edit.findViewById(R.id.shar_note_editText);
		assertEquals("本周五组织春游，请准备午餐。", text.getText().toString());
		text.setText("春游改到下周五，请准备午餐。");
		((EditText) edit.findViewById(R.id.urltitle)).setText("春游路线");
		((EditText) edit.findViewById(R.id.urllinke)).setText("http://school.example/trip.htm");
		edit.clickshar(null);
		app.waitFor(edit::isFinishing, 10000);
		JSONObject p = Store.find("notes", "FID", "2025");
		// The edited post keeps its FID, goes back to pending with Flag 1 and carries the new
		// text, title and link.
		assertEquals(1, p.getInt("Flag"));
		assertEquals("春游改到下周五，请准备午餐。", p.getString("Describe"));
		assertEquals("春游路线", p.getString("Stitle"));
		assertEquals("http://school.example/trip.htm", p.getString("Slink"));
	}

	/**
	 * Compares each element as a string with optString, so numeric IDs stored as numbers also
	 * match.
	 */
	static boolean contains(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}
}
