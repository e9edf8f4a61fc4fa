package com.nd.frames.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.drawable.DrawableObject;
import com.caldador.common.image.MediaSaver;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.model.FrameBitmap;

import java.util.List;

/**
 * Renders the edited picture at the frame's full size and saves it to the gallery. Photos and
 * objects are placed in on-screen pixels, which scale maps to full-size pixels. In portrait the
 * frame is turned 90 degrees as the editor showed it, so the picture is frame-height x
 * frame-width. The handler and stickerScale the callers pass are not needed.
 */
public class FrameRenderTask {
	private final FrameInfo frame;
	private final List<FrameBitmap> photos;
	private final List<DrawableObject> objects;
	private final float scale;
	private final int backgroundColor;
	private final boolean isPortrait;
	private final String albumName;
	private final String nameSuffix;
	private final Context context;

	public FrameRenderTask(FrameInfo frame, List<FrameBitmap> photos, List<DrawableObject> objects, float scale,
			int backgroundColor, float stickerScale, boolean isPortrait, String albumName, String nameSuffix,
			Handler handler, Context context) {
		this.frame = frame;
		this.photos = photos;
		this.objects = objects;
		this.scale = scale;
		this.backgroundColor = backgroundColor;
		this.isPortrait = isPortrait;
		this.albumName = albumName;
		this.nameSuffix = nameSuffix;
		this.context = context;
	}

	/**
	 * Returns the saved file's path.
	 */
	public String render() throws Exception {
		Bitmap frameBmp = BitmapLoader.load(frame.getFramePath());
		int w = isPortrait ? frameBmp.getHeight() : frameBmp.getWidth();
		int h = isPortrait ? frameBmp.getWidth() : frameBmp.getHeight();

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(backgroundColor);

		canvas.save();
		canvas.scale(scale, scale);
		for (FrameBitmap photo : photos) {
			// Loads the photo again if the editor released it.
			photo.getBitmap();
			photo.draw(canvas);
		}
		canvas.restore();

		Matrix matrix = new Matrix();
		if (isPortrait) {
			matrix.setRotate(90);
			matrix.postTranslate(frameBmp.getHeight(), 0);
		}
		canvas.drawBitmap(frameBmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		frameBmp.recycle();

		canvas.save();
		canvas.scale(scale, scale);
		for (DrawableObject object : objects) {
			object.setShowBorder(false);
			object.draw(canvas);
		}
		canvas.restore();

		String name = nameSuffix + "_" + System.currentTimeMillis();
		String path = MediaSaver.save(result, albumName, name, name, context.getContentResolver());
		result.recycle();

		return path;
	}
}
