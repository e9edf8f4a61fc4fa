// Stand-in for the mColorPicker library (afzkl.development.mColorPicker): a colour field where a
// touch picks the colour. Hue runs left to right; top to bottom goes white, full colour, black.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	/** Receives the chosen colour. */
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int FIELD_W = 90, FIELD_H = 60;

	private int color;
	private float markX, markY;
	private final Bitmap field;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context, int initialColor) {
		super(context);
		color = initialColor;
		// The marker starts where the initial colour lies in the field (as fractions).
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		markX = hsv[0] / 360f;
		markY = hsv[1] < 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;

		// A small field, scaled up when drawn, is plenty for a picker.
		int[] pixels = new int[FIELD_W * FIELD_H];
		for (int y = 0; y < FIELD_H; y++) {
			for (int x = 0; x < FIELD_W; x++) {
				pixels[y * FIELD_W + x] = colorAt((float) x / FIELD_W, (float) y / FIELD_H);
			}
		}
		field = Bitmap.createBitmap(pixels, FIELD_W, FIELD_H, Bitmap.Config.ARGB_8888);
	}

	public int getColor() {
		return color;
	}

	/** Colour at fraction x (hue) and y (white at 0, full colour at 0.5, black at 1). */
	private static int colorAt(float x, float y) {
		float saturation = y < 0.5f ? y * 2f : 1f;
		float value = y < 0.5f ? 1f : (1f - y) * 2f;
		return Color.HSVToColor(new float[] { x * 360f, saturation, value });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * 2 / 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setFilterBitmap(true);
		canvas.drawBitmap(field, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		float radius = 12 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(markX * getWidth(), markY * getHeight(), radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(markX * getWidth(), markY * getHeight(), radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		markX = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		markY = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		color = colorAt(markX, markY);
		invalidate();
		return true;
	}
}
