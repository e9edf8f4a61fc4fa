/*
 * Checks MenuActivity's startup work and its navigation. On first start it copies the frames1.dat
 * asset to external storage, downloads every frame and thumbnail, fills 25 overlay files, shows a
 * toast and counts a launch in default preferences. start(true) goes through AppRunner.startMenu,
 * while start(false) starts the hosts, sets up the activity and idles the main looper for 200 ms
 * without waiting for downloads. Setting the fileserver.fail property makes startup downloads
 * fail; the shared before/after method clears it, destroys started menus and drains queued
 * downloads so no test inherits another's state.
 */
package com.renlatra.valentineframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.caldador.common.io.FileUtils;
import com.nd.frames.core.FrameManager;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.activity.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private final List<ActivityController<MenuActivity>> started = new ArrayList<>();

	/**
	 * Running both before and after each test gives a clean start even when the previous test
	 * threw.
	 */
	@Before
	@After
	public void closeMenusAndDrainDownloads() throws Exception {
		System.clearProperty("fileserver.fail");
		for (ActivityController<MenuActivity> c : started) {
			c.pause().stop().destroy();
		}
		started.clear();
		AppRunner.drainQueue();
	}

	private MenuActivity start(boolean awaitDownloads) throws Exception {
		ActivityController<MenuActivity> c;
		if (awaitDownloads) {
			c = AppRunner.startMenu();
		} else {
			AppRunner.startHosts();
			c = Robolectric.buildActivity(MenuActivity.class).setup();
			// Lets posted startup work run for 200 ms while downloads may still be pending.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		started.add(c);
		return c.get();
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	// First start: frames1.dat copied, every frame downloaded (status 2), toast, overlays, launch count.
	@Test
	public void firstStartDownloadsFramesAndInitialises() throws Exception {
		MenuActivity menu = start(true);
		String root = Environment.getExternalStorageDirectory().getPath();
		byte[] asset = FileUtils.readStream(menu.getAssets().open("frames1.dat"));
		// The copied file must match the asset byte for byte.
		assertArrayEquals(asset, read(root + "/data/photoframes/vframes/frames1.dat"));
		assertEquals(4, FrameManager.getInstance().frames.size());
		for (FrameInfo f : FrameManager.getInstance().frames) {
			// Status 2 marks a downloaded frame; the failure test shows status 1 for one whose
			// download failed.
			assertEquals(2, f.status);
			assertEquals(480, BitmapFactory.decodeFile(f.getFramePath()).getWidth());
			assertEquals(120, BitmapFactory.decodeFile(f.getThumbPath()).getWidth());
		}
		assertEquals("Finished Initializing!", ShadowToast.getTextOfLatestToast());
		// The last dialog shown must be closed once initialising ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 25; i++) {
			// Overlay files overlay_0 through overlay_24 must all be non-empty.
			assertTrue(new File(root + "/data/overlays/overlay_" + i).length() > 0);
		}
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(menu).getInt("NUMOFLAUNCH", 0));
	}

	// Failed downloads: frames stay status 1 with no files, and no "Finished Initializing!" toast.
	@Test
	public void failedDownloadsLeaveStatusOneAndNoToast() throws Exception {
		// Set before the menu starts so its startup downloads fail.
		System.setProperty("fileserver.fail", "1,2,3,4");
		start(false);
		AppRunner.idle(500);
		// Idle, drain the queue, idle again: callbacks posted after the last download attempt,
		// such as a toast, would appear before the toast count is read.
		AppRunner.drainQueue();
		AppRunner.idle(100);
		assertFalse(FrameManager.getInstance().frames.isEmpty());
		for (FrameInfo f : FrameManager.getInstance().frames) {
			assertEquals(1, f.status);
			assertFalse(new File(f.getFramePath()).exists() || new File(f.getThumbPath()).exists());
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// Second start: frames1.dat not copied again, frames not downloaded again, yet initialised from the files.
	@Test
	public void secondStartKeepsFilesAndInitialisesFromThem() throws Exception {
		start(true);
		started.remove(0).pause().stop().destroy();
		AppRunner.drainQueue();
		// Overwrites the copied data file and backdates every frame file; copying or downloading
		// again on the second start would change the content or the timestamps.
		FileUtils.writeFile(AppConfig.framesFilePath, "changed".getBytes());
		for (FrameInfo f : FrameManager.getInstance().frames) {
			new File(f.getFramePath()).setLastModified(1000000000L);
			new File(f.getThumbPath()).setLastModified(1000000000L);
			// With status reset to 0, a status of 2 afterwards can only come from initialising
			// from the existing files.
			f.status = 0;
		}
		// Resetting toasts ensures the toast checked below comes from the second start.
		ShadowToast.reset();
		start(true);
		assertEquals("changed", new String(read(AppConfig.framesFilePath)));
		for (FrameInfo f : FrameManager.getInstance().frames) {
			assertEquals(2, f.status);
			assertEquals(1000000000L, new File(f.getFramePath()).lastModified());
			assertEquals(1000000000L, new File(f.getThumbPath()).lastModified());
		}
		assertEquals("Finished Initializing!", ShadowToast.getTextOfLatestToast());
	}

	// Each menu button opens its screen: editor, camera, gallery, this app's store page, more apps.
	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		MenuActivity menu = start(false);
		int[] buttons = {R.id.BtnFrameWithPhoto, R.id.BtnFrameWithCamera, R.id.BtnMenyGallery};
		Class<?>[] screens = {EditActivity.class, CameraActivity.class, GalleryActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// performClick returns true only when the button has a click listener.
			assertTrue(menu.findViewById(buttons[i]).performClick());
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		menu.findViewById(R.id.BtnMenuLike).performClick();
		Intent like = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("market://details?id=com.renlatra.valentineframes", like.getDataString());
		menu.findViewById(R.id.BtnMenuMore).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().startsWith("market://"));
		// Each button started exactly one activity; nothing else is queued.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	// Back closes the menu whichever of its two random exit paths it takes, also before the ads are set up.
	@Test
	public void backFinishesTheMenu() throws Exception {
		AppRunner.startHosts();
		started.add(Robolectric.buildActivity(MenuActivity.class).setup());
		// Sixteen presses on a menu set up without waiting for the looper; whichever random path
		// is taken, the activity must end up finishing.
		for (int i = 0; i < 16; i++) {
			started.get(0).get().onBackPressed();
		}
		assertTrue(started.get(0).get().isFinishing());
		// Eight fresh menus, each pressed once, exercise the random exit choice several times
		// after the ads are set up.
		for (int i = 0; i < 8; i++) {
			MenuActivity menu = start(false);
			menu.onBackPressed();
			assertTrue(menu.isFinishing());
		}
	}
}
