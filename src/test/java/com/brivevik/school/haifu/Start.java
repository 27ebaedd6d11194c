/*
 * Starts the app under Robolectric at a 360x640 dp screen and waits for the login or a main menu.
 * If -Dlogin was given and the login screen is shown, it signs in with it and -Dpassword. It then
 * prints the reached activity's name and visible texts and draws the window into
 * target/screen.png. It runs only on request and asserts nothing.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host against the backend replacement.
 * mvn -q test -Dtest=Start [-Dlogin=NAME -Dpassword=PWD]
 * Prints the screen reached with its visible texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		// Any of the three activities ends the wait, as a saved account can skip the login screen.
		app.until(10000, LoginActivity.class, MainMenuActivity.class, PMainMenuActivity.class);
		String login = System.getProperty("login");
		if (login != null && app.current instanceof LoginActivity) {
			// The accept button is pressed before login; if a menu is already shown, the supplied
			// credentials are ignored.
			Activity a = app.current;
			((EditText) a.findViewById(R.id.login_EditText_uid)).setText(login);
			((EditText) a.findViewById(R.id.login_EditText_pwd)).setText(System.getProperty("password", ""));
			((ImageButton) a.findViewById(R.id.login_ImageButton_accept)).performClick();
			a.findViewById(R.id.login_Button_login).performClick();
			// A failed sign-in is not an error here: the wait's AssertionError is swallowed and
			// the current screen is reported as it is.
			try {
				app.until(15000, MainMenuActivity.class, PMainMenuActivity.class);
			} catch (AssertionError e) {
				// stays on the login screen (e.g. a wrong password)
			}
		}
		app.run(1000);
		System.out.println("Screen: " + app.current.getClass().getSimpleName());
		for (String t : app.texts())
			System.out.println("  " + t);
		View root = app.current.getWindow().getDecorView();
		// Each side is at least 1 pixel because createBitmap rejects a zero width or height when
		// the decor view is not laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(System.getProperty("user.dir"), "target/screen.png");
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Screenshot: " + out);
	}
}
