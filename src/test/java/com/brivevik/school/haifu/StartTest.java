/*
 * Checks launch, sign-in and each role's first screen from the launcher. signIn fills the login
 * form, presses accept and then login, and returns the login activity, so each test waits for the
 * screen it expects. The tests cover the principal and teacher menus, the parent's payment screen,
 * a wrong password, saved-account sign-in, the badge counter refreshed from the Store, and the
 * terms link.
 */
package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, sign-in and the menus of each role, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppDriver app = new AppDriver();

	Activity signIn(String name, String pwd) throws Exception {
		app.launch();
		Activity a = app.until(10000, LoginActivity.class);
		((EditText) a.findViewById(R.id.login_EditText_uid)).setText(name);
		((EditText) a.findViewById(R.id.login_EditText_pwd)).setText(pwd);
		// Accept is pressed before login, the same order Start uses.
		a.findViewById(R.id.login_ImageButton_accept).performClick();
		a.findViewById(R.id.login_Button_login).performClick();
		return a;
	}

	@Test
	public void principalLandsOnThePrincipalMenu() throws Exception {
		signIn("principal", "123456");
		Activity menu = app.until(20000, PMainMenuActivity.class);
		assertEquals("王校长", ((TextView) menu.findViewById(R.id.pmainmenu_TextView_name)).getText().toString());
		// The principal menu must be shown without an action bar.
		assertNull(menu.getActionBar());
	}

	@Test
	public void teacherLandsOnTheTeacherMenu() throws Exception {
		signIn("teacher", "123456");
		app.until(20000, MainMenuActivity.class);
		// The teacher menu has no school_logo view, while the parent's has one, as
		// savedAccountSignsInAutomatically checks.
		assertTrue(app.current.findViewById(R.id.school_logo) == null);
	}

	@Test
	public void parentOpensPaymentsFirstAndSeesTheEndDateWithItsWeekday() throws Exception {
		signIn("parent", "123456");
		app.until(20000, MainMenuActivity.class);
		ReportTest.press(app, app.current.getString(R.string.mbtnstr11));
		app.until(10000, PTitleActivity.class);
		// Waits for a visible text that is exactly the end date, a comma and its weekday name.
		app.waitFor(() -> ReportTest.find(app.current.getWindow().getDecorView(), "2014-09-30, 星期二") != null, 10000);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() throws Exception {
		Activity a = signIn("principal", "nope");
		app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		assertEquals(a.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
		assertTrue(app.current instanceof LoginActivity);
	}

	@Test
	public void savedAccountSignsInAutomatically() throws Exception {
		signIn("parent", "123456");
		app.until(20000, MainMenuActivity.class);
		assertTrue(app.current.findViewById(R.id.school_logo) != null);
		// A second launch must reach the menu without the form, and the big logo layout must show
		// until its logo is tapped.
		app.launch();
		app.until(20000, MainMenuActivity.class);
		assertEquals("张小明妈妈", ((TextView) app.current.findViewById(R.id.mainmenu_TextView_name)).getText().toString());
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.logobig_layout).getVisibility());
		app.current.findViewById(R.id.logobig_1_logo).performClick();
		assertEquals(View.GONE, app.current.findViewById(R.id.logobig_layout).getVisibility());
	}

	@Test
	public void menuBadgesFollowTheServersCounters() throws Exception {
		signIn("principal", "123456");
		Activity menu = app.until(20000, PMainMenuActivity.class);
		// The unread count is raised in the Store after the menu is up, so the badge can only
		// reach "3" through the menu's own refresh, which the 30-second wait allows for.
		backend.Store.addUnread("1001", "TongZhiFlag", 3);
		TextView badge = (TextView) menu.findViewById(R.id.pmainmenu_ImageView_tz);
		app.waitFor(() -> badge.getText().toString().equals("3"), 30000);
	}

	@Test
	public void termsLinkOpensTheTerms() throws Exception {
		app.launch();
		Activity a = app.until(10000, LoginActivity.class);
		((LoginActivity) a).Termclick(null);
		app.until(2000, TermsActivity.class);
	}
}
