/*
 * Applies one of the numbered PhotoProcessing filters and an optional translucent overlay to a
 * bitmap. extractOverlays copies the overlay drawables into files under external storage and sets
 * overlayDir, which starts empty, so it must run before drawOverlay can find any overlay.
 * applyEffect runs the filter, recycles the source when the filter returned a different bitmap,
 * and then has drawOverlay paint onto the result in place.
 */
package com.caldador.common.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Effects {
	private static Bitmap.Config config = Bitmap.Config.RGB_565;
	/**
	 * Empty until extractOverlays sets it; drawOverlay builds each overlay's file path from it.
	 */
	public static String overlayDir = "";
	
	public static void setConfig(Bitmap.Config config) {
		Effects.config = config;
	}
	
	public static void extractOverlays(Resources resource) {
		// Sets the directory drawOverlay reads from, under the external storage root.
		overlayDir  = Environment.getExternalStorageDirectory().getPath() + "/data//overlays/";
		
		FileUtils.makeDirs(overlayDir);
		// Extraction stops at the first overlay that fails. Later ones are not written on this
		// run, and the error is only printed.
		try {
			extractOverlay(resource, R.drawable.overlay_1, 0);
			extractOverlay(resource, R.drawable.overlay_2, 1);
			extractOverlay(resource, R.drawable.overlay_3, 2);
			extractOverlay(resource, R.drawable.overlay_4, 3);
			extractOverlay(resource, R.drawable.overlay_5, 4);
			extractOverlay(resource, R.drawable.overlay_6, 5);
			extractOverlay(resource, R.drawable.overlay_7, 6);
			extractOverlay(resource, R.drawable.overlay_8, 7);
			extractOverlay(resource, R.drawable.overlay_9, 8);
			extractOverlay(resource, R.drawable.overlay_10, 9);
			extractOverlay(resource, R.drawable.overlay_11, 10);
			extractOverlay(resource, R.drawable.overlay_12, 11);
			extractOverlay(resource, R.drawable.overlay_13, 12);
			extractOverlay(resource, R.drawable.overlay_14, 13);
			extractOverlay(resource, R.drawable.overlay_15, 14);
			extractOverlay(resource, R.drawable.overlay_16, 15);
			extractOverlay(resource, R.drawable.overlay_17, 16);
			extractOverlay(resource, R.drawable.overlay_18, 17);
			extractOverlay(resource, R.drawable.overlay_19, 18);
			extractOverlay(resource, R.drawable.overlay_20, 19);
			extractOverlay(resource, R.drawable.overlay_21, 20);
			extractOverlay(resource, R.drawable.overlay_22, 21);
			extractOverlay(resource, R.drawable.overlay_23, 22);
			extractOverlay(resource, R.drawable.overlay_24, 23);
			extractOverlay(resource, R.drawable.overlay_25, 24);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overlay files are numbered from zero, so overlay_1 is written as overlay_0. An existing file
	 * is kept, so a changed drawable is rewritten only after its file is deleted. A copy that fails
	 * part way is deleted, so the next run writes it again.
	 */
	private static void extractOverlay(Resources resource, int resId, int index) throws Exception {
		if (!FileUtils.exists(overlayDir + "overlay_" + index)) {
			InputStream is = resource.openRawResource(resId);
			FileOutputStream fos = null;
			byte[] buf = new byte[1024];
			int len;
			
			try {
				fos = new FileOutputStream(overlayDir + "overlay_" + index);
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			}
			catch (Exception e) {
				new File(overlayDir + "overlay_" + index).delete();
				throw e;
			}
			finally{
				// Both streams are closed whether the copy succeeded or not; fos stays null when
				// opening the file failed.
				is.close();
				if (fos != null) fos.close();
			}
		}
	}
	
	/**
	 * Precondition: settings.type must be non-null, since a switch on a null enum throws
	 * NullPointerException. NONE leaves b as the source, so nothing is recycled. After a filter
	 * runs, the source is recycled and the caller must use only the returned bitmap.
	 */
	public static Bitmap applyEffect(Bitmap source, EffectSettings settings) {
		Bitmap b = source;
		
		switch (settings.type) {
		case EFFECT_1: b = PhotoProcessing.filterPhoto(source, 1); break;
		case EFFECT_2: b = PhotoProcessing.filterPhoto(source, 2); break;
		case EFFECT_3: b = PhotoProcessing.filterPhoto(source, 3); break;
		case EFFECT_4: b = PhotoProcessing.filterPhoto(source, 4); break;
		case EFFECT_5: b = PhotoProcessing.filterPhoto(source, 5); break;
		case EFFECT_6: b = PhotoProcessing.filterPhoto(source, 6); break;
		case EFFECT_7: b = PhotoProcessing.filterPhoto(source, 7); break;
		case EFFECT_8: b = PhotoProcessing.filterPhoto(source, 8); break;
		case EFFECT_9: b = PhotoProcessing.filterPhoto(source, 9); break;
		case EFFECT_10: b = PhotoProcessing.filterPhoto(source, 10); break;
		case EFFECT_11: b = PhotoProcessing.filterPhoto(source, 11); break;
		}

		if (b != source) source.recycle();
		
		if (settings.overlayIndex != -1) {
			// The overlay is drawn into b itself, so b must be mutable.
			b = drawOverlay(b, settings.overlayIndex);
		}
		
		return b;
	}
	
	/**
	 * Draws the overlay file for index onto destination in place, at alpha 100 of 255, and returns
	 * destination. The Canvas is created outside the try, so an immutable destination throws. Any
	 * failure while loading or drawing the overlay is printed, and destination comes back without
	 * it.
	 */
	public static Bitmap drawOverlay(Bitmap destination, int index) {
		int width = destination.getWidth();
		int height = destination.getHeight();
		
		// Ve de
		Canvas canvas = new Canvas(destination);
		
		try {
			// Ve overlay
			Bitmap overlay = BitmapLoader.decodeFile(overlayDir + "overlay_" + index);
			
			float ratioX = (float)width / (float)overlay.getWidth();
			float ratioY = (float)height / (float)overlay.getHeight();
			
			Matrix matrix = new Matrix();
			// Scaling by the larger ratio covers the whole destination, and any overflow past the
			// right or bottom edge is cropped because the matrix has no translation. A 400×300
			// destination and a 200×200 overlay give ratios 2 and 1.5, so scaling by 2 yields
			// 400×400 and the bottom 100 rows fall outside.
			if (ratioX > ratioY)
				matrix.postScale(ratioX, ratioX);
			else
				matrix.postScale(ratioY, ratioY);
			
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setAlpha(100);
			canvas.drawBitmap(overlay, matrix, p);
			
			overlay.recycle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return destination;
	}
}
