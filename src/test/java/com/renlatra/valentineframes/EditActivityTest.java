/*
 * Robolectric tests of the photo editor, driven as a user would: frame thumbnails, the add-photo
 * flow through document picker and crop, touch events on EditorSurfaceView, the effect and colour
 * dialogs, and Save. Every test starts the menu so frames are downloaded, then builds EditActivity
 * and waits for its four thumbnails. Results are checked by rendering the editor into a bitmap,
 * decoding the saved file, querying the media store and reading the latest dialogs. Helpers give
 * background threads time by idling in 50 ms steps, so each action is followed by a short idle
 * before its effect is checked.
 */
package com.renlatra.valentineframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import afzkl.development.mColorPicker.views.ColorPickerView;

import com.caldador.common.effects.EffectDialog;
import com.caldador.common.effects.EffectSettings;
import com.caldador.common.image.MediaSaver;
import com.nd.frames.core.FrameManager;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.view.EditorSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
	/**
	 * Two opaque fill colours for added photos; being far apart lets a pixel sample tell which
	 * photo is on top.
	 */
	private static final int PHOTO_A = 0xffc86432, PHOTO_B = 0xff3264c8;

	private ActivityController<MenuActivity> menu;
	private ActivityController<EditActivity> edit;
	private EditActivity activity;
	private EditorSurfaceView editor;

	@Before
	public void setUp() throws Exception {
		menu = AppRunner.startMenu();
		edit = Robolectric.buildActivity(EditActivity.class).setup();
		ready();
	}

	@After
	public void tearDown() {
		edit.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	// Full edit: frame, photo, drag, effect, background, save into the album with the frame over the photo.
	@Test
	public void fullEditSavesFramedPhotoIntoAlbum() throws Exception {
		thumb(0);
		addPhoto(PHOTO_A);
		float x = editor.getWidth() / 3f, h = editor.getHeight();
		// Selects the photo at a third of the width and mid-height, then moves it down by a third
		// of the view's height.
		drag(x, h / 2, h * 5 / 6);
		click(R.id.BtnEffect);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView preview = dialog.findViewById(com.caldador.common.effects.R.id.ImgPreview);
		ViewGroup effects = dialog.findViewById(com.caldador.common.effects.R.id.EffectList);
		// The effect list fills in asynchronously, so its 12 entries are awaited before index 3 is
		// clicked.
		await(() -> effects.getChildCount() == 12);
		effects.getChildAt(3).performClick();
		assertTrue(await(() -> preview(preview) != null));
		dialog.findViewById(com.caldador.common.effects.R.id.BtnOK).performClick();
		Dialog applying = ShadowDialog.getLatestDialog();
		// OK shows a progress dialog while the effect is applied; Save must wait until that dialog
		// closes.
		assertTrue(await(() -> !applying.isShowing()));
		pickRedBackground();

		click(R.id.BtnSave);
		assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		File saved = new File(result.getStringExtra("IMAGE_DATA"));
		assertEquals(AppConstants.APP_NAME, saved.getParentFile().getName());
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] { saved.getPath() }, null);
		assertEquals(1, c.getCount());
		c.close();
		assertTrue(activity.isFinishing());

		Bitmap out = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(320, out.getWidth());
		assertEquals(480, out.getHeight());
		Bitmap frame = BitmapFactory.decodeFile(FrameManager.getInstance().frames.get(0).getFramePath());
		// The saved image is the portrait frame, turned 90 degrees clockwise: a frame point (x, y)
		// lands at (320 - y, x), so frame (20, 160) is output (160, 20) and frame (240, 20) is
		// output (300, 240).
		assertColor(frame.getPixel(20, 160), out.getPixel(160, 20));
		assertColor(frame.getPixel(240, 20), out.getPixel(300, 240));
		// The upper area, left uncovered by the drag, must show the red background chosen above.
		assertColor(Color.RED, out.getPixel(160, 100));
		assertColor(0xff379bcd, out.getPixel(160, 400));
	}

	// Frame list and Save rules: no frame, a downloading frame, a pro frame (upgrade opens the pro app's page), no photo.
	@Test
	public void frameRulesAndSaveAlerts() throws Exception {
		click(R.id.BtnSave);
		answer(R.string.msg_error_select_a_frame, AlertDialog.BUTTON_POSITIVE);
		thumb(3);
		answer(R.string.msg_select_pro_frame, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.tndev.loveframespro", shadowOf(activity).getNextStartedActivity().getDataString());
		click(R.id.BtnSave);
		answer(R.string.msg_error_select_a_frame, AlertDialog.BUTTON_POSITIVE);
		FrameInfo second = FrameManager.getInstance().frames.get(1);
		// Status 1 is set only for the thumbnail click, so the activity treats frame 1 as still
		// downloading; it is restored to 2 before anything else reads it, including
		// AppRunner.awaitFrames in later tests.
		second.status = 1;
		thumb(1);
		second.status = 2;
		answer(R.string.msg_frame_downloading, AlertDialog.BUTTON_POSITIVE);
		thumb(0);
		click(R.id.BtnSave);
		answer(R.string.msg_error_add_a_photo, AlertDialog.BUTTON_POSITIVE);
		// No Save attempt passed its checks, so no screen was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// Photo order and removal: Move Down/Up change which photo shows, Delete asks first, Apply ends the selection.
	@Test
	public void moveAndDeletePhotos() throws Exception {
		thumb(0);
		addPhoto(PHOTO_A);
		addPhoto(PHOTO_B);
		int x = editor.getWidth() / 3, y = editor.getHeight() / 2;
		// PHOTO_B was added last, so it is drawn above PHOTO_A.
		assertColor(PHOTO_B, shown().getPixel(x, y));
		// A drag with equal start and end is a tap: it selects the top photo without moving it.
		drag(x, y, y);
		click(R.id.BtnMoveDown);
		assertColor(PHOTO_A, shown().getPixel(x, y));
		click(R.id.BtnMoveUp);
		assertColor(PHOTO_B, shown().getPixel(x, y));
		click(R.id.BtnDelete);
		answer(R.string.msg_confirm_remove_photo, AlertDialog.BUTTON_NEGATIVE);
		assertColor(PHOTO_B, shown().getPixel(x, y));
		click(R.id.BtnDelete);
		answer(R.string.msg_confirm_remove_photo, AlertDialog.BUTTON_POSITIVE);
		assertColor(PHOTO_A, shown().getPixel(x, y));
		drag(x, y, y);
		click(R.id.BtnApply);
		// Apply ended the selection, so Delete must not show a new alert; the latest dialog stays
		// the same object.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		click(R.id.BtnDelete);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	// EffectDialog: all 12 effects and 26 overlays listed, every filter and an overlay change the preview, Cancel changes nothing.
	@Test
	public void effectDialogFiltersChangePreview() throws Exception {
		thumb(0);
		addPhoto(PHOTO_A);
		int x = editor.getWidth() / 3, y = editor.getHeight() / 2;
		drag(x, y, y);
		click(R.id.BtnEffect);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView preview = dialog.findViewById(com.caldador.common.effects.R.id.ImgPreview);
		ViewGroup effects = dialog.findViewById(com.caldador.common.effects.R.id.EffectList);
		ViewGroup overlays = dialog.findViewById(com.caldador.common.effects.R.id.OverlayList);
		assertTrue(await(() -> effects.getChildCount() == 12 && overlays.getChildCount() == 26));
		// Copied, so later previews are compared against a fixed snapshot of the plain preview.
		Bitmap original = preview(preview).copy(Bitmap.Config.ARGB_8888, false);
		for (int i = 1; i < 12; i++) {
			effects.getChildAt(i).performClick();
			assertTrue(await(() -> preview(preview) != null));
			assertFalse("effect " + i, original.sameAs(preview(preview)));
		}
		effects.getChildAt(0).performClick();
		assertTrue(await(() -> preview(preview) != null));
		assertTrue(original.sameAs(preview(preview)));
		overlays.getChildAt(3).performClick();
		assertTrue(await(() -> preview(preview) != null));
		assertFalse(original.sameAs(preview(preview)));
		dialog.findViewById(com.caldador.common.effects.R.id.BtnCancel).performClick();
		AppRunner.idle(200);
		// Cancel must leave the editor's photo untouched.
		assertColor(PHOTO_A, shown().getPixel(x, y));

		// Settings that already hold an effect: the first preview is plain, so a click on it applies it.
		EffectSettings chosen = new EffectSettings();
		chosen.type = EffectSettings.EffectType.EFFECT_3;
		Dialog again = new EffectDialog(activity, Uri.fromFile(new File(editor.getShape(0).getPath())), chosen, null);
		again.show();
		ImageView shows = again.findViewById(com.caldador.common.effects.R.id.ImgPreview);
		ViewGroup list = again.findViewById(com.caldador.common.effects.R.id.EffectList);
		assertTrue(await(() -> list.getChildCount() == 12));
		assertTrue(original.sameAs(preview(shows)));
		list.getChildAt(3).performClick();
		assertTrue(await(() -> preview(shows) != null));
		assertFalse(original.sameAs(preview(shows)));
		again.dismiss();
	}

	// Pinch scales the photo; recreation keeps the frame, the photo's place and size, and the background colour.
	@Test
	public void pinchAndStateSurvivesRecreation() throws Exception {
		thumb(0);
		addPhoto(PHOTO_A);
		int x = editor.getWidth() / 3, h = editor.getHeight();
		drag(x, h / 2, h * 5 / 6);
		// The pointer index shifted into the action marks a second finger going down; the fingers
		// start 100 px apart around (x, 5h/6), which sets the editor's last spacing to 100.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, h * 5 / 6, 100);
		// Closing to 50 px gives the editor a scale of 50 / 100 = 0.5 about the fingers' midpoint,
		// so the photo shrinks but still covers (x, 5h/6).
		fingers(MotionEvent.ACTION_MOVE, x, h * 5 / 6, 50);
		click(R.id.BtnApply);
		pickRedBackground();
		Bitmap before = shown();
		assertColor(Color.RED, before.getPixel(x, h / 2));
		assertColor(PHOTO_A, before.getPixel(x, h * 5 / 6));
		edit.recreate();
		ready();
		// The restored editor must render identically, pixel for pixel.
		assertTrue(before.sameAs(shown()));
	}

	// Tablet layout on a large landscape screen: frame ListView, edit buttons enabled only with a photo selected, unrotated save.
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void tabletLayoutInLandscape() throws Exception {
		assertNull(activity.findViewById(R.id.BtnShowFrames));
		ListView list = activity.findViewById(R.id.ListThumbs);
		list.performItemClick(list.getChildAt(0), 0, 0);
		addPhoto(PHOTO_A);
		assertFalse(activity.findViewById(R.id.BtnDelete).isEnabled());
		int x = editor.getWidth() / 4, y = editor.getHeight() / 2;
		drag(x, y, y);
		assertTrue(activity.findViewById(R.id.BtnDelete).isEnabled());
		click(R.id.BtnApply);
		assertFalse(activity.findViewById(R.id.BtnDelete).isEnabled());
		click(R.id.BtnSave);
		assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		// In landscape the frame is not turned, so frame pixels map to the same output coordinates
		// and the output is 480 by 320.
		Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("IMAGE_DATA"));
		Bitmap frame = BitmapFactory.decodeFile(FrameManager.getInstance().frames.get(0).getFramePath());
		assertEquals(480, out.getWidth());
		assertEquals(320, out.getHeight());
		assertColor(frame.getPixel(20, 160), out.getPixel(20, 160));
		assertColor(PHOTO_A, out.getPixel(240, 160));
	}

	/**
	 * Rebinds activity and editor, which recreation replaces, then waits for the four frame
	 * thumbnails.
	 */
	private void ready() throws Exception {
		activity = edit.get();
		editor = activity.findViewById(R.id.editorView);
		ViewGroup thumbs = activity.findViewById(R.id.ListThumbs);
		assertTrue(await(() -> thumbs.getChildCount() == 4));
		AppRunner.idle(300);
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		AppRunner.idle(100);
	}

	private void thumb(int pos) throws Exception {
		((ViewGroup) activity.findViewById(R.id.ListThumbs)).getChildAt(pos).performClick();
		AppRunner.idle(100);
	}

	private void touch(int action, float x, float y) {
		// Single-pointer event with downTime 0 and the current event time; it is dispatched
		// straight to the editor.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private void drag(float x, float y0, float y1) {
		touch(MotionEvent.ACTION_DOWN, x, y0);
		touch(MotionEvent.ACTION_MOVE, x, y1);
		touch(MotionEvent.ACTION_UP, x, y1);
	}

	/**
	 * Two pointers with ids 0 and 1 at the same x, offset by half of apart above and below y;
	 * apart 100 at y 400 gives 350 and 450.
	 */
	private void fingers(int action, float x, float y, float apart) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			c[i].x = x;
			c[i].y = y + (i - 0.5f) * apart;
		}
		editor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Draws the whole editor, including any selection border, into a bitmap of the view's size.
	 */
	private Bitmap shown() {
		Bitmap b = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(b));
		return b;
	}

	/**
	 * The effect dialog's preview is expected to hold a BitmapDrawable.
	 */
	private static Bitmap preview(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/**
	 * Fails unless the latest alert is still showing and carries exactly the given string
	 * resource, then presses the button.
	 */
	private void answer(int message, int button) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(activity.getString(message), shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		AppRunner.idle(50);
	}

	private void pickRedBackground() throws Exception {
		click(R.id.BtnBackground);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View field = find(picker.getWindow().getDecorView(), ColorPickerView.class);
		// A touch at the left edge, half-way down the colour field, is the point these tests rely
		// on to select red before OK is pressed.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, field.getHeight() / 2f, 0));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(50);
	}

	private void addPhoto(int color) throws Exception {
		// The media-store copy is grey; the requested colour goes only into the crop output below,
		// so a photo of that colour in the editor shows the crop result was used.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		String path = MediaSaver.save(b, "Camera", "p" + Integer.toHexString(color), "", activity.getContentResolver());
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		c.moveToFirst();
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		c.close();

		click(R.id.BtnAddPhoto);
		// The first entry of the Add Photo popup opens the system document picker.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(0).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop request must target the picked image's file, and its "output" extra names the
		// file the editor loads afterwards.
		assertEquals(path, crop.getData().getPath());
		Uri out = crop.getParcelableExtra("output");
		b.eraseColor(color);
		FileOutputStream o = new FileOutputStream(out.getPath());
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		AppRunner.idle(100);
	}

	/**
	 * Polls for up to 200 times 50 ms, about ten seconds, and returns the final check, so callers
	 * can assert on a timeout.
	 */
	private static boolean await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) AppRunner.idle(50);
		return condition.getAsBoolean();
	}

	/**
	 * Depth-first search that returns the first view of the given type, or null if none exists.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Each of red, green and blue must differ by less than 12; alpha is not compared.
	 */
	private static void assertColor(int expected, int actual) {
		String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}
}
