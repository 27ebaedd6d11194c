package com.brivevik.school.haifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivevik.school.haifu.data.DataMessage_User;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo screens (chat, notes, profiles) read the shot from DataMessage_User after CameraPreview returns. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

	@Test
	public void takingAPictureHandsBackTheJpegFile() {
		DataMessage_User.isgotoCamera = 0;
		DataMessage_User.mCurrentPhotoFile = null;
		CameraPreview camera = Robolectric.setupActivity(CameraPreview.class);

		camera.findViewById(R.id.takepicture).performClick();

		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(1, DataMessage_User.isgotoCamera);
		File photo = new File(DataMessage_User.mCurrentPhotoFile);
		assertTrue(photo.exists());
		assertTrue(photo.getName().endsWith(".jpg"));
	}
}
