/*
 * Places one stamp image on a canvas as a bitmap and a Matrix holding translation and uniform
 * scale, with rotation kept apart as an angle about the top-left point (x, y). translate and scale
 * change the matrix, then updateBounds reads x, y and scale back from it and recomputes a padded
 * bounds rectangle. draw turns the canvas by the angle and draws through the matrix, and contains
 * turns the touch point back before testing the bounds. toJson and fromJson persist the @Expose
 * fields only. After fromJson, a bitmap must be set or loaded before bounds exist for drawing a
 * border or hit testing.
 */
package com.caldador.common.stamps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.annotations.Expose;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.drawable.DrawableObject;
import com.caldador.common.stamps.StampManager.StampInfo;

public class StampOverlay implements DrawableObject {
	@Expose
	StampInfo stampInfo;
	/**
	 * The bitmap is not serialized and is rebuilt from stampInfo's path by loadBitmap.
	 */
	Bitmap bitmap;
	@Expose
	float x, y;
	@Expose
	float rotateAngle;

	/**
	 * Stays null until updateBounds runs with a bitmap; the border in draw and contains both rely
	 * on it.
	 */
	private RectF bounds;
	@Expose
	private int stampIdx;
	@Expose
	private String type = "stamp";
	@Expose
	float scale = 1f;
	private boolean showBorder = false;
	private Matrix hitMatrix = new Matrix();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Matrix matrix;

	public StampOverlay() {
		super();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(0xFFFF0000);
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));

		matrix = new Matrix();
	}

	public void updateBounds() {
		if (bitmap != null) {
			float[] vs = new float[9];
			matrix.getValues(vs);

			// vs[2] and vs[5] are the matrix translation and vs[0] its x scale. This equals the
			// overall scale only because rotation never enters the matrix and scaling is uniform.
			x = vs[2];
			y = vs[5];
			scale = vs[0];

			float w = (bitmap.getWidth() * scale);
			float h = (bitmap.getHeight() * scale);

			// A 3 pixel margin on each side. For example, x=10, y=20, a 100x50 bitmap and scale 2
			// give bounds (7, 17, 213, 123).
			bounds = new RectF(x - 3f, y - 3f, x + w + 3f, y + h + 3f);
		}
	}

	/**
	 * The previous bitmap is recycled first, so callers must not keep using it.
	 */
	public void setBitmap(Bitmap bm, int stampIdx) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		this.bitmap = bm;
		this.stampIdx = stampIdx;

		updateBounds();
	}

	public void setStamp(StampInfo info) {
		this.stampInfo = info;
	}

	/**
	 * Bounds are not updated here. If decoding throws, bitmap stays null and the stamp is neither
	 * drawn nor hit.
	 */
	public void loadBitmap(float maxLength) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		try {
			bitmap = BitmapLoader.decodeFile(stampInfo.getPath(), maxLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getStampIdx() {
		return stampIdx;
	}

	@Override
	public Type getType() {
		return Type.Stamp;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getRotation() {
		return rotateAngle;
	}

	@Override
	public void translate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		updateBounds();
	}

	@Override
	public void scale(float scale) {
		// Scaling pivots on (x, y), so the top-left corner stays in place.
		matrix.postScale(scale, scale, x, y);
		updateBounds();
	}

	@Override
	public void rotate(float angle) {
		// Only the angle changes; the matrix and bounds stay axis-aligned.
		rotateAngle += angle;
	}

	@Override
	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public String toJson() {
		// x, y and scale are refreshed from the matrix so the JSON holds the current placement.
		float[] vs = new float[9];
		matrix.getValues(vs);

		x = vs[2];
		y = vs[5];
		scale = vs[0];

		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this, StampOverlay.class);
	}

	@Override
	public void fromJson(JsonObject element) {
		stampInfo = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(element.get("stampInfo"), StampInfo.class);
		x = element.get("x").getAsFloat();
		y = element.get("y").getAsFloat();
		rotateAngle = element.get("rotateAngle").getAsFloat();
		scale = element.get("scale").getAsFloat();
		stampIdx = element.get("stampIdx").getAsInt();

		// setPosition resets the matrix to a pure translation and scale() then scales about (x,
		// y). For example, x=10 and scale 2 map point 0 to 10, so the top-left stays put.
		setPosition(x, y);
		scale(scale);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.save();

			// The matrix and bounds already hold the scale, so the canvas is only turned.
			canvas.rotate(rotateAngle, x, y);

			canvas.drawBitmap(bitmap, matrix, null);
			if (showBorder) {
				canvas.drawRect(bounds, borderPaint);
			}

			canvas.restore();
		}
	}

	public void setPosition(float x, float y) {
		matrix.setTranslate(x, y);
	}

	@Override
	public void setShowBorder(boolean show) {
		showBorder = show;
	}

	public RectF getBounds() {
		return bounds;
	}

	@Override
	public boolean contains(float x, float y) {
		boolean res = false;

		if (bitmap != null) {
			// Undo the rotation before testing against the axis-aligned bounds
			hitMatrix.reset();
			// Rotating the point by the negative angle around (x, y) moves it into the unrotated
			// frame that bounds uses.
			hitMatrix.setRotate(-rotateAngle, this.x, this.y);
			float[] points = new float[] { x, y };
			hitMatrix.mapPoints(points);

			// bounds already holds the scale.
			res = bounds.contains(points[0], points[1]);
		}

		return res;
	}
}
