package com.nd.ballooncommon;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.caldador.common.drawable.DrawableObject;

/**
 * A text in a speech balloon on ObjectsView. (x, y) is the top-left corner of the balloon's body;
 * the body is sized around the centred text lines plus padding, and the tail (or, for a thought
 * balloon, two small bubbles) hangs below its left part. The border is drawn as a stroke of twice
 * borderWidth under the fill, so only its outer half shows and the tail joins the body without a
 * seam. Only @Expose fields go into the JSON; the typeface is rebuilt by the caller from the font
 * name. After changing fields, call refresh() to lay it out again.
 */
public class BalloonObject implements DrawableObject {
	public static final int SHAPE_OVAL = 0;
	public static final int SHAPE_ROUNDED = 1;
	public static final int SHAPE_RECT = 2;
	public static final int SHAPE_THOUGHT = 3;

	/** Tail length as a part of the body height */
	private static final float TAIL = 0.35f;

	private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

	@Expose
	private String type = "balloon";
	@Expose
	private String text = "";
	@Expose
	private int shape = SHAPE_OVAL;
	@Expose
	public int fillColor = 0xFFFFFFFF;
	@Expose
	public int borderColor = 0xFF000000;
	@Expose
	private float borderWidth = 2 * DENSITY;
	@Expose
	private int textColor = 0xFF000000;
	@Expose
	private float fontSize = 20 * DENSITY;
	@Expose
	private float padding = 8 * DENSITY;
	@Expose
	private float rotation;
	/** Typeface style of the text: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC */
	@Expose
	private int style = Typeface.NORMAL;
	@Expose
	private String fontName = "";
	@Expose
	private float x, y;

	public Typeface typeface = Typeface.DEFAULT;

	private boolean showBorder = false;
	private RectF body = new RectF();
	private RectF bounds = new RectF();
	private Path bodyPath = new Path();
	private Path tailPath = new Path();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BalloonObject() {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setStrokeWidth(2f);
		selectPaint.setColor(0xFFFF0000);
		selectPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		refresh();
	}

	/**
	 * Measures the text and sets the body and the bounds (body, tail and border) from x and y.
	 */
	public void updateBounds() {
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(Typeface.create(typeface, style));
		textPaint.setColor(textColor);

		String[] lines = text.split("\n");
		float w = 0;
		for (String line : lines) {
			w = Math.max(w, textPaint.measureText(line));
		}
		w += 2 * padding;
		float h = lines.length * textPaint.getFontSpacing() + 2 * padding;
		if (shape == SHAPE_OVAL || shape == SHAPE_THOUGHT) {
			// An ellipse through the corners of the text box is sqrt(2) times as large
			w *= 1.42f;
			h *= 1.42f;
		}
		body.set(x, y, x + w, y + h);
		bounds.set(x - borderWidth, y - borderWidth, x + w + borderWidth, y + h * (1 + TAIL) + borderWidth);
	}

	/**
	 * Lays the balloon out again and rebuilds its outline and paints.
	 */
	public void refresh() {
		updateBounds();
		fillPaint.setColor(fillColor);
		strokePaint.setColor(borderColor);
		strokePaint.setStrokeWidth(2 * borderWidth);

		float w = body.width(), h = body.height();
		bodyPath.reset();
		tailPath.reset();
		if (shape == SHAPE_ROUNDED) {
			float r = Math.min(w, h) / 4;
			bodyPath.addRoundRect(body, r, r, Path.Direction.CW);
		} else if (shape == SHAPE_RECT) {
			bodyPath.addRect(body, Path.Direction.CW);
		} else {
			bodyPath.addOval(body, Path.Direction.CW);
		}
		if (shape == SHAPE_THOUGHT) {
			tailPath.addCircle(body.left + w * 0.28f, body.bottom + h * 0.12f, h * 0.09f, Path.Direction.CW);
			tailPath.addCircle(body.left + w * 0.18f, body.bottom + h * (TAIL - 0.05f), h * 0.05f, Path.Direction.CW);
		} else {
			// The base lies inside the body, whose fill then hides the tail's inner edges
			tailPath.moveTo(body.left + w * 0.3f, body.bottom - h * 0.2f);
			tailPath.lineTo(body.left + w * 0.45f, body.bottom - h * 0.2f);
			tailPath.lineTo(body.left + w * 0.2f, body.bottom + h * TAIL);
			tailPath.close();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotation, bounds.centerX(), bounds.centerY());

		if (borderWidth > 0) {
			canvas.drawPath(bodyPath, strokePaint);
			canvas.drawPath(tailPath, strokePaint);
		}
		canvas.drawPath(bodyPath, fillPaint);
		canvas.drawPath(tailPath, fillPaint);

		String[] lines = text.split("\n");
		float spacing = textPaint.getFontSpacing();
		float baseline = body.centerY() - lines.length * spacing / 2 - textPaint.ascent();
		for (String line : lines) {
			canvas.drawText(line, body.centerX() - textPaint.measureText(line) / 2, baseline, textPaint);
			baseline += spacing;
		}

		if (showBorder) {
			canvas.drawRect(bounds, selectPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean contains(float px, float py) {
		// Undo the rotation about the same centre draw turns about
		Matrix m = new Matrix();
		m.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		float[] pts = { px, py };
		m.mapPoints(pts);
		return bounds.contains(pts[0], pts[1]);
	}

	@Override
	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
		refresh();
	}

	/**
	 * Multiplies font size, padding and border width, keeping the centre in place.
	 */
	@Override
	public void scale(float scale) {
		float cx = bounds.centerX(), cy = bounds.centerY();
		fontSize *= scale;
		padding *= scale;
		borderWidth *= scale;
		updateBounds();
		translate(cx - bounds.centerX(), cy - bounds.centerY());
	}

	@Override
	public void rotate(float angle) {
		rotation += angle;
	}

	public BalloonObject copy() {
		BalloonObject b = new BalloonObject();
		b.text = text;
		b.shape = shape;
		b.fillColor = fillColor;
		b.borderColor = borderColor;
		b.borderWidth = borderWidth;
		b.textColor = textColor;
		b.fontSize = fontSize;
		b.padding = padding;
		b.rotation = rotation;
		b.style = style;
		b.fontName = fontName;
		b.typeface = typeface;
		b.x = x;
		b.y = y;
		b.refresh();
		return b;
	}

	@Override
	public String toJson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
	}

	/**
	 * Fills this object's exposed fields from the JSON and lays it out again.
	 */
	@Override
	public void fromJson(JsonObject element) {
		new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(BalloonObject.class, new InstanceCreator<BalloonObject>() {
			@Override
			public BalloonObject createInstance(java.lang.reflect.Type t) {
				return BalloonObject.this;
			}
		}).create().fromJson(element, BalloonObject.class);
		refresh();
	}

	@Override
	public Type getType() {
		return Type.Balloon;
	}

	@Override
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	@Override
	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getLeft() {
		return x;
	}

	public RectF getBounds() {
		return bounds;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	@Override
	public void setShowBorder(boolean show) {
		showBorder = show;
	}

	@Override
	public void recycle() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getTextColorValue() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getPadding() {
		return padding;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
