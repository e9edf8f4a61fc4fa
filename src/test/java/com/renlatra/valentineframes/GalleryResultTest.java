/*
 * Drives the gallery and result screens end to end under Robolectric, with test pictures written
 * into the app's album through MediaSaver and polling until asynchronous loading settles. open()
 * chains the flow the tests share: it starts GalleryActivity, waits for the expected number of
 * grid cells, taps one, and starts ResultActivity with the intent the gallery fired. It keeps both
 * the gallery and that intent in fields so a test can later hand a result back to the gallery.
 * Every controller is recorded for tearDown, and setUp clears default preferences so launch
 * counting for the rating prompt starts from nothing.
 */
package com.renlatra.valentineframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.caldador.common.image.MediaSaver;
import com.caldador.common.util.AppUtils;
import com.jess.ui.TwoWayGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryResultTest {
	/**
	 * Filled by start(); tearDown skips entries already destroyed, such as the menus launchMenu
	 * tears down itself.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppRunner.startHosts();
		// Clearing default preferences resets stored counters such as NUMOFLAUNCH, which
		// ratePromptAfterTwoLaunches needs at zero.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume; the idle afterwards lets
		// work posted during startup run before the activity is handed back.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		AppRunner.idle(300);
		return c.get();
	}

	/**
	 * Builds a 40x20 picture whose left 20x20 half is left and right half right: the first canvas
	 * fills everything with right, then a second canvas clipped to x 0..20 paints left over it.
	 * The path MediaSaver returns is what intents carry as IMAGE_DATA.
	 */
	private static String save(String name, int left, int right) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(right);
		Canvas c = new Canvas(b);
		c.clipRect(0, 0, 20, 20);
		c.drawColor(left);
		return MediaSaver.save(b, AppConstants.APP_NAME, name, AppConstants.APP_NAME,
				RuntimeEnvironment.getApplication().getContentResolver());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 rounds of 50, so a condition that never holds costs 10000 of idle
		// time; callers assert afterwards so a timeout still fails with a message.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) AppRunner.idle(50);
	}

	private static boolean near(int pixel, int color) {
		// Each channel may differ by up to 39, so compressed or rescaled pixels still match; alpha
		// is ignored.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	/**
	 * Renders the current drawable at its intrinsic size, so samples follow the picture's own
	 * pixels rather than the view's size; the drawable must be non-null with positive intrinsic
	 * dimensions for createBitmap.
	 */
	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b;
	}

	private static int albumRows() {
		// Counts MediaStore rows in the bucket named APP_NAME, the album save() writes to.
		return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { AppConstants.APP_NAME }, null).getCount();
	}

	private Intent resultIntent(String path) {
		return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("IMAGE_DATA", path);
	}

	private static TwoWayGridView grid(GalleryActivity gallery) {
		return gallery.findViewById(R.id.Gridview);
	}

	private GalleryActivity gallery;
	private Intent opened;

	/** Starts the gallery, waits for count cells and taps cell index, which opens the result screen. */
	private ResultActivity open(int count, int index) throws Exception {
		gallery = start(GalleryActivity.class, null);
		// await only polls; the assertEquals below turns a timeout into a visible count mismatch.
		await(() -> grid(gallery).getChildCount() == count);
		assertEquals(count, grid(gallery).getChildCount());
		grid(gallery).getChildAt(index).performClick();
		// The intent the gallery started is captured and reused to start ResultActivity, as the
		// system would.
		opened = shadowOf(gallery).getNextStartedActivity();
		return start(ResultActivity.class, opened);
	}

	// Gallery lists the album's pictures as square thumbnails; a tap opens the result screen, which shows, shares and closes.
	@Test
	public void galleryListsAndOpensPictures() throws Exception {
		// Tapping cell 1 opens "a" while cell 0 shows blue "b", so the picture saved later is
		// listed first.
		String a = save("a", Color.RED, Color.RED);
		save("b", Color.BLUE, Color.BLUE);
		ResultActivity result = open(2, 1);
		assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(a, opened.getStringExtra("IMAGE_DATA"));
		ImageView thumb = grid(gallery).getChildAt(0).findViewById(R.id.GalleryItem);
		// Square thumbnails: layout width equals height.
		assertEquals(thumb.getLayoutParams().width, thumb.getLayoutParams().height);
		// Thumbnails fill in asynchronously, so the test waits before sampling (5,5) in the solid
		// blue picture.
		await(() -> near(shown(thumb).getPixel(5, 5), Color.BLUE));
		assertTrue(near(shown(thumb).getPixel(5, 5), Color.BLUE));
		assertTrue(near(shown((ImageView) result.findViewById(R.id.ResultImage)).getPixel(2, 2), Color.RED));

		result.findViewById(R.id.BtnShare).performClick();
		// The share button's started intent carries the ACTION_SEND intent inside EXTRA_INTENT, as
		// a chooser does.
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(a)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		result.findViewById(R.id.BtnHome).performClick();
		assertTrue(result.isFinishing());
	}

	// Rotate turns the picture 90 degrees, replaces the file, shows it, and the gallery reloads one entry.
	@Test
	public void rotateReplacesPicture() throws Exception {
		String path = save("r", Color.RED, Color.BLUE);
		ResultActivity result = open(1, 0);
		result.findViewById(R.id.BtnRotate).performClick();
		ImageView view = result.findViewById(R.id.ResultImage);
		// The loop ends once the displayed drawable is taller than wide, meaning the rotated 20x40
		// picture has replaced the 40x20 one.
		await(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicHeight() > view.getDrawable().getIntrinsicWidth());

		// Decoding the original path shows the file itself was overwritten: 40x20 became 20x40.
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// A clockwise quarter turn moves the red left half to the top: (10,5) is red and (10,35)
		// blue.
		assertTrue(near(saved.getPixel(10, 5), Color.RED));
		assertTrue(near(saved.getPixel(10, 35), Color.BLUE));
		assertTrue(near(shown(view).getPixel(2, 2), Color.RED));
		// Result code 1 is what the gallery takes as a cue to reload.
		assertEquals(1, shadowOf(result).getResultCode());

		// Robolectric does not deliver the result on its own, so the test passes code 1 to the
		// gallery with the intent open() recorded.
		shadowOf(gallery).receiveResult(opened, 1, null);
		AppRunner.idle(300);
		assertEquals(1, grid(gallery).getChildCount());
		// Still one album row: rotation replaced the entry rather than adding another.
		assertEquals(1, albumRows());
	}

	// Delete asks, then removes file and album entry, closes with result 1 and the gallery empties.
	@Test
	public void deleteRemovesPicture() throws Exception {
		String path = save("d", Color.RED, Color.BLUE);
		ResultActivity result = open(1, 0);
		result.findViewById(R.id.BtnDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Photo?", shadowOf(ask).getMessage().toString());
		// Confirming with the positive button runs the deletion.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);

		assertFalse(new File(path).exists());
		assertEquals(0, albumRows());
		assertTrue(result.isFinishing());
		assertEquals(1, shadowOf(result).getResultCode());
		shadowOf(gallery).receiveResult(opened, 1, null);
		// A tap while the reload is under way opens what the cell shows.
		Thread.sleep(500);
		grid(gallery).getChildAt(0).performClick();
		assertEquals(path, shadowOf(gallery).getNextStartedActivity().getStringExtra("IMAGE_DATA"));
		// The grid reaches zero cells only once the reload finishes.
		await(() -> grid(gallery).getChildCount() == 0);
		assertEquals(0, grid(gallery).getChildCount());
	}

	/**
	 * Starts and at once destroys MenuActivity, which counts one launch in NUMOFLAUNCH.
	 */
	private void launchMenu() throws Exception {
		start(MenuActivity.class, null);
		started.get(started.size() - 1).pause().stop().destroy();
	}

	/**
	 * True only when the latest dialog is showing and its message is rate_msg, so other dialogs or
	 * a dismissed prompt do not count.
	 */
	private static boolean prompted() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && RuntimeEnvironment.getApplication().getString(R.string.rate_msg)
				.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	// The result screen asks for a rating after two counted menu launches; "Not Now" resets, "Rate it!" opens the store for good.
	@Test
	public void ratePromptAfterTwoLaunches() throws Exception {
		String path = save("p", Color.RED, Color.BLUE);
		launchMenu();
		start(ResultActivity.class, resultIntent(path));
		// One counted launch is not yet enough for the prompt.
		assertFalse(prompted());

		launchMenu();
		ResultActivity result = start(ResultActivity.class, resultIntent(path));
		assertTrue(prompted());
		// "Not Now" resets the count, so the next start shows nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		start(ResultActivity.class, resultIntent(path));
		assertFalse(prompted());

		// Two calls to showRateDialogIfDue bring the count back to where the next ResultActivity
		// start prompts again.
		AppUtils.showRateDialogIfDue(result, false, 0);
		AppUtils.showRateDialogIfDue(result, false, 0);
		result = start(ResultActivity.class, resultIntent(path));
		assertTrue(prompted());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate it!", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		// "Rate it!" opens this package's store page through a market: URI.
		assertEquals(Uri.parse("market://details?id=" + result.getPackageName()), shadowOf(result).getNextStartedActivity().getData());
		AppUtils.showRateDialogIfDue(result, false, 0);
		AppUtils.showRateDialogIfDue(result, false, 0);
		start(ResultActivity.class, resultIntent(path));
		// After rating, the same two calls no longer bring the prompt back.
		assertFalse(prompted());
	}
}
