/*
 * Signs in as the teacher through ReportTest's helpers, opens the photo wall from the menu and
 * checks its summary line. It then taps grid items: position 2 must start an external view intent
 * for an .mp4 video, and position 3 must open the picture viewer with its counter at 3/3.
 */
package com.brivevik.school.haifu;

import static com.brivevik.school.haifu.ReportTest.menu;
import static com.brivevik.school.haifu.ReportTest.press;
import static com.brivevik.school.haifu.ReportTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's photo wall from a menu. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {
	AppDriver app = new AppDriver();

	@Test
	public void photoWallShowsTheAlbumAndOpensPhotoAndVideo() throws Exception {
		menu(app, "teacher");
		press(app, s(R.string.mbtnstr7));
		PhototWallActivity wall = (PhototWallActivity) app.until(10000, PhototWallActivity.class);
		assertTrue(app.texts().contains("3 张图片 和 1 个视频"));
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall);
		// The view argument can be null because only the position and id reach the item-click
		// listener; the video intent is read back from the activity's shadow instead of being
		// launched.
		grid.performItemClick(null, 2, 2);
		Intent video = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertTrue(video.getData().toString().endsWith(".mp4"));
		grid.performItemClick(null, 3, 3);
		app.until(5000, ImageDetailsActivity.class);
		assertTrue(app.texts().contains("3/3"));
	}
}
