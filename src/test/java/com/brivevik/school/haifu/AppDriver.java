package com.brivevik.school.haifu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import backend.Backend;

/** Drives the app as the host does: starts the Activities that the app starts, ends those it finishes, runs the main looper. */
public class AppDriver {
	public Activity current;
	ActivityController<? extends Activity> controller;

	public AppDriver() {
		// Set before the app first asks SAXParserFactory.newInstance() for a parser, so every
		// parse in the test process goes through AndroidSax.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSax.class.getName());
		Backend.start();
		Backend.reset();
	}

	/** Launches the Activity of the manifest's launcher intent. */
	public Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Only a screen the app has finished, and Robolectric has not yet destroyed, is torn down.
		// A screen still open stays alive under the new one, as on a device's back stack.
		if (controller != null && current.isFinishing() && !current.isDestroyed())
			controller.pause().stop().destroy();
		// setup() takes the new screen through create, start and resume and makes it visible, so
		// it is ready for clicks.
		controller = Robolectric.buildActivity(type, intent).setup();
		current = controller.get();
		return current;
	}

	/** Runs the looper until the app starts an Activity of one of the given types (which is then opened) or the time is out. */
	public Activity until(long ms, Class<?>... types) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			// Activities started from the screen are queued on its shadow, and those started with
			// the application context on the application's shadow. Both queues are drained.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null)
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Reading the queue removes the intent, so one without a component is dropped, not
			// opened.
			if (next != null && next.getComponent() != null) {
				open(next);
				// Screens of other types are still opened, and the loop goes on from them.
				if (java.util.Arrays.asList(types).contains(current.getClass()))
					return current;
			}
		}
		throw new AssertionError("did not reach " + java.util.Arrays.toString(types) + ", still on " + current.getClass().getSimpleName());
	}

	/** Runs the looper for the given time (API threads answer through it). */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			step();
	}

	/** Runs the looper until the condition holds, or fails after the time. */
	public void waitFor(java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The condition is tested before the clock, so one that already holds returns without
			// a step.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out on " + current.getClass().getSimpleName());
			step();
		}
	}

	void step() {
		// Each step moves the looper clock 100 ms but sleeps only about 20 ms, so looper time runs
		// up to five times faster than wall time. run(1000) may advance it about 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			// The sleep gives the API threads time to post their answers before the next idle.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The visible texts of the current screen. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// Skips GONE and INVISIBLE views together with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Stand-in for Android's SAX parser factory, which gives element local names by default (the app's XML handlers
	 * read them); the JVM's gives them only from a namespace aware parser.
	 */
	public static class AndroidSax extends SAXParserFactory {
		/**
		 * newDefaultInstance ignores the system property, so this gets the JVM's own factory
		 * rather than another AndroidSax, which would recurse.
		 */
		final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public AndroidSax() {
			// A namespace aware parser is what fills in the local names.
			jvm.setNamespaceAware(true);
		}

		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jvm.newSAXParser();
		}

		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jvm.setFeature(name, value);
		}

		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}
}
