package com.renlatra.valentineframes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.nd.download.DownloadTask;
import com.nd.download.TaskQueue;
import com.nd.frames.core.FrameManager;
import com.nd.frames.js.FrameInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.FileServer;
import host.MediaStoreProvider;

/**
 * Test support: the host parts a run needs, and the launcher started the way the app starts.
 */
public class AppRunner {

	/**
	 * Starts the stand-in file server and registers the stand-in media store. First it decodes a
	 * 1x1 PNG file on this (the main) thread: Robolectric's native graphics runtime sets itself up
	 * on a sandbox's first native file decode, and that setup is not safe on two threads at once.
	 * When the ImageLoader, StampLoader or TaskQueue workers make the first decodes together, the
	 * JVM aborts with "Class not found: java/nio/...". On a device this does not happen.
	 */
	public static void startHosts() throws java.io.IOException {
		File png = File.createTempFile("first-decode", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		BitmapFactory.decodeFile(png.getPath());
		png.delete();
		FileServer.start();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Lets worker threads run for about ms milliseconds while the main looper keeps up. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Idles until every frame has been downloaded, or about thirty seconds have passed. */
	public static void awaitFrames() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			idle(50);
			boolean all = !FrameManager.getInstance().frames.isEmpty();
			for (FrameInfo f : FrameManager.getInstance().frames) {
				all &= f.status == 2 && f.isDownloaded();
			}
			if (all) {
				return;
			}
		}
	}

	/**
	 * Waits until the shared task queue has run what earlier tests left in it, so their downloads
	 * don't land in this test's storage folder.
	 */
	public static void drainQueue() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		TaskQueue.getInstance().start();
		TaskQueue.getInstance().add(new DownloadTask() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);
	}

	/** Starts the menu, as the launcher does, and waits until its frames are downloaded. */
	public static ActivityController<MenuActivity> startMenu() throws Exception {
		startHosts();
		drainQueue();
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		awaitFrames();
		idle(300);
		return menu;
	}
}
