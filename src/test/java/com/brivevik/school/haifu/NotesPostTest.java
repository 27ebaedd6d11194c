package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

/** Notices and news: posting, reading and commenting, likes and viewers, the approval queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class NotesPostTest extends NotesScreens {

	/** Goes back to screen to, handing it the result of the screen on top (when it asked for one), and resumes it. */
	Activity back(Activity to) {
		Activity from = app.current;
		if (shadowOf(from).getResultIntent() != null || shadowOf(from).getResultCode() != 0)
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(to, "onResume");
		app.current = to;
		return to;
	}

	NoteSharActivity compose(NoteActivity feed, String text) throws Exception {
		feed.findViewById(R.id.note_addpost).performClick();
		NoteSharActivity shar = (NoteSharActivity) app.until(5000, NoteSharActivity.class);
		((EditText) shar.findViewById(R.id.shar_note_editText)).setText(text);
		return shar;
	}

	void send(NoteSharActivity shar) {
		shar.clickshar(null);
		app.waitFor(shar::isFinishing, 20000);
	}

	@Test
	public void principalsPostIsPublishedAndReachesTheClass() throws Exception {
		NoteActivity feed = category(signIn("principal"), 1);
		NoteSharActivity shar = compose(feed, "大一班明天穿园服。");
		((EditText) shar.findViewById(R.id.urltitle)).setText("园服样式");
		((EditText) shar.findViewById(R.id.urllinke)).setText("http://school.example/uniform.htm");
		shar.findViewById(R.id.btn_sharClass).performClick();
		choose(1);
		send(shar);
		JSONObject p = Store.find("notes", "Describe", "大一班明天穿园服。");
		assertEquals("11", p.getString("ClassID"));
		assertEquals(0, p.getInt("Flag"));
		assertEquals(1, Store.unread("1003").getInt("TongZhiFlag"));
		assertEquals(1, Store.unread("1002").getInt("TongZhiFlag"));

		ConnectivityManager cm = (ConnectivityManager) school.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		back(feed);
		idle(feed);
		assertEquals(List.of(p.getString("FID"), "2007", "2006", "2005", "2004"), fids());
	}
}
