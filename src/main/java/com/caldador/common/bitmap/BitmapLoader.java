package com.caldador.common.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from files, resources and uris. Scaled loads first decode with a power of two
 * inSampleSize and then scale to the exact target size, keeping the aspect ratio. Every result is
 * a mutable ARGB_8888 bitmap. A source that can't be decoded throws IOException.
 */
public class BitmapLoader {

	/** One decode call of a source; with inJustDecodeBounds it only fills the outWidth/outHeight. */
	private interface Decoder {
		Bitmap decode(BitmapFactory.Options opts) throws IOException;
	}

	/**
	 * Decodes a content:// uri through the ContentResolver, anything else by its path, shrunk to
	 * fit inside maxWidth x maxHeight (never enlarged).
	 */
	public static Bitmap decodeUri(final Context context, final Uri uri, int maxHeight, int maxWidth) throws IOException {
		if ("content".equals(uri.getScheme())) {
			return decode(new Decoder() {
				@Override
				public Bitmap decode(BitmapFactory.Options opts) throws IOException {
					InputStream in = context.getContentResolver().openInputStream(uri);
					if (in == null) throw new IOException("Unable to open " + uri);
					try {
						return BitmapFactory.decodeStream(in, null, opts);
					} finally {
						in.close();
					}
				}
			}, uri.toString(), maxWidth, maxHeight, false);
		}
		return decode(fileDecoder(uri.getPath()), uri.getPath(), maxWidth, maxHeight, false);
	}

	/** Decodes a resource (its own pixels, no density scaling) scaled to fit w x h exactly. */
	public static Bitmap decodeResource(final Resources res, final int id, int w, int h) throws IOException {
		return decode(new Decoder() {
			@Override
			public Bitmap decode(BitmapFactory.Options opts) {
				opts.inScaled = false;
				return BitmapFactory.decodeResource(res, id, opts);
			}
		}, "resource " + id, w, h, true);
	}

	/** Full size decode of a file. */
	public static Bitmap decodeFile(String path) throws IOException {
		return load(path);
	}

	/** Decodes a file so that its longest side is at most maxLength. */
	public static Bitmap decodeFile(String path, float maxLength) throws IOException {
		return decode(fileDecoder(path), path, maxLength, maxLength, false);
	}

	/** Full size, mutable. */
	public static Bitmap load(String path) throws IOException {
		return decode(fileDecoder(path), path, Float.MAX_VALUE, Float.MAX_VALUE, false);
	}

	/**
	 * Decodes a file scaled to fit w x h exactly: the result touches the box on one side (smaller
	 * images are enlarged).
	 */
	public static Bitmap loadScaled(String path, int w, int h) throws IOException {
		return decode(fileDecoder(path), path, w, h, true);
	}

	/** Pixel size of an image file, read from its header only. */
	public static Point getImageSize(String path) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("Unable to decode " + path);
		}
		return new Point(opts.outWidth, opts.outHeight);
	}

	private static Decoder fileDecoder(final String path) {
		return new Decoder() {
			@Override
			public Bitmap decode(BitmapFactory.Options opts) {
				return BitmapFactory.decodeFile(path, opts);
			}
		};
	}

	/** Decodes to the largest size inside maxW x maxH; unless enlarge, no bigger than the image. */
	private static Bitmap decode(Decoder decoder, String name, float maxW, float maxH, boolean enlarge) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decoder.decode(opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			throw new IOException("Unable to decode " + name);
		}

		float scale = Math.min(maxW / w, maxH / h);
		if (!enlarge) scale = Math.min(1f, scale);
		int tw = Math.max(1, Math.round(w * scale));
		int th = Math.max(1, Math.round(h * scale));

		int sample = 1;
		while (w / (sample * 2) >= tw && h / (sample * 2) >= th) {
			sample *= 2;
		}

		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inMutable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap b = decoder.decode(opts);
		if (b == null) {
			throw new IOException("Unable to decode " + name);
		}

		if (b.getWidth() != tw || b.getHeight() != th) {
			Bitmap scaled = Bitmap.createScaledBitmap(b, tw, th, true);
			if (scaled != b) b.recycle();
			b = scaled;
		}
		if (!b.isMutable() || b.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap copy = b.copy(Bitmap.Config.ARGB_8888, true);
			b.recycle();
			b = copy;
		}
		return b;
	}
}
