package com.nd.photoframes.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.effects.EffectSettings;
import com.caldador.common.effects.Effects;

/**
 * A photo or frame image loaded from a file at a size bounded by maxW x maxH, with its placement
 * (x, y and scale, in view pixels) and the effect applied to it. The bitmap can always be rebuilt
 * from the path, so release() frees it and getBitmap() loads it again when needed.
 */
public class FrameBitmap {
	/**
	 * LOAD_MIN fits the image inside the bounds (frames). LOAD_MAX makes it cover them (photos); the
	 * photo's first placement covers the bounds box and is centred on it.
	 */
	public enum LoadMode {
		LOAD_MIN, LOAD_MAX
	}

	private final String path;
	private final int maxW;
	private final int maxH;
	private final LoadMode mode;
	private Bitmap bitmap;
	private int width;
	private int height;
	private EffectSettings effect;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public float x;
	public float y;
	public float scale = 1;

	public FrameBitmap(String path, int maxW, int maxH) throws Exception {
		this(path, maxW, maxH, LoadMode.LOAD_MAX);
	}

	public FrameBitmap(String path, int maxW, int maxH, LoadMode mode) throws Exception {
		this.path = path;
		this.maxW = maxW;
		this.maxH = maxH;
		this.mode = mode;
		setBitmap(load());

		if (mode == LoadMode.LOAD_MAX) {
			scale = Math.max((float) maxW / width, (float) maxH / height);
			x = (maxW - width * scale) / 2;
			y = (maxH - height * scale) / 2;
		}
	}

	public String getPath() {
		return path;
	}

	/**
	 * Loads the bitmap again (with the effect) if release() freed it; null if that fails.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				setBitmap(load());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Reloads the original at the same size and applies the settings to it; null restores the
	 * original. Runs off the UI thread, so the old bitmap is left to the garbage collector rather
	 * than recycled while the view may still draw it.
	 */
	public void setEffect(EffectSettings settings) {
		effect = settings;

		try {
			setBitmap(load());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the bitmap with its placement; nothing while it is released.
	 */
	public void draw(Canvas canvas) {
		Bitmap b = bitmap;

		if (b != null) {
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(x, y);
			canvas.drawBitmap(b, matrix, paint);
		}
	}

	public boolean contains(float px, float py) {
		return px >= x && py >= y && px < getRight() && py < getBottom();
	}

	public float getRight() {
		return x + width * scale;
	}

	public float getBottom() {
		return y + height * scale;
	}

	/**
	 * Scales by factor around the point (px, py), which stays where it is.
	 */
	public void scaleBy(float factor, float px, float py) {
		scale *= factor;
		x = px - (px - x) * factor;
		y = py - (py - y) * factor;
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("path", path);
		b.putInt("maxW", maxW);
		b.putInt("maxH", maxH);
		b.putFloat("x", x);
		b.putFloat("y", y);
		b.putFloat("scale", scale);

		if (effect != null) {
			b.putString("effect", effect.type.name());
			b.putInt("overlay", effect.overlayIndex);
		}

		return b;
	}

	public static FrameBitmap fromBundle(Bundle b) throws Exception {
		FrameBitmap photo = new FrameBitmap(b.getString("path"), b.getInt("maxW"), b.getInt("maxH"));
		photo.x = b.getFloat("x");
		photo.y = b.getFloat("y");
		photo.scale = b.getFloat("scale");

		if (b.getString("effect") != null) {
			EffectSettings settings = new EffectSettings();
			settings.type = EffectSettings.EffectType.valueOf(b.getString("effect"));
			settings.overlayIndex = b.getInt("overlay");
			photo.setEffect(settings);
		}

		return photo;
	}

	private void setBitmap(Bitmap b) {
		width = b.getWidth();
		height = b.getHeight();
		bitmap = b;
	}

	private Bitmap load() throws Exception {
		Bitmap b;

		if (mode == LoadMode.LOAD_MIN) {
			b = BitmapLoader.loadScaled(path, maxW, maxH);
		} else {
			// The box the covering size fits in exactly, so loadScaled returns the covering size.
			Point size = BitmapLoader.getImageSize(path);
			float s = Math.max((float) maxW / size.x, (float) maxH / size.y);
			b = BitmapLoader.loadScaled(path, Math.round(size.x * s), Math.round(size.y * s));
		}

		// loadScaled returns a mutable bitmap, which the effect's overlay is drawn into.
		if (effect != null) {
			b = Effects.applyEffect(b, effect);
		}

		return b;
	}
}
