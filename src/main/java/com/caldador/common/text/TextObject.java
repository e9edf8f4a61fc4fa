/*
 * Keeps a text object's saved state and derives from it the paints and the bounds rectangle that
 * draw, contains and scale all read. updateBounds is the only place the paints and measured size
 * are set, so after a setter other than setPosition the caller must call it before drawing or hit
 * testing. setPosition moves bounds by the same offset instead of measuring again. JSON round
 * trips use Gson limited to @Expose fields, and fromJson writes into this instance rather than a
 * new one.
 */
package com.caldador.common.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.caldador.common.drawable.DrawableObject;

/**
 * A text on ObjectsView: the lines are drawn with an outline (a stroke in the border colour behind
 * the fill), turned by rotation about the centre of the bounds. (x, y) is the top-left corner of
 * the unturned box. Scaling changes the size. Only @Expose fields go into the JSON; the typeface
 * is rebuilt by the caller from the font name.
 */
public class TextObject implements DrawableObject {
	/** Alignment of the lines inside the box */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_CENTER = 2;

	@Expose
	private String type = "text";
	@Expose
	private String text = "";
	@Expose
	private int textColor = 0xFF000000;
	@Expose
	private int borderColor = 0xFFCCCCCC;
	@Expose
	private float strokeWidth = 2f;
	@Expose
	private String fontName = "";
	@Expose
	private int alignment = ALIGN_CENTER;
	@Expose
	private int textStyle = Typeface.NORMAL;
	/**
	 * 24 dp in pixels, from the system display density when the object is built.
	 */
	@Expose
	private float size = 24 * Resources.getSystem().getDisplayMetrics().density;
	@Expose
	private float x, y;
	@Expose
	private float rotation;

	/**
	 * Not saved; fromJson leaves it as it was, so the caller sets it from fontName.
	 */
	private Typeface typeface = Typeface.DEFAULT;
	private boolean showBorder = false;
	private RectF bounds = new RectF();
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextObject() {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(0xFFFF0000);
		// A red dashed frame, 5 px on and 5 px off, drawn only while the border is shown.
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		// With the empty default text, split gives one empty line, so the box is 4 px wide (the
		// stroke padding) and one font spacing plus 4 tall.
		updateBounds();
	}

	/**
	 * Applies size, typeface, style and colours to the paints and measures the lines into bounds.
	 */
	public void updateBounds() {
		// Combines the base typeface with the style, for example BOLD.
		Typeface tf = Typeface.create(typeface, textStyle);
		for (Paint p : new Paint[] { fillPaint, strokePaint }) {
			p.setTextSize(size);
			p.setTypeface(tf);
		}
		fillPaint.setColor(textColor);
		strokePaint.setColor(borderColor);
		strokePaint.setStrokeWidth(strokeWidth);

		float w = 0;
		// split drops trailing empty strings, so "Hi\n" counts as one line.
		String[] lines = text.split("\n");
		for (String line : lines) {
			w = Math.max(w, fillPaint.measureText(line));
		}
		// Pads by the stroke width on every side: with stroke 2 and a widest line of 100, the box
		// is 104 wide and lines × spacing + 4 tall.
		float pad = strokeWidth;
		bounds.set(x - pad, y - pad, x + w + pad, y + lines.length * fillPaint.getFontSpacing() + pad);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Turns about the centre of bounds; contains undoes the same turn.
		canvas.rotate(rotation, bounds.centerX(), bounds.centerY());

		String[] lines = text.split("\n");
		// Box width less the padding, which is the widest line's width.
		float w = bounds.width() - 2 * strokeWidth;
		// ascent is negative, so the first baseline lies one ascent below the top y.
		float baseline = y - fillPaint.ascent();
		for (String line : lines) {
			float lx = x;
			if (alignment == ALIGN_CENTER) {
				lx += (w - fillPaint.measureText(line)) / 2;
			} else if (alignment == ALIGN_RIGHT) {
				lx += w - fillPaint.measureText(line);
			}
			if (strokeWidth > 0) {
				// The stroke goes first so the fill covers its inner half.
				canvas.drawText(line, lx, baseline, strokePaint);
			}
			canvas.drawText(line, lx, baseline, fillPaint);
			baseline += fillPaint.getFontSpacing();
		}
		if (showBorder) {
			canvas.drawRect(bounds, borderPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean contains(float px, float py) {
		// Undo the rotation about the same centre draw turns about
		Matrix m = new Matrix();
		// Maps the touch back into the unturned frame, so the plain rectangle test applies.
		m.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		float[] pts = { px, py };
		m.mapPoints(pts);
		return bounds.contains(pts[0], pts[1]);
	}

	@Override
	public void translate(float dx, float dy) {
		setPosition(x + dx, y + dy);
	}

	/**
	 * Multiplies the size, keeping the centre in place.
	 */
	@Override
	public void scale(float scale) {
		// After measuring at the new size the box grows right and down from (x, y); moving by the
		// centre's shift puts it back, e.g. doubling a box centred at (100, 50) keeps that centre.
		float cx = bounds.centerX(), cy = bounds.centerY();
		size *= scale;
		updateBounds();
		setPosition(x + cx - bounds.centerX(), y + cy - bounds.centerY());
	}

	@Override
	public void rotate(float angle) {
		// Degrees, summed without wrapping to any range.
		rotation += angle;
	}

	@Override
	public String toJson() {
		// The exposed type field "text" is written along with the rest.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
	}

	/**
	 * Fills this object's exposed fields from the JSON and measures it again.
	 */
	@Override
	public void fromJson(JsonObject element) {
		// The creator returns this, so Gson fills this object; fields absent from the JSON keep
		// their current values.
		new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(TextObject.class, new InstanceCreator<TextObject>() {
			@Override
			public TextObject createInstance(java.lang.reflect.Type t) {
				return TextObject.this;
			}
		}).create().fromJson(element, TextObject.class);
		updateBounds();
	}

	public void setPosition(float x, float y) {
		// Shifting bounds by the offset keeps them valid without measuring again.
		bounds.offset(x - this.x, y - this.y);
		this.x = x;
		this.y = y;
	}

	@Override
	public Type getType() {
		return Type.Text;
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
		return rotation;
	}

	public RectF getBounds() {
		// The live rectangle: changing it changes hit testing and drawing.
		return bounds;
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

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}

	/**
	 * Like the other setters, takes effect only after updateBounds; unlike scale it does not keep
	 * the centre.
	 */
	public void setSize(float size) {
		this.size = size;
	}
}
