/*
 * Robolectric tests of the camera screen in landscape, with the JpegCamera shadow standing in for
 * the hardware by default. Most tests first boot the menu through AppRunner.startMenu, so
 * FrameManager holds downloaded frames, and then build CameraActivity. They pick frames through
 * the thumbnail list and read outcomes from started intents, alert messages, toasts and the media
 * store. Two inner shadows override Camera.open per test: one reports no camera, one fails while a
 * static flag is set.
 */
package com.renlatra.valentineframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.nd.frames.core.FrameManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import host.JpegCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class, qualifiers = "land")
public class CameraActivityTest {
	private ActivityController<MenuActivity> menu;
	private ActivityController<CameraActivity> camera;

	/**
	 * Camera.open returning null makes the activity behave as if the device has no camera; only
	 * noCameraClosesScreen installs it.
	 */
	@Implements(Camera.class)
	public static class NoCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	/**
	 * Extends ShadowCamera so that, while held is false, open gives the usual shadowed camera and
	 * the rest of the screen works normally.
	 */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		/**
		 * Static, so it is shared by every open call; saveWithoutOpenCamera resets it in a finally
		 * block so later tests start with a working camera.
		 */
		static boolean held;

		@Implementation
		protected static Camera open() {
			if (held) throw new RuntimeException("held by another app");
			return ShadowCamera.open();
		}
	}

	/**
	 * The menu must run first so the frame list is filled and downloaded before the camera
	 * screen's list adapter reads it; the 200 ms idle lets its worker threads settle.
	 */
	private CameraActivity start() throws Exception {
		menu = AppRunner.startMenu();
		camera = Robolectric.buildActivity(CameraActivity.class).setup();
		AppRunner.idle(200);
		return camera.get();
	}

	/**
	 * Builds the row view from the adapter and passes the position as both position and id, so the
	 * list's item-click listener runs as it would on a tap.
	 */
	private void pick(int position) {
		ListView list = camera.get().findViewById(R.id.ListThumbs);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * menu stays null in noCameraClosesScreen, which builds only the camera screen, hence the
	 * guard.
	 */
	@After
	public void tearDown() {
		camera.pause().stop().destroy();
		if (menu != null) menu.pause().stop().destroy();
	}

	// Save with a frame: the album gets the frame rendered over the captured photo, and the result screen opens.
	@Test
	public void savesFramedPhotoToAlbum() throws Exception {
		CameraActivity activity = start();
		pick(0);
		activity.findViewById(R.id.BtnSave).performClick();
		// Polls for up to about ten seconds; peekNextStartedActivity leaves the intent queued so
		// getNextStartedActivity can still take it.
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) AppRunner.idle(100);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		String path = result.getStringExtra("IMAGE_DATA");
		// Exactly one image in the app's bucket, and it is the file handed to the result screen.
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { AppConstants.APP_NAME }, null);
		assertTrue(c.moveToFirst());
		assertEquals(path, c.getString(0));
		assertEquals(1, c.getCount());
		c.close();
		Bitmap saved = BitmapFactory.decodeFile(path);
		Bitmap frame = BitmapFactory.decodeFile(FrameManager.getInstance().frames.get(0).getFramePath());
		assertEquals(frame.getWidth(), saved.getWidth());
		assertEquals(frame.getHeight(), saved.getHeight());
		// Samples along the middle row: near the left edge the saved image must match the frame
		// file, and at the centre the camera's colour must show through.
		int h = saved.getHeight() / 2;
		assertClose(frame.getPixel(10, h), saved.getPixel(10, h));
		assertClose(JpegCamera.COLOUR, saved.getPixel(saved.getWidth() / 2, h));
	}

	// Frame rules: Save without a frame alerts; a pro frame is not chosen and its dialog leads to the Pro app's store page.
	@Test
	public void saveNeedsFreeFrame() throws Exception {
		CameraActivity activity = start();
		activity.findViewById(R.id.BtnSave).performClick();
		assertEquals("Please select a frame first.", alertText());
		// Thumbnail 3 is a pro frame; after the store page opens, Save still alerts, which shows
		// the pro frame never became the selection.
		pick(3);
		assertEquals("This frame is only available in the Pro version.", alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handling finish on the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.tndev.loveframespro", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.BtnSave).performClick();
		assertEquals("Please select a frame first.", alertText());
	}

	// The camera held by another app on return: Save with a frame says so and keeps the frame.
	@Test
	@Config(shadows = HeldCamera.class)
	public void saveWithoutOpenCamera() throws Exception {
		CameraActivity activity = start();
		pick(0);
		// Set after a frame is chosen and before pause/resume, so reopening the camera on resume
		// fails; counting toasts after resume isolates the one toast Save must show.
		HeldCamera.held = true;
		int toasts;
		try {
			camera.pause().resume();
			toasts = ShadowToast.shownToastCount();
			activity.findViewById(R.id.BtnSave).performClick();
		} finally {
			HeldCamera.held = false;
		}
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Error: Unable to open camera!", ShadowToast.getTextOfLatestToast());
		assertNotNull(((ImageView) activity.findViewById(R.id.selectedFrame)).getDrawable());
	}

	// A device without a camera gets the error message, and OK closes the screen.
	@Test
	@Config(shadows = NoCamera.class)
	public void noCameraClosesScreen() {
		// No menu is started here; the alert appears during setup itself.
		camera = Robolectric.buildActivity(CameraActivity.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error: Camera is not available on this device.", alertText());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.get().isFinishing());
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha; differences of 10, 10
	 * and 9 (29) pass, while 10, 10 and 10 (30) fail.
	 */
	private static void assertClose(int expected, int actual) {
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected %08x, got %08x", expected, actual), d < 30);
	}
}
