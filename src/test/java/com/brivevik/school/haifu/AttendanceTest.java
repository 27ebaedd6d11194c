/*
 * Drives the attendance screens end to end through AppDriver as teacher, principal and parent.
 * Each test checks its result either in the backend Store's "attendance" records or in the texts
 * and views of the screen it reaches. The helpers build on each other: sign reaches a class's sign
 * sheet, row finds a child's row in a scrolling list, today reads a child's record for the current
 * date, and pickMonth answers the month picker. Each test gets a fresh AppDriver, whose
 * constructor resets the backend. The UI helpers menu, press, confirm, find and s are taken from
 * ReportTest.
 */
package com.brivevik.school.haifu;

import static com.brivevik.school.haifu.ReportTest.confirm;
import static com.brivevik.school.haifu.ReportTest.find;
import static com.brivevik.school.haifu.ReportTest.menu;
import static com.brivevik.school.haifu.ReportTest.press;
import static com.brivevik.school.haifu.ReportTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.brivevik.school.haifu.kindersnips.KSClassActivity;
import com.brivevik.school.haifu.kindersnips.KSManageActivity;
import com.brivevik.school.haifu.kindersnips.KSProfileActivity;
import com.brivevik.school.haifu.kindersnips.KSRemarkActivity;
import com.brivevik.school.haifu.kindersnips.KSSeeActivity;
import com.brivevik.school.haifu.kindersnips.KSSignActivity;

/** Attendance: arrival, departure, morning check, the class's day and month, a child's month. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	/**
	 * JUnit creates one test instance per test method, so every test starts on a freshly reset
	 * backend.
	 */
	AppDriver app = new AppDriver();

	/** Teacher: attendance → one of arrival / departure / morning check → 大一班. */
	Activity sign(String row) throws Exception {
		// Each until waits for the screen that the previous press starts. The waits are longer for
		// the class and sign screens than for the manage screen.
		menu(app, "teacher");
		press(app, s(R.string.kssee_tt));
		app.until(5000, KSManageActivity.class);
		press(app, row);
		app.until(10000, KSClassActivity.class);
		press(app, "大一班");
		return app.until(10000, KSSignActivity.class);
	}

	/** The row of the child in a list of the current screen. */
	View row(int list, String name) {
		// ListView builds child views only for the positions on screen, so a row beyond the
		// visible part cannot be found among the children until the list scrolls to it.
		ListView l = (ListView) app.current.findViewById(list);
		// Without this wait the loop below could run before the adapter has produced any rows.
		app.waitFor(() -> l.getChildCount() > 0, 5000);
		for (int p = 0; p < l.getCount(); p++) {
			// Each position is scrolled into view in turn, and the looper runs 100 ms so the
			// layout catches up before the visible children are searched.
			l.setSelection(p);
			app.run(100);
			// The view returned is a live child of the list, so it stays valid only until the list
			// scrolls again.
			for (int i = 0; i < l.getChildCount(); i++)
				if (find(l.getChildAt(i), name) != null)
					return l.getChildAt(i);
		}
		// The name must appear somewhere in the list; otherwise the test fails here.
		throw new AssertionError("no " + name);
	}

	/**
	 * Returns the first record with this student ID dated today, or null if there is none. The
	 * null case is how the departure test shows that nothing was written.
	 */
	JSONObject today(String studentId) {
		// Store.list is called again on every pass of the loop, so the scan always reads the
		// store's current contents.
		for (int i = 0; i < Store.list("attendance").length(); i++) {
			JSONObject r = Store.list("attendance").optJSONObject(i);
			// LocalDate.toString gives yyyy-MM-dd, which is the form the Date field is compared
			// against.
			if (r.optString("StudentID").equals(studentId) && r.optString("Date").equals(LocalDate.now().toString()))
				return r;
		}
		return null;
	}

	/**
	 * The month argument counts from 1. For example, pickMonth(2014, 9) becomes updateDate(2014,
	 * 8, 1), because the picker counts months from 0.
	 */
	void pickMonth(int year, int month) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The day is set to 1, since only the month is chosen here.
		d.updateDate(year, month - 1, 1);
		// Clicking the positive button fires the dialog's date-set listener, which is what loads
		// the chosen month.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void teacherTakesArrivalAndMorningCheckWithRemark() throws Exception {
		sign(s(R.string.ksenter));
		row(R.id.ksgridView, "张小明").performClick();
		app.current.findViewById(R.id.kssign_updata).performClick();
		// The confirmation dialog is answered through its negative button.
		confirm(AlertDialog.BUTTON_NEGATIVE);
		app.until(10000, KSClassActivity.class);
		assertEquals(s(R.string.ks_scusses_update), ShadowToast.getTextOfLatestToast());
		// A non-empty ComeTime for student 5001 shows that the arrival was saved.
		assertFalse(today("5001").getString("ComeTime").isEmpty());

		((KSClassActivity) app.current).clickback(null);
		app.until(5000, KSManageActivity.class);
		press(app, s(R.string.ksmorningcheck));
		app.until(10000, KSClassActivity.class);
		press(app, "大一班");
		Activity sign = app.until(10000, KSSignActivity.class);
		View r = row(R.id.kslistData, "张小明");
		// These checks cover the row layout: the name has a width, and the check text ends inside
		// the row.
		assertTrue(r.findViewById(R.id.kslist_item_name).getWidth() > 0);
		assertTrue(r.findViewById(R.id.kslist_item_check_text).getRight() <= r.getWidth());
		r.findViewById(R.id.kslist_item_check2).performClick();
		r.findViewById(R.id.kslist_item_check_text).performClick();
		// The driver does not run the remark screen that was started for a result. Instead, the
		// test builds that screen itself, fills it in, and hands its result intent back through
		// receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(sign).getNextStartedActivityForResult();
		Activity remark = Robolectric.buildActivity(KSRemarkActivity.class, asked.intent).setup().get();
		((EditText) remark.findViewById(R.id.ks_editText)).setText("有点咳嗽");
		((KSRemarkActivity) remark).backtext(null);
		shadowOf(sign).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		sign.findViewById(R.id.kssign_updata).performClick();
		confirm("确定");
		app.until(10000, KSClassActivity.class);
		JSONObject rec = today("5001");
		// Ticking the second check option stores HealthStatus 2.
		assertEquals(2, rec.getInt("HealthStatus"));
		assertEquals("有点咳嗽", rec.getString("Remark"));
		// After the morning check, ComeTime is still set, so that update kept the arrival time.
		assertFalse(rec.getString("ComeTime").isEmpty());
	}

	@Test
	public void aChildIsRefusedDepartureBeforeArrival() throws Exception {
		// The sign sheet opened here is the departure sheet.
		Activity sign = sign(s(R.string.ksleave));
		row(R.id.ksgridView, "张小明").performClick();
		// Choosing a child who has not arrived shows the leave dialog message.
		assertEquals(s(R.string.ks_leave_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		sign.findViewById(R.id.kssign_updata).performClick();
		confirm("确定");
		app.until(10000, KSClassActivity.class);
		// Even after confirming, no record exists for today.
		assertEquals(null, today("5001"));
	}

	@Test
	public void principalSeesTheClassByDayAndByMonth() throws Exception {
		menu(app, "principal");
		press(app, s(R.string.kssee_tt));
		app.until(10000, KSClassActivity.class);
		press(app, "大一班");
		Activity day = app.until(10000, KSSeeActivity.class);
		assertTrue(app.texts().contains(s(R.string.kssee_tt_day)));
		row(R.id.kssee_list, "张小明").performClick();
		app.until(5000, KSProfileActivity.class);
		assertTrue(app.texts().contains(s(R.string.ks_null_enter)));

		// The driver opened the profile on top of the day view, so current is pointed back at the
		// day view before its month button is pressed.
		app.current = day;
		press(app, s(R.string.kssee_month));
		app.until(10000, KSSeeActivity.class);
		assertTrue(app.texts().contains(s(R.string.kssee_tt_month)));
		((KSSeeActivity) app.current).onSetDay(null);
		pickMonth(2014, 9);
		// The count label followed by :3 is what the screen shows for September 2014.
		app.waitFor(() -> app.texts().contains(s(R.string.ksdaysnumb) + ":3"), 10000);
		View r = row(R.id.kssee_list, "张小明");
		// The child's row shows both a 3 and a 2.
		assertTrue(find(r, "3") != null && find(r, "2") != null);
		r.performClick();
		app.until(5000, KSProfileActivity.class);
		// Each field reads a number, a space and the day label. Here that is 3 arrivals and 2
		// departures, with status counts of 2, 1 and 0.
		String d = " " + s(R.string.kssign_day_text);
		assertEquals("3" + d, ((TextView) app.current.findViewById(R.id.enterTime)).getText().toString());
		assertEquals("2" + d, ((TextView) app.current.findViewById(R.id.leaveTime)).getText().toString());
		assertEquals("2" + d, ((TextView) app.current.findViewById(R.id.starte1Text)).getText().toString());
		assertEquals("1" + d, ((TextView) app.current.findViewById(R.id.starte2Text)).getText().toString());
		assertEquals("0" + d, ((TextView) app.current.findViewById(R.id.starte3Text)).getText().toString());
	}

	@Test
	public void parentSeesTheChildsMonthAndADay() throws Exception {
		menu(app, "parent");
		press(app, s(R.string.kssee_tt));
		// The parent reaches the view screen directly, without choosing a class.
		app.until(10000, KSSeeActivity.class);
		((KSSeeActivity) app.current).onSetDay(null);
		pickMonth(2014, 9);
		app.waitFor(() -> app.texts().contains(s(R.string.ksdaysnumb) + ":3"), 10000);
		// In the parent's month list, rows are found by date.
		row(R.id.kssee_list, "2014-09-02").performClick();
		app.until(5000, KSProfileActivity.class);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("张小明", "08:20", "16:40", s(R.string.ks_state_2), "有点咳嗽")));
	}
}
