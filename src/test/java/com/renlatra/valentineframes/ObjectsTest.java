/*
 * Exercises the editor's object layer on ObjectsView: text, balloon and sticker objects are added
 * through the Add Object popup and answered through the latest AlertDialog. They are then
 * selected, moved, scaled, rotated, reordered, deleted, restored after recreation and saved into a
 * picture. setUp starts the menu through AppRunner, sets up EditActivity and taps the first
 * thumbnail in ListThumbs before every test; attach() must run again after recreate because the
 * activity and view instances change. Touches are built as multi-pointer MotionEvents sent
 * straight to the view, and drawing is checked by counting pixels near a colour rather than by
 * exact images.
 */
package com.renlatra.valentineframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.caldador.common.drawable.DrawableObject;
import com.caldador.common.drawable.ObjectsView;
import com.caldador.common.image.MediaSaver;
import com.caldador.common.io.FileUtils;
import com.caldador.common.stamps.StampLoader;
import com.caldador.common.stamps.StampManager;
import com.caldador.common.stamps.StampManager.StampInfo;
import com.caldador.common.stamps.StampOverlay;
import com.caldador.common.stamps.js.JsStampData.StampType;
import com.caldador.common.text.TextObject;
import com.google.gson.Gson;
import com.jess.ui.TwoWayGridView;
import com.nd.ballooncommon.BalloonObject;
import com.nd.photoframes.activity.AppConfig;
import com.sun.net.httpserver.HttpServer;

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
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
	/**
	 * Held so tearDown can destroy the menu started in setUp.
	 */
	private ActivityController<MenuActivity> menu;
	private ActivityController<EditActivity> controller;
	private EditActivity activity;
	private ObjectsView view;

	@Before
	public void setUp() throws Exception {
		menu = AppRunner.startMenu();
		controller = Robolectric.buildActivity(EditActivity.class).setup();
		AppRunner.idle(500);
		attach();
		((ViewGroup) activity.findViewById(R.id.ListThumbs)).getChildAt(0).performClick();
		AppRunner.idle(100);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * Rebinds the activity and ObjecsView from the controller; fields go stale after recreate.
	 */
	private void attach() {
		activity = controller.get();
		view = activity.findViewById(R.id.ObjecsView);
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		// The idle lets popups, dialogs and redraws triggered by the click appear.
		AppRunner.idle(400);
	}

	/**
	 * Clicks the item-th child of the latest popup's content view, so item numbers follow child
	 * order; for BtnAddObject 0 gives text, 1 balloon and 2 the sticker panel.
	 */
	private void popupItem(int button, int item) throws Exception {
		click(button);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) p.getContentView()).getChildAt(item).performClick();
	}

	/**
	 * Depth-first search that returns v itself when it matches, else the first matching
	 * descendant, or null.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Fills the dialog's first EditText, clicks child swatch of child row of that EditText's
	 * parent, then confirms; answer("Hello", 2, 7) gives the blue text colour 0xFF0000FF checked
	 * in text().
	 */
	private void answer(String text, int row, int swatch) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = find(d.getWindow().getDecorView(), EditText.class);
		edit.setText(text);
		((ViewGroup) ((ViewGroup) edit.getParent()).getChildAt(row)).getChildAt(swatch).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
	}

	private DrawableObject obj(int i) {
		return view.getObjects().get(i);
	}

	/**
	 * Builds one event with a pointer per x,y pair, ids 0..n-1, so pointer 1 is always the second
	 * pair; an odd trailing value is dropped.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * With equal start and end points this is a tap, which tests use to select without moving.
	 */
	private void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * Counts pixels whose summed channel distance is under 90; for target blue (0,0,255), a pixel
	 * (30,30,230) scores 30+30+25 = 85 and counts.
	 */
	private int pixels(Bitmap b, int r, int g, int bl) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				n += Math.abs(Color.red(p) - r) + Math.abs(Color.green(p) - g) + Math.abs(Color.blue(p) - bl) < 90 ? 1 : 0;
			}
		return n;
	}

	/**
	 * Draws the view as displayed, selection border included, into a bitmap of the view's size.
	 */
	private Bitmap drawn() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/**
	 * Draws a single overlay on its own 500x500 canvas, so counts exclude the frame and other
	 * objects.
	 */
	private static Bitmap alone(StampOverlay s) {
		Bitmap b = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b));
		return b;
	}

	/**
	 * Concatenates every object's toJson in list order, giving a comparable snapshot of content
	 * and order.
	 */
	private String json() {
		StringBuilder s = new StringBuilder();
		for (DrawableObject o : view.getObjects()) s.append(o.toJson());
		return s.toString();
	}

	private int toolbar() {
		return activity.findViewById(R.id.PhotoToolbar).getVisibility();
	}

	// Text: Add Object > Text adds it near the top left; tap selects (border, toolbar), effect edits, drag moves, two fingers scale and turn, Apply ends
	@Test
	public void text() throws Exception {
		popupItem(R.id.BtnAddObject, 0);
		answer("Hello", 2, 7);
		TextObject t = (TextObject) obj(0);
		assertEquals("Hello", t.getText());
		// Row 2, swatch 7 sets blue text.
		assertEquals(0xFF0000FF, t.getTextColor());
		int u = AppConfig.unitSize;
		// New objects land between 10 units and a quarter canvas beyond that from the top left.
		assertTrue(t.getX() >= 10 * u && t.getX() < 10 * u + AppConfig.canvasWidth / 4);
		assertTrue(t.getY() >= 10 * u && t.getY() < 10 * u + AppConfig.canvasHeight / 4);
		assertTrue(pixels(drawn(), 0, 0, 255) > 20);
		// No red yet: the red selection border appears only once the object is selected.
		assertEquals(0, pixels(drawn(), 255, 0, 0));

		RectF r = new RectF(t.getBounds());
		// Dragging from the centre both selects the text and moves it by 30,20.
		drag(r.centerX(), r.centerY(), r.centerX() + 30, r.centerY() + 20);
		AppRunner.idle(400);
		assertEquals(0, view.getSelectedObjectIdx());
		assertEquals(View.VISIBLE, toolbar());
		assertTrue(pixels(drawn(), 255, 0, 0) > 10);
		assertEquals(r.left + 30, t.getBounds().left, 0.01);
		assertEquals(r.top + 20, t.getBounds().top, 0.01);

		click(R.id.BtnEffect);
		// In the effect dialog row 4, swatch 6 sets the border colour 0xFF00CC00; the object is
		// edited in place and keeps its position.
		answer("Bye", 4, 6);
		assertSame(t, obj(0));
		assertEquals("Bye", t.getText());
		assertEquals(0xFF00CC00, t.getBorderColor());
		assertEquals(r.left + 30, t.getBounds().left, 0.01);

		float cx = t.getBounds().centerX(), cy = t.getBounds().centerY(), w = t.getBounds().width();
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		// The second pointer goes down 20 to the right of the first; moving it to 40 below doubles
		// the finger distance from 20 to 40 and turns their line from 0 to 90 degrees, so width
		// doubles within 15% and rotation reaches 90.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 20, cy);
		touch(MotionEvent.ACTION_MOVE, cx, cy, cx + 20, cy);
		touch(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 40);
		assertEquals(2 * w, t.getBounds().width(), w * 0.15);
		assertEquals(90, t.getRotation(), 0.01);

		click(R.id.BtnApply);
		// Apply clears the selection: index -1, toolbar hidden, border gone.
		assertEquals(-1, view.getSelectedObjectIdx());
		assertEquals(View.INVISIBLE, toolbar());
		assertEquals(0, pixels(drawn(), 255, 0, 0));
	}

	// Balloon: Add Object > Balloon adds it with the chosen text, shape and fill; effect button edits it
	@Test
	public void balloon() throws Exception {
		popupItem(R.id.BtnAddObject, 1);
		// Checking the radio button with id 3 gives SHAPE_RECT, as asserted below.
		find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), RadioGroup.class).check(3);
		answer("Hi", 3, 5);
		BalloonObject b = (BalloonObject) obj(0);
		assertEquals("Hi", b.getText());
		assertEquals(BalloonObject.SHAPE_RECT, b.getShape());
		assertTrue(b.getX() >= 10 * AppConfig.unitSize && b.getX() < 10 * AppConfig.unitSize + AppConfig.canvasWidth / 4);
		RectF r = b.getBounds();
		// Eight pixels inside the rectangle's corner is fill, yellow from row 3, swatch 5.
		assertEquals(0xFFFFFF00, drawn().getPixel((int) r.left + 8, (int) r.top + 8));

		drag(r.centerX(), r.top + 8, r.centerX(), r.top + 8);
		click(R.id.BtnEffect);
		// Row 7, swatch 3 sets the balloon's text colour to red.
		answer("Yo", 7, 3);
		assertSame(b, obj(0));
		assertEquals("Yo", b.getText());
		assertEquals(0xFFFF0000, b.getTextColorValue());
	}

	// Order and delete: a tap picks the top object, Move Up/Down change the order, Delete asks and removes
	@Test
	public void orderAndDelete() throws Exception {
		popupItem(R.id.BtnAddObject, 0);
		answer("A", 2, 0);
		popupItem(R.id.BtnAddObject, 1);
		answer("B", 3, 1);
		DrawableObject t = obj(0), b = obj(1);
		RectF tb = ((TextObject) t).getBounds(), bb = ((BalloonObject) b).getBounds();
		float x = bb.centerX(), y = bb.centerY();
		// Moves the text onto the balloon's centre so the two overlap; a tap there picks the
		// balloon at index 1, the object drawn on top.
		drag(tb.centerX(), tb.centerY(), x, y);
		drag(x, y, x, y);
		assertEquals(1, view.getSelectedObjectIdx());
		// Move Down puts the balloon at index 0 and the selection follows it.
		click(R.id.BtnMoveDown);
		assertSame(b, obj(0));
		assertEquals(0, view.getSelectedObjectIdx());
		// Now the text is on top, so the same tap selects index 1 again.
		drag(x, y, x, y);
		assertEquals(1, view.getSelectedObjectIdx());
		click(R.id.BtnMoveDown);
		// Down then Up leaves the text back at index 1.
		click(R.id.BtnMoveUp);
		assertSame(t, obj(1));

		click(R.id.BtnDelete);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_confirm_remove_obj), shadowOf(d).getMessage());
		// The negative button keeps both objects.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, view.getObjects().size());
		click(R.id.BtnDelete);
		// Confirming removes the selected text, leaving the balloon and no selection.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(400);
		assertEquals(1, view.getObjects().size());
		assertSame(b, obj(0));
		assertEquals(-1, view.getSelectedObjectIdx());
		assertEquals(View.INVISIBLE, toolbar());
	}

	/**
	 * The sticker panel becomes the first child of BottomPanel.
	 */
	private View stickers() throws Exception {
		popupItem(R.id.BtnAddObject, 2);
		return ((ViewGroup) activity.findViewById(R.id.BottomPanel)).getChildAt(0);
	}

	/**
	 * Selects the spinner entry equal to collection; with no match the selection stays, and the
	 * idle lets the grid reload.
	 */
	private void select(View panel, String collection) throws Exception {
		Spinner s = find(panel, Spinner.class);
		for (int i = 0; i < s.getCount(); i++) {
			if (collection.equals(s.getItemAtPosition(i))) s.setSelection(i);
		}
		AppRunner.idle(200);
	}

	/**
	 * If the sticker's file is missing, writes a 64x64 green PNG at its path so the tap yields a
	 * bitmap without any download.
	 */
	private void tapSticker(View panel, int i) throws Exception {
		TwoWayGridView grid = find(panel, TwoWayGridView.class);
		File f = new File(((StampManager.StampInfo) grid.getAdapter().getItem(i)).getPath());
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.GREEN);
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		grid.getChildAt(i).performClick();
		AppRunner.idle(100);
	}

	// Stickers: the panel's collections, the colour row of a two-colour collection, a tap adds a StampOverlay
	@Test
	public void sticker() throws Exception {
		View panel = stickers();
		select(panel, "Hearts");
		// The colour row is the first child of the panel's HorizontalScrollView; Hearts offers two
		// colours.
		LinearLayout colours = (LinearLayout) find(panel, android.widget.HorizontalScrollView.class).getChildAt(0);
		assertEquals(View.VISIBLE, colours.getVisibility());
		assertEquals(2, colours.getChildCount());
		colours.findViewWithTag(StampType.BLUE).performClick();
		tapSticker(panel, 1);
		StampOverlay s = (StampOverlay) obj(0);
		// Choosing blue makes the sticker come from folder hearts_blue, index 1, as its JSON
		// shows.
		assertTrue(s.toJson(), s.toJson().contains("\"folder\":\"hearts_blue\",\"index\":1"));
		assertNotNull(s.getBitmap());
		// Stickers are placed from 20 units in, not the 10 used for text and balloons.
		assertTrue(s.getX() >= 20 * AppConfig.unitSize && s.getX() < 20 * AppConfig.unitSize + AppConfig.canvasWidth / 4);
		// Scaled by 2, it draws at twice the size and takes touches only inside its bounds.
		Bitmap own = s.getBitmap();
		// c is the colour at the sticker's centre and n the count of matching pixels at scale 1;
		// doubling the scale doubles both sides, so about 4n is expected, within 40%.
		int c = own.getPixel(own.getWidth() / 2, own.getHeight() / 2), n = pixels(alone(s), Color.red(c), Color.green(c), Color.blue(c));
		s.scale(2);
		assertEquals(4 * n, pixels(alone(s), Color.red(c), Color.green(c), Color.blue(c)), n * 0.4);
		RectF b = s.getBounds();
		// Bounds are twice the bitmap width plus 6; a 64-pixel bitmap would give 134.
		assertEquals(2 * own.getWidth() + 6, b.width(), 0.01);
		assertTrue(s.contains(b.right - 4, b.bottom - 4));
		// A point 4 inside the bottom right corner hits, 4 outside the right edge misses.
		assertFalse(s.contains(b.right + 4, b.bottom - 4));

		select(panel, "Stars");
		// A single-colour collection hides the colour row; Stars shows 3 stickers.
		assertEquals(View.GONE, colours.getVisibility());
		assertEquals(3, find(panel, TwoWayGridView.class).getChildCount());
		// The panel's first ImageButton closes it, leaving BottomPanel empty.
		find(panel, ImageButton.class).performClick();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.BottomPanel)).getChildCount());
	}

	// Recreation: text, balloon and sticker come back the same through saveState/restoreState
	@Test
	public void keptAcrossRecreation() throws Exception {
		popupItem(R.id.BtnAddObject, 0);
		answer("Keep", 2, 6);
		popupItem(R.id.BtnAddObject, 1);
		answer("Me", 3, 4);
		View panel = stickers();
		select(panel, "Stars");
		tapSticker(panel, 0);
		find(panel, ImageButton.class).performClick();
		((StampOverlay) obj(2)).scale(2);
		String before = json();
		// recreate builds a new activity, so attach() rebinds fields before the checks.
		controller.recreate();
		AppRunner.idle(300);
		attach();
		assertEquals(3, view.getObjects().size());
		assertEquals(before, json());
		// The sticker's bitmap is loaded again, not only its JSON.
		assertNotNull(((StampOverlay) obj(2)).getBitmap());
	}

	// Sticker downloads: one already cached counts as loaded; one that always fails is tried a few more times, then left
	@Test
	public void stickerDownloadsEnd() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Port 0 picks a free port; every request is counted and answered 404 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		Gson gson = new Gson();
		// Gson's fromJson accepts unquoted names and single-quoted strings here.
		StampInfo failing = gson.fromJson("{folder:'gone',index:0,url:'http://127.0.0.1:" + server.getAddress().getPort() + "/0.png'}", StampInfo.class);
		StampInfo cached = gson.fromJson("{folder:'kept',index:0}", StampInfo.class);
		new File(cached.getPath()).getParentFile().mkdirs();
		// A one-byte file at the cached path means the sticker already exists locally.
		FileUtils.writeFile(cached.getPath(), new byte[] { 1 });
		StampLoader.getInstance().enqueue(failing);
		StampLoader.getInstance().enqueue(cached);
		AppRunner.idle(3000);
		int n = asked.get();
		AppRunner.idle(1000);
		server.stop(0);
		assertTrue(n > 0);
		// No requests between 3000 and 4000 of idle time shows retries for the failing sticker
		// have stopped.
		assertEquals(n, asked.get());
		assertTrue(gson.toJson(cached).contains("\"loaded\":true"));
	}

	// Save: a text lies in the saved picture's pixels
	@Test
	public void textInSavedPicture() throws Exception {
		ContentResolver cr = activity.getContentResolver();
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		// Saves a gray photo and looks up its MediaStore id to build the content URI a picker
		// would return.
		String path = MediaSaver.save(photo, "Camera", "src", "", cr);
		Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=?", new String[] { path }, null);
		c.moveToFirst();
		Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		c.close();
		popupItem(R.id.BtnAddPhoto, 0);
		// Item 0 of BtnAddPhoto starts a pick; answering it with the URI leads to a crop request.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// The test writes the photo to the crop's output path itself, then reports success.
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		popupItem(R.id.BtnAddObject, 0);
		// This swatch must draw magenta text, counted in the saved picture below.
		answer("Love", 2, 8);

		click(R.id.BtnSave);
		AppRunner.idle(1500);
		// Saving adds exactly one row to the APP_NAME bucket, whose file must hold over 100
		// magenta pixels.
		c = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, "bucket_display_name=?", new String[] { AppConstants.APP_NAME }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(pixels(BitmapFactory.decodeFile(c.getString(0)), 255, 0, 255) > 100);
		c.close();
	}
}
