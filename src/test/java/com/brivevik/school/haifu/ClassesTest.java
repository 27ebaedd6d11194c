/*
 * Robolectric tests drive the app through AppDriver the way a user would: they sign in as seeded
 * accounts, find views by their displayed text, click them and check the screens, dialogs, toasts
 * and School fields that result. The helpers near the top walk the current window's view tree, and
 * see and started wait up to ten seconds for their condition. to records every screen it reaches
 * so that stopPolling can stop the message screens after each test. The tests cover the message
 * centre and contacts, teacher and student accounts, student files, fee notices with their target
 * classes and students, and the calendar. Several tests sign in twice to check what a second
 * account sees after the first one's changes.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Classes area: message centre and contacts, teacher and student accounts, student records, payments, calendar. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own driver and its
	 * own opened list.
	 */
	AppDriver app = new AppDriver();
	/**
	 * Every screen reached through to(), read by stopPolling after the test.
	 */
	List<Activity> opened = new ArrayList<Activity>();

	/** Runs the app until it opens one of the screens. */
	Activity to(Class<?>... screens) throws Exception {
		// The screen that until returns is recorded for stopPolling, while callers get app.current
		// back.
		opened.add(app.until(15000, screens));
		return app.current;
	}

	/** Stops the polling of the message screens left open (the driver does not pause them). */
	@After
	public void stopPolling() {
		// Clearing mrunnable is the only stop applied; other screen types in the list are left
		// alone.
		for (Activity a : opened)
			if (a instanceof MClassActivity)
				((MClassActivity) a).mrunnable = false;
			else if (a instanceof MRStudentActivity)
				((MRStudentActivity) a).mrunnable = false;
	}

	School school() {
		// Under Robolectric the application is the app's School class, so tests can assert on its
		// fields directly.
		return (School) RuntimeEnvironment.getApplication();
	}

	String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// ---- driving ----

	Activity signIn(String uid, String pwd) throws Exception {
		// The first sign-in launches the app and waits for the login screen; later ones start
		// LoginActivity from whatever screen is current, which is how tests switch accounts.
		if (app.current == null) {
			app.launch();
			to(LoginActivity.class);
		} else
			app.open(new Intent(app.current, LoginActivity.class));
		Activity a = app.current;
		((EditText) a.findViewById(R.id.login_EditText_uid)).setText(uid);
		((EditText) a.findViewById(R.id.login_EditText_pwd)).setText(pwd);
		((ImageButton) a.findViewById(R.id.login_ImageButton_accept)).performClick();
		// The accept image button is clicked after both fields are filled and before the login
		// button.
		a.findViewById(R.id.login_Button_login).performClick();
		// Reaching either main menu counts as a completed sign-in.
		return to(MainMenuActivity.class, PMainMenuActivity.class);
	}

	/** The visible view of the current screen whose text is t, or null. */
	View find(String t) {
		return find(app.current.getWindow().getDecorView(), t);
	}

	static View find(View v, String t) {
		// An invisible or gone view hides its whole subtree, so text in a hidden part of the
		// screen is never matched.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Only an exact match of the whole text counts; children are searched depth-first in
		// order, so the first match in layout order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(t))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), t);
				if (f != null)
					return f;
			}
		return null;
	}

	static View first(View v, Class<?> type) {
		// Works like find but matches by class, and the account tests use it to reach the first
		// visible ImageButton, which opens their add dialog.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = first(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	View see(String t) {
		// Polls until a visible view shows t or ten seconds pass; if none appears the result is
		// null, and callers such as click then throw a NullPointerException.
		app.waitFor(() -> find(t) != null, 10000);
		return find(t);
	}

	void click(String t) {
		see(t).performClick();
	}

	/** From the payment list: the seeded fee notice, then its targets. */
	void targetsOfTheFee() throws Exception {
		// The title text sits inside its row, so the ancestor carrying the list-item id is clicked
		// instead.
		clickRow("2014年秋季学期保育费", R.id.ptitleitem_LinearLayout);
		to(PDetailActivity.class);
		click(s(R.string.next));
		to(PClassActivity.class);
	}

	/** Clicks the ancestor (with this id) of the view showing t. */
	void clickRow(String t, int id) {
		View v = see(t);
		// Climbs the parents until the id matches, so the id must be on the view itself or one of
		// its ancestors.
		while (v.getId() != id)
			v = (View) v.getParent();
		v.performClick();
	}

	/** Clicks the list row showing t (an item click). */
	void clickItem(int list, String t) {
		View v = see(t);
		ListView lv = (ListView) app.current.findViewById(list);
		// performItemClick needs the row that is a direct child of the ListView, so the text view
		// is walked up to it before its adapter position and item id are looked up.
		while (v.getParent() != lv)
			v = (View) v.getParent();
		int p = lv.getPositionForView(v);
		lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
	}

	Activity open(String menu, Class<?> screen) throws Exception {
		click(menu);
		return to(screen);
	}

	/** The next Activity started by the current screen (not opened), once started. */
	Intent started() {
		// peek leaves the intent queued while waiting, and getNextStartedActivity then removes it,
		// so a second call would see the following start instead.
		app.waitFor(() -> shadowOf(app.current).peekNextStartedActivity() != null, 10000);
		return shadowOf(app.current).getNextStartedActivity();
	}

	void confirm() {
		// The negative button is the one these dialogs use to confirm a delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	void pick(int field, int y, int m, int d) {
		app.current.findViewById(field).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// m is one-based here, so pick(field, 2015, 3, 1) sets the dialog to (2015, 2, 1), which
		// Calendar-style months read as March.
		dp.updateDate(y, m - 1, d);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the app react to the chosen date, for example by showing a toast or filling the
		// field, before the next step runs.
		app.run(200);
	}

	String alert() {
		// Message text of the latest alert dialog, used to check validation errors.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void type(int id, String t) {
		((EditText) app.current.findViewById(id)).setText(t);
	}

	/** The text of the view id in the row (ancestor with row id) that shows t. */
	String inRow(String t, int row, int id) {
		View v = see(t);
		// Same ancestor climb as clickRow, and the row id must be an ancestor of the matched text.
		while (v.getId() != row)
			v = (View) v.getParent();
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// ---- message centre and contacts ----

	@Test
	public void messageCentreListsClassesAndOpensTheirConversations() throws Exception {
		// The teacher sees a "1" badge on the class row and the principal's conversation; opening
		// a parent's chat sets chatID and stye in School.
		signIn("teacher", "123456");
		open(s(R.string.mbtnstr3), MClassActivity.class);
		View row = (View) see("大一班").getParent();
		assertEquals("1", ((TextView) row.findViewById(R.id.pmainmenu_ImageView_tz)).getText().toString());
		see("王校长");
		click("大一班");
		to(MRStudentActivity.class);
		see("王小刚 (妈妈)");
		see("小刚明天请假一天。");
		clickRow("王小刚 (妈妈)", R.id.item_chatroom_layout);
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("1006", school().chatID);
		assertEquals(12, school().stye);
	}

	@Test
	public void parentSeesRecentConversationsFromTheMenu() throws Exception {
		// The parent's recent list shows the principal with 2 unread and an image message; opening
		// that chat records chatID and chatback 3.
		signIn("parent", "123456");
		open(s(R.string.mbtnstr3), MRStudentActivity.class);
		View row = (View) see("王校长 (园长)").getParent().getParent();
		assertEquals("2", ((TextView) row.findViewById(R.id.item_chatroom_tz)).getText().toString());
		see("[图片]");
		clickRow("王校长 (园长)", R.id.item_chatroom_layout);
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("1001", school().chatID);
		assertEquals(3, school().chatback);
	}

	@Test
	public void classContactsAreGroupedByFirstPinyinLetter() throws Exception {
		signIn("teacher", "123456");
		open(s(R.string.mbtnstr3), MClassActivity.class);
		click("大一班");
		to(MRStudentActivity.class);
		click(s(R.string.selectconnact));
		to(MStudentActivity.class);
		see("张小明 (爸爸)");
		ListView lv = (ListView) app.current.findViewById(R.id.listData);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			View c = lv.getAdapter().getView(i, null, lv);
			View letter = c.findViewById(R.id.button1);
			if (letter.getVisibility() == View.VISIBLE)
				order.append(((TextView) letter).getText()).append(':');
			// The names are three characters long, so substring(0, 3) strips the relation suffix
			// in brackets. A letter appears only on the first row of each group, which gives
			// "W:王小刚 王小刚" for two rows of the same child.
			order.append(((TextView) c.findViewById(R.id.textView2)).getText().toString().substring(0, 3)).append(' ');
		}
		assertEquals("C:陈可可 W:王小刚 王小刚 Z:张小明 张小明 ", order.toString());
		clickItem(R.id.listData, "张小明 (爸爸)");
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("1005", school().chatID);
		assertEquals(11, school().stye);
	}

	@Test
	public void parentContactsOpenTheChatWithTheirUnreadCount() throws Exception {
		// Opening the principal from the parent's contacts passes the unread count on through
		// newID.
		signIn("parent", "123456");
		open(s(R.string.mbtnstr3), MRStudentActivity.class);
		see("王校长 (园长)");
		click(s(R.string.selectconnact));
		to(MStudent2Activity.class);
		see("李老师");
		clickItem(R.id.listData, "王校长");
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("1001", school().chatID);
		assertEquals(2, school().newID);
	}

	// ---- accounts ----

	/** Whether a file under dir (on shared storage) holds s. */
	static boolean holds(File dir, String s) throws IOException {
		// A missing directory makes listFiles return null, so the result is false; subdirectories
		// are searched recursively and each file is read whole as UTF-8.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory() ? holds(f, s) : new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(s))
					return true;
		return false;
	}

	@Test
	public void principalAddsATeacherWhoCanThenSignIn() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.teachermanager), MTeacherActivity.class);
		assertEquals("123456", inRow("李老师", R.id.pase_item_layout, R.id.item_password));
		// Before any teacher is added, no stored file contains TeacherModelList.
		assertFalse(holds(new File(School.ALBUM_PATH), "TeacherModelList"));
		first(app.current.getWindow().getDecorView(), ImageButton.class).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("孙老师");
		d.findViewById(R.id.dialog_Button_done).performClick();
		to(MteacherInfoActivity.class);
		// A teacher being added has no delete button.
		assertEquals(View.GONE, app.current.findViewById(R.id.Button_delete).getVisibility());
		click(s(R.string.done));
		// Done with no class ticked is refused with the teacherclassnot alert, and the screen
		// stays open; ticking 小一班 then lets the save through.
		assertEquals(s(R.string.teacherclassnot), alert());
		((View) see("小一班").getParent()).findViewById(R.id.checkBoxBtn).performClick();
		click(s(R.string.done));
		to(MTeacherActivity.class);
		String uid = inRow("孙老师", R.id.pase_item_layout, R.id.item_id);
		String pwd = inRow("孙老师", R.id.pase_item_layout, R.id.item_password);
		// The generated id and password shown in the list are then used to sign in, and the new
		// account's userst must be 2.
		assertEquals("1", inRow("孙老师", R.id.pase_item_layout, R.id.item_classes));
		signIn(uid, pwd);
		assertEquals(2, school().userst);
	}

	@Test
	public void principalReassignsAndDeletesATeacher() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.teachermanager), MTeacherActivity.class);
		clickRow("赵老师", R.id.pase_item_layout);
		to(MteacherInfoActivity.class);
		// 赵老师 starts with 中二班 ticked; adding 小一班 raises the class count to 2, then delete plus
		// confirm removes the row while 李老师 stays.
		View box = ((View) see("中二班").getParent()).findViewById(R.id.checkBoxBtn);
		assertTrue(((android.widget.CheckBox) box).isChecked());
		((View) see("小一班").getParent()).findViewById(R.id.checkBoxBtn).performClick();
		click(s(R.string.done));
		to(MTeacherActivity.class);
		assertEquals("2", inRow("赵老师", R.id.pase_item_layout, R.id.item_classes));
		clickRow("赵老师", R.id.pase_item_layout);
		to(MteacherInfoActivity.class);
		click(s(R.string.delete));
		confirm();
		to(MTeacherActivity.class);
		see("李老师");
		assertNull(find("赵老师"));
	}

	@Test
	public void principalAddsAStudentWhoseParentCanSignIn() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.studentsmall), MStuSmallClassActivity.class);
		// 大一班 is seeded with three students, and this screen does not consume the volume-up key.
		assertEquals("3", inRow("大一班", R.id.pase_item_layout, R.id.item_count));
		assertFalse(app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		clickRow("小一班", R.id.pase_item_layout);
		to(MStuSmallActivity.class);
		first(app.current.getWindow().getDecorView(), ImageButton.class).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("孙小美");
		d.findViewById(R.id.dialog_Button_done).performClick();
		// The second id and password columns of the new row are used for the sign-in, the first id
		// column must not be empty, and the account's userst must be 3.
		String uid = inRow("孙小美", R.id.mstusmall_pase_item_layout, R.id.mstusmall_idText2);
		String pwd = inRow("孙小美", R.id.mstusmall_pase_item_layout, R.id.mstusmall_pwdText2);
		assertTrue(inRow("孙小美", R.id.mstusmall_pase_item_layout, R.id.mstusmall_idText1).length() > 0);
		signIn(uid, pwd);
		assertEquals(3, school().userst);
	}

	@Test
	public void principalDeletesAStudent() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.studentsmall), MStuSmallClassActivity.class);
		clickRow("大一班", R.id.pase_item_layout);
		to(MStuSmallActivity.class);
		// Each student row shows two parent login ids; clicking the row asks to delete it, and
		// after confirming only that row disappears.
		assertEquals("wxg_baba", inRow("王小刚", R.id.mstusmall_pase_item_layout, R.id.mstusmall_idText1));
		assertEquals("wxg_mama", inRow("王小刚", R.id.mstusmall_pase_item_layout, R.id.mstusmall_idText2));
		clickRow("王小刚", R.id.mstusmall_pase_item_layout);
		confirm();
		app.waitFor(() -> find("王小刚") == null, 10000);
		see("张小明");
	}

	@Test
	public void teacherReadsAStudentFile() throws Exception {
		signIn("teacher", "123456");
		open(s(R.string.sprofile), FClassActivity.class);
		click("大一班");
		to(FStudentActivity.class);
		clickItem(R.id.listData, "张小明");
		to(FInfoActivity.class);
		// Each field of the file must be visible somewhere on the info screen.
		for (String t : new String[] {"张小明", "2010-05-20", "男", "2014001", "大一班", "绘画比赛一等奖"})
			see(t);
	}

	// ---- payments ----

	@Test
	public void principalPublishesANoticeToTheWholeSchoolAndParentsReadIt() throws Exception {
		// The new notice starts with no targets in 大一班 (0/3), and select-all marks everyone, so
		// 中二班 reads 1/1. Parent lxh_mama then sees only the new notice, marked new, and opens it
		// without a next button.
		signIn("principal", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		see("2014年秋季学期保育费");
		app.current.findViewById(R.id.ptitle_ImageButton_add).performClick();
		to(PDetailActivity.class);
		type(R.id.pdetail_EditText_title, "春季学期餐费");
		type(R.id.pdetail_EditText_detail, "每月餐费300元");
		pick(R.id.pdetail_TextView_startdate, 2015, 3, 1);
		pick(R.id.pdetail_TextView_enddate, 2015, 3, 31);
		click(s(R.string.next));
		to(PClassActivity.class);
		assertEquals("0/3", inRow("大一班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		click(s(R.string.clickall));
		assertEquals("1/1", inRow("中二班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		click(s(R.string.done));
		to(PTitleActivity.class);
		see("春季学期餐费");
		signIn("lxh_mama", "445566");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		View item = see("春季学期餐费");
		assertNull(find("2014年秋季学期保育费"));
		while (item.getId() != R.id.ptitleitem_LinearLayout)
			item = (View) item.getParent();
		assertEquals(View.VISIBLE, item.findViewById(R.id.ptitleitem_ImageView_new).getVisibility());
		item.performClick();
		to(PDetailActivity.class);
		assertEquals("春季学期餐费", ((TextView) app.current.findViewById(R.id.pdetail_Text_title)).getText().toString());
		assertEquals(View.GONE, app.current.findViewById(R.id.pdetail_Button_next).getVisibility());
	}

	@Test
	public void doneWithoutSelectAllKeepsTheTargetsAndSelectAllReachesEveryone() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		targetsOfTheFee();
		// Done alone keeps the existing targets, so 中二班 still reads 0/1 on reopening; only
		// select-all followed by done makes it 1/1.
		assertEquals("0/1", inRow("中二班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		click(s(R.string.done));
		to(PTitleActivity.class);
		targetsOfTheFee();
		assertEquals("0/1", inRow("中二班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		click(s(R.string.clickall));
		click(s(R.string.done));
		to(PTitleActivity.class);
		targetsOfTheFee();
		assertEquals("1/1", inRow("中二班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
	}

	@Test
	public void principalAssignsChosenStudentsOfAClass() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		targetsOfTheFee();
		clickRow("大一班", R.id.pclassitem_RelativeLayout);
		to(PStudentActivity.class);
		((View) see("王小刚").getParent()).findViewById(R.id.checkbox).performClick();
		click(s(R.string.done));
		to(PClassActivity.class);
		assertEquals("2/3", inRow("大一班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		clickRow("大一班", R.id.pclassitem_RelativeLayout);
		to(PStudentActivity.class);
		assertTrue(!((android.widget.CheckBox) ((View) see("王小刚").getParent()).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((android.widget.CheckBox) ((View) see("张小明").getParent()).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void principalEditsAndDeletesANotice() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		clickRow("2014年秋季学期保育费", R.id.ptitleitem_LinearLayout);
		to(PDetailActivity.class);
		type(R.id.pdetail_EditText_title, "2014年秋季保育费");
		click(s(R.string.next));
		to(PClassActivity.class);
		click(s(R.string.done));
		to(PTitleActivity.class);
		View item = see("2014年秋季保育费");
		while (item.getId() != R.id.ptitleitem_LinearLayout)
			item = (View) item.getParent();
		((View) item.getParent()).findViewById(R.id.ptitleitem_ImageButton_remove).performClick();
		confirm();
		app.waitFor(() -> find("2014年秋季保育费") == null, 10000);
	}

	@Test
	public void teacherViewsANoticeAndItsClassesReadOnly() throws Exception {
		signIn("teacher", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		// Teachers get no add button, see the notice read-only and have no select-all; all three
		// 大一班 students are already targets.
		assertEquals(View.GONE, app.current.findViewById(R.id.ptitle_ImageButton_add).getVisibility());
		clickRow("2014年秋季学期保育费", R.id.ptitleitem_LinearLayout);
		to(PDetailActivity.class);
		assertEquals(View.GONE, app.current.findViewById(R.id.pdetail_EditText_title).getVisibility());
		click(s(R.string.next));
		to(PClassActivity.class);
		assertEquals("3/3", inRow("大一班", R.id.pclassitem_RelativeLayout, R.id.pclassitem_TextView_count));
		assertEquals(View.GONE, app.current.findViewById(R.id.pclass_TextView_all).getVisibility());
	}

	@Test
	public void paymentDateAndTitleChecks() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr11), PTitleActivity.class);
		app.current.findViewById(R.id.ptitle_ImageButton_add).performClick();
		to(PDetailActivity.class);
		// A 2012 start date is rejected with outofyear and leaves the field empty. An end before
		// the start gives datenotafter, and once the dates are fixed a sixteen-character title
		// gives outoflength.
		pick(R.id.pdetail_TextView_startdate, 2012, 12, 1);
		assertEquals(s(R.string.outofyear), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) app.current.findViewById(R.id.pdetail_TextView_startdate)).getText().toString());
		type(R.id.pdetail_EditText_title, "春季学期餐费");
		pick(R.id.pdetail_TextView_startdate, 2015, 3, 31);
		pick(R.id.pdetail_TextView_enddate, 2015, 3, 1);
		click(s(R.string.next));
		assertEquals(s(R.string.datenotafter), alert());
		type(R.id.pdetail_EditText_title, "一二三四五六七八九十一二三四五六");
		pick(R.id.pdetail_TextView_enddate, 2015, 4, 1);
		click(s(R.string.next));
		assertEquals(s(R.string.outoflength), alert());
	}

	// ---- calendar ----

	String header(Calendar c) {
		// Year and two-digit month placed around resource strings; for example, March 2015 gives
		// "2015", yt, "03", mt.
		return new SimpleDateFormat("yyyy").format(c.getTime()) + s(R.string.yt) + new SimpleDateFormat("MM").format(c.getTime()) + s(R.string.mt);
	}

	@Test
	public void calendarStepsMonthByMonthAcrossTheYear() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr9), CTitleActivity.class);
		Calendar c = Calendar.getInstance();
		see(header(c));
		// Twelve steps right and then thirteen left end one month before the start, crossing a
		// year boundary in both directions: starting in March 2015, it reaches March 2016 and then
		// February 2015.
		for (int i = 0; i < 12; i++) {
			c.add(Calendar.MONTH, 1);
			app.current.findViewById(R.id.ctitle_ImageButton_right).performClick();
			see(header(c));
		}
		for (int i = 0; i < 13; i++) {
			c.add(Calendar.MONTH, -1);
			app.current.findViewById(R.id.ctitle_ImageButton_left).performClick();
			see(header(c));
		}
	}

	void addEvent(String title, int day) throws Exception {
		app.current.findViewById(R.id.ctitle_ImageButton_add).performClick();
		to(CDetailActivity.class);
		Calendar c = Calendar.getInstance();
		type(R.id.cdetail_EditText_title, title);
		type(R.id.cdetail_EditText_detail, "上午9点，大操场");
		// Calendar.MONTH is zero-based and pick subtracts one, hence the +1, so the event falls on
		// the given day of the current month.
		pick(R.id.cdetail_TextView_enddate, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
		click(s(R.string.publish));
		to(CTitleActivity.class);
	}

	@Test
	public void principalAddsEditsAndDeletesAnEvent() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr9), CTitleActivity.class);
		// Editing the title replaces the event rather than adding a second one, so the old title
		// must be gone.
		addEvent("亲子运动会", 15);
		clickRow("亲子运动会", R.id.ctitleitem_LinearLayout);
		to(CDetailActivity.class);
		type(R.id.cdetail_EditText_title, "秋季亲子运动会");
		click(s(R.string.publish));
		to(CTitleActivity.class);
		see("秋季亲子运动会");
		assertNull(find("亲子运动会"));
		View item = see("秋季亲子运动会");
		while (item.getId() != R.id.ctitleitem_LinearLayout)
			item = (View) item.getParent();
		((View) item.getParent()).findViewById(R.id.ctitleitem_ImageButton_remove).performClick();
		confirm();
		app.waitFor(() -> find("秋季亲子运动会") == null, 10000);
	}

	@Test
	public void othersReadEventsWhichThenAreNoLongerNew() throws Exception {
		// Another account sees the event marked new, with no add or next button; after reading it
		// and going back, the mark becomes INVISIBLE.
		signIn("principal", "123456");
		open(s(R.string.mbtnstr9), CTitleActivity.class);
		addEvent("家长开放日", 20);
		signIn("teacher", "123456");
		open(s(R.string.mbtnstr9), CTitleActivity.class);
		assertEquals(View.GONE, app.current.findViewById(R.id.ctitle_ImageButton_add).getVisibility());
		View item = see("家长开放日");
		while (item.getId() != R.id.ctitleitem_LinearLayout)
			item = (View) item.getParent();
		assertEquals(View.VISIBLE, item.findViewById(R.id.ctitleitem_ImageView_new).getVisibility());
		item.performClick();
		to(CDetailActivity.class);
		see("上午9点，大操场");
		assertEquals(View.GONE, app.current.findViewById(R.id.cdetail_Button_next).getVisibility());
		click(s(R.string.back));
		to(CTitleActivity.class);
		item = see("家长开放日");
		while (item.getId() != R.id.ctitleitem_LinearLayout)
			item = (View) item.getParent();
		assertEquals(View.INVISIBLE, item.findViewById(R.id.ctitleitem_ImageView_new).getVisibility());
	}

	@Test
	public void eventDateMustNotBeBefore2013() throws Exception {
		signIn("principal", "123456");
		open(s(R.string.mbtnstr9), CTitleActivity.class);
		app.current.findViewById(R.id.ctitle_ImageButton_add).performClick();
		to(CDetailActivity.class);
		// A 2012 date is rejected with the outofyear toast, and the field stays empty.
		pick(R.id.cdetail_TextView_enddate, 2012, 6, 1);
		assertEquals(s(R.string.outofyear), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) app.current.findViewById(R.id.cdetail_TextView_enddate)).getText().toString());
	}
}
