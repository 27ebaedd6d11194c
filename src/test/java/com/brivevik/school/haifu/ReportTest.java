/*
 * Drives the report-card screens for the teacher, principal and parent roles against the backend
 * Store and checks the cards it publishes. The static helpers menu, find, press, s, type and
 * confirm work on whatever activity AppDriver holds as current, and other test classes import
 * them. cardMenu and compose must run in that order to reach RCreate1Activity with a draft. rate
 * then fills one skill on RatingActivity and returns the fragment that the stored CardString is
 * expected to contain.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

/** Report cards, from the role's menu against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	AppDriver app = new AppDriver();

	/** Signs in (API_Login) and opens the role's menu. */
	static Activity menu(AppDriver app, String uid) throws Exception {
		// Sign-in runs on API_Login's own thread and reports back through a Handler on the main
		// looper, so the result code is kept in a one-element array the anonymous class can write
		// to.
		School school = (School) RuntimeEnvironment.getApplication();
		final int[] code = {0};
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				code[0] = m.getData().getInt("msg");
			}
		};
		new API_Login(h, school, uid, "123456", true).start();
		// Zero means no reply yet; any non-zero code ends the wait, and only 1 counts as success.
		app.waitFor(() -> code[0] != 0, 20000);
		assertEquals(1, code[0]);
		// The menu activity is picked from the userst value the sign-in stored: 1 or 4 opens
		// PMainMenuActivity, and any other value opens MainMenuActivity.
		return app.open(new Intent(school, school.userst == 1 || school.userst == 4 ? PMainMenuActivity.class : MainMenuActivity.class));
	}

	/** The visible view of the current screen showing this text. */
	static View find(AppDriver app, String text) {
		// Searches the current window's decor view and fails with the activity name and all
		// visible texts, so a missing label shows what was on screen instead.
		View v = find(app.current.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + app.current.getClass().getSimpleName() + ": " + app.texts());
		return v;
	}

	static View find(View v, String text) {
		// A view that is not VISIBLE cuts off its whole subtree, so text inside hidden layouts is
		// never matched.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The match is exact and on the whole text, and the search is depth-first in child order,
		// so the first visible match wins when a text appears twice.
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

	static void press(AppDriver app, String text) {
		find(app, text).performClick();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(AppDriver app, int id, String text) {
		((EditText) app.current.findViewById(id)).setText(text);
	}

	/**
	 * In these dialogs the delete confirmations are pressed through BUTTON_NEGATIVE, as every test
	 * here that removes a card or subject does.
	 */
	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** Presses the latest dialog's button that says label. */
	static void confirm(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the positive button and then the negative one and clicks each whose text equals
		// label; if neither matches, nothing is pressed.
		for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE})
			if (d.getButton(b).getText().toString().equals(label))
				d.getButton(b).performClick();
	}

	/** Teacher: report cards → 大一班 → the card menu. */
	Activity cardMenu() throws Exception {
		menu(app, "teacher");
		press(app, s(R.string.mbtnstr8));
		app.until(10000, RClassActivity.class);
		press(app, "大一班");
		return app.until(5000, RModeActivity.class);
	}

	/** From the card menu: a new card with one subject and its skills; back on RCreate1Activity. */
	void compose(String title, String subject, String... skills) throws Exception {
		// Expects the card menu to be current, as cardMenu leaves it.
		press(app, s(R.string.createreport));
		app.until(5000, RCreate1Activity.class);
		type(app, R.id.rcreate1_EditText_title, title);
		app.current.findViewById(R.id.rcreate1_Button_add).performClick();
		type(app, R.id.rcreate1_TextView_text1, subject);
		app.current.findViewById(R.id.rcreate1_ImageButton_go1).performClick();
		app.until(5000, RCreate2Activity.class);
		// Each skill adds a row and fills the next of the two fixed skill fields by index, so more
		// than two skills run past the id array and throw.
		for (int i = 0; i < skills.length; i++) {
			app.current.findViewById(R.id.rcreate2_Button_add).performClick();
			type(app, new int[] {R.id.rcreate2_EditText_text1, R.id.rcreate2_EditText_text2}[i], skills[i]);
		}
		// Done returns to RCreate1Activity, where the rate button is expected to be visible.
		app.current.findViewById(R.id.rcreate2_Button_done).performClick();
		app.until(5000, RCreate1Activity.class);
	}

	/** On RatingActivity: taps star n of each student's bar, n by name; returns "id=n<&>" of the rows in their order. */
	String rate(Map<String, Integer> stars) {
		School school = (School) RuntimeEnvironment.getApplication();
		ListView list = (ListView) app.current.findViewById(R.id.listData);
		// Waits until the list has one child row per name in School.StudentName, so every
		// student's bar exists before any is tapped.
		app.waitFor(() -> list.getChildCount() == school.StudentName.length, 5000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			MyRatingBar bar = (MyRatingBar) row.findViewById(R.id.myRatingBar1);
			// The star count is looked up by the row's displayed name; a name missing from the map
			// gives a null that fails on unboxing.
			int n = stars.get(((TextView) row.findViewById(R.id.textView2)).getText().toString());
			// Star slots are taken as 9% of the bar width, truncated to whole pixels and starting
			// 10 pixels in, and the tap lands 2 pixels inside slot n. For example, a 500-pixel bar
			// gives w = 45, and n = 3 gives x = 10 + 90 + 2 = 102.
			float w = (int) (bar.getWidth() / 100.0 * 9);
			float x = 10 + w * (n - 1) + 2;
			// A down followed by an up event at the same point mimics a tap; the row's counter
			// must then read n/10.
			bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
			bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
			assertEquals(n + "/10", ((TextView) row.findViewById(R.id.textNum)).getText().toString());
		}
		// Maps each name to its StudentID by the parallel indices of StudentName and StudentID, so
		// the fragment uses ids in the list's row order, not the array order.
		Map<String, String> ids = new HashMap<String, String>();
		for (int i = 0; i < school.StudentName.length; i++)
			ids.put(school.StudentName[i], school.StudentID[i]);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.textView2)).getText().toString();
			// Each row adds "id=n<&>"; for example, ids A and B with 3 and 4 stars give
			// "A=3<&>B=4<&>".
			b.append(ids.get(name)).append('=').append(stars.get(name)).append("<&>");
		}
		return b.toString();
	}

	@Test
	public void draftIsKeptOpenedAndDeleted() throws Exception {
		cardMenu();
		compose("期中评估", "数学", "加法");
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.rcreate1_Button_rate).getVisibility());
		((RCreate1Activity) app.current).clickback(null);
		app.until(5000, RModeActivity.class);
		press(app, s(R.string.unpublishedreport));
		app.until(5000, RCreate0Activity.class);
		press(app, "期中评估");
		app.until(5000, RCreate1Activity.class);
		assertEquals("数学", ((EditText) app.current.findViewById(R.id.rcreate1_TextView_text1)).getText().toString());
		((RCreate1Activity) app.current).clickback(null);
		app.until(5000, RCreate0Activity.class);
		// The remove button found is the first item's, which is the only draft here.
		app.current.findViewById(R.id.rateitem_ImageButton_remove).performClick();
		confirm(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(() -> !app.texts().contains("期中评估"), 5000);
	}

	@Test
	public void everyStudentIsRatedAndTheCardPublished() throws Exception {
		cardMenu();
		compose("期末评估", "数学", "加法", "数数");
		app.current.findViewById(R.id.rcreate1_Button_rate).performClick();
		app.until(10000, RatingActivity.class);
		School school = (School) RuntimeEnvironment.getApplication();
		// Each student gets a different count per skill: 3, 4, 5 … for the first and 10, 9, 8 …
		// for the second, so a swapped row or skill changes the stored string.
		Map<String, Integer> first = new HashMap<String, Integer>(), second = new HashMap<String, Integer>();
		for (int i = 0; i < school.StudentName.length; i++) {
			first.put(school.StudentName[i], 3 + i);
			second.put(school.StudentName[i], 10 - i);
		}
		String one = rate(first);
		app.current.findViewById(R.id.rating_Button_next).performClick();
		// The run after next and back lets the list redraw for the other skill before it is read.
		app.run(300);
		String two = rate(second);
		app.current.findViewById(R.id.rating_Button_back).performClick();
		app.run(300);
		// After going back, the first skill's rows must still show the counts given before, which
		// proves switching skills keeps the stars.
		ListView list = (ListView) app.current.findViewById(R.id.listData);
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(first.get(((TextView) list.getChildAt(i).findViewById(R.id.textView2)).getText().toString()) + "/10",
					((TextView) list.getChildAt(i).findViewById(R.id.textNum)).getText().toString());
		app.current.findViewById(R.id.rating_Button_next).performClick();
		app.run(300);
		app.current.findViewById(R.id.rating_Button_publish).performClick();
		app.until(10000, RModeActivity.class);
		JSONObject card = Store.find("cards", "CardName", "期末评估");
		// CardString nests each subject between <^> markers, with <:> after the subject and a
		// <#>-separated entry per skill, and each skill is followed by <&> and its rate fragment.
		assertEquals("<^>数学<:><#>加法<&>" + one + "<#>数数<&>" + two + "<#><^>", card.getString("CardString"));
		assertEquals("11", card.getString("ClassID"));
	}

	@Test
	public void aDeletedSubjectsPlaceTakesANewSubject() throws Exception {
		cardMenu();
		compose("期中评估", "数学", "加法");
		// Removing the only subject and then adding one must give an editable subject field again
		// in the freed place.
		app.current.findViewById(R.id.rcreate1_ImageButton_remove1).performClick();
		confirm(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(() -> !app.texts().contains("数学"), 5000);
		app.current.findViewById(R.id.rcreate1_Button_add).performClick();
		assertTrue(app.current.findViewById(R.id.rcreate1_TextView_text1).isEnabled());
	}

	@Test
	public void editingASubjectKeepsItsStars() throws Exception {
		cardMenu();
		compose("期末评估", "语言", "表达");
		app.current.findViewById(R.id.rcreate1_Button_rate).performClick();
		app.until(10000, RatingActivity.class);
		School school = (School) RuntimeEnvironment.getApplication();
		Map<String, Integer> stars = new HashMap<String, Integer>();
		for (String name : school.StudentName)
			stars.put(name, 6);
		String rated = rate(stars);
		((RatingActivity) app.current).clickback(null);
		app.until(5000, RCreate1Activity.class);
		app.current.findViewById(R.id.rcreate1_ImageButton_go1).performClick();
		app.until(5000, RCreate2Activity.class);
		app.current.findViewById(R.id.rcreate2_Button_done).performClick();
		app.until(5000, RCreate1Activity.class);
		app.current.findViewById(R.id.rcreate1_Button_publish).performClick();
		app.until(10000, RModeActivity.class);
		assertEquals("<^>语言<:><#>表达<&>" + rated + "<#><^>", Store.find("cards", "CardName", "期末评估").getString("CardString"));
	}

	@Test
	public void publishedCardsAreListedAndOneDeleted() throws Exception {
		cardMenu();
		press(app, s(R.string.publishedreport));
		app.until(10000, VRating0Activity.class);
		assertTrue(app.texts().contains("2014年秋季学期评估"));
		assertTrue(app.texts().contains("2014年十月评估"));
		// The first remove button belongs to the first listed card; after it is confirmed, that
		// card leaves the list and the Store by its CardID, while the other stays.
		app.current.findViewById(R.id.rateitem_ImageButton_remove).performClick();
		confirm(AlertDialog.BUTTON_NEGATIVE);
		app.waitFor(() -> !app.texts().contains("2014年秋季学期评估"), 10000);
		assertTrue(app.texts().contains("2014年十月评估"));
		assertEquals(null, Store.find("cards", "CardID", "601"));
		// Leaving and reopening the published list twice, then going back up to the class list and
		// into the class again, checks the navigation still works after a deletion.
		for (int i = 0; i < 2; i++) {
			((VRating0Activity) app.current).clickback(null);
			app.until(5000, RModeActivity.class);
			press(app, s(R.string.publishedreport));
			app.until(10000, VRating0Activity.class);
		}
		((VRating0Activity) app.current).clickback(null);
		((RModeActivity) app.until(5000, RModeActivity.class)).clickback(null);
		app.until(5000, RClassActivity.class);
		press(app, "大一班");
		app.until(5000, RModeActivity.class);
	}

	@Test
	public void principalSeesAStudentsCardAndTheClassAverages() throws Exception {
		menu(app, "principal");
		press(app, s(R.string.mbtnstr8));
		app.until(10000, RClassActivity.class);
		press(app, "大一班");
		// For the principal, choosing the class leads straight to the published cards, unlike the
		// teacher's card menu.
		app.until(10000, VRating0Activity.class);
		press(app, "2014年秋季学期评估");
		app.until(10000, VStudentActivity.class);
		press(app, "张小明");
		app.until(10000, VRatingActivity.class);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("张小明", "大一班", "2014001", "语言", "表达", "8/10", "倾听", "7/10")));
		assertEquals("张小明", ((TextView) app.current.findViewById(R.id.vrating_TextView_name)).getText().toString());
		app.current.findViewById(R.id.vrating_Button_class).performClick();
		app.until(10000, VRatingAActivity.class);
		// On the class averages screen, the score is expected to be the text right after the
		// student's name in the order app.texts() reports.
		int row = app.texts().indexOf("张小明");
		assertEquals("8/10", app.texts().get(row + 1));
	}

	@Test
	public void parentSeesTheChildsCard() throws Exception {
		menu(app, "parent");
		press(app, s(R.string.mbtnstr8));
		// The parent's report button goes straight to the card list without choosing a class.
		app.until(10000, VRating0Activity.class);
		press(app, "2014年十月评估");
		app.until(10000, VRatingActivity.class);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("张小明", "健康", "运动", "6/10")));
	}
}
