/*
 * Builds an AlertDialog in code: an EditText holding the current text and two rows of colour
 * swatches, one for the fill and one for the outline. The chosen colours live in one-element
 * arrays that the swatch listeners write and the OK listener reads. addLabel and colorRow are
 * static, so rows can be built without a dialog instance.
 */
package com.caldador.common.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits a text object's text, text colour and outline colour. The object passed in is left
 * untouched: OK hands a new TextObject with the edited values (and the rest copied) to the
 * listener with result 0; Cancel or Back hands the original with result 1.
 */
public class TextEditorDialog extends AlertDialog {
	/**
	 * resultCode 0 comes with a new edited object, 1 with the original one.
	 */
	public interface OnResultListener {
		void onResult(int resultCode, TextObject t);
	}

	/**
	 * colorRow relies on child i of a row showing COLORS[i] when it repaints the marks.
	 */
	static final int[] COLORS = { 0xFF000000, 0xFFFFFFFF, 0xFFCCCCCC, 0xFFFF0000, 0xFFFF8800,
			0xFFFFFF00, 0xFF00CC00, 0xFF0000FF, 0xFFFF00FF };

	public TextEditorDialog(Context context, final TextObject in, final OnResultListener listener) {
		super(context);

		// One-element arrays, so the anonymous listeners can change the choice and the OK listener
		// can read it.
		final int[] textColor = { in.getTextColor() };
		final int[] borderColor = { in.getBorderColor() };
		int pad = dp(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		final EditText edit = new EditText(context);
		edit.setText(in.getText());
		root.addView(edit);
		addLabel(root, "Text colour");
		root.addView(colorRow(context, textColor));
		addLabel(root, "Outline colour");
		root.addView(colorRow(context, borderColor));

		setTitle("Text");
		setView(root);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Position, size and rotation are not copied here, so the result starts with the
				// values TextObject declares for them.
				TextObject result = new TextObject();
				result.setText(edit.getText().toString());
				result.setTextColor(textColor[0]);
				result.setBorderColor(borderColor[0]);
				result.setStrokeWidth(in.getStrokeWidth());
				result.setTypeface(in.getTypeface());
				result.setFontName(in.getFontName());
				result.setAlignment(in.getAlignment());
				result.setTextStyle(in.getTextStyle());
				// The setters only store values; without this the paints and bounds keep what the
				// constructor measured.
				result.updateBounds();
				listener.onResult(0, result);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(1, in);
			}
		});
		// Back fires onCancel, not the negative button, so both paths report 1 with the untouched
		// object.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onResult(1, in);
			}
		});
	}

	static int dp(Context context, int v) {
		// Truncates: at density 2.75, 16 dp gives 44 px.
		return (int)(v * context.getResources().getDisplayMetrics().density);
	}

	/** Adds a caption above the next row; the balloon editor uses it too. */
	public static void addLabel(LinearLayout root, String label) {
		TextView view = new TextView(root.getContext());
		view.setText(label);
		view.setPadding(0, dp(root.getContext(), 8), 0, dp(root.getContext(), 4));
		root.addView(view);
	}

	/**
	 * A row of colour swatches; a tap stores the colour in chosen[0] and marks that swatch.
	 */
	public static LinearLayout colorRow(final Context context, final int[] chosen) {
		final LinearLayout row = new LinearLayout(context);
		for (final int color : COLORS) {
			View swatch = new View(context);
			// Only the swatch whose colour equals chosen[0] starts marked; a colour not in COLORS
			// leaves none marked.
			swatch.setBackground(swatch(context, color, color == chosen[0]));
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chosen[0] = color;
					// Repaints every swatch so only the tapped one carries the thick blue stroke.
					for (int i = 0; i < row.getChildCount(); i++) {
						row.getChildAt(i).setBackground(swatch(context, COLORS[i], COLORS[i] == color));
					}
				}
			});
			// Zero width with weight 1 shares the row equally among the nine swatches, each 32 dp
			// tall.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(context, 32), 1);
			lp.setMargins(dp(context, 2), 0, dp(context, 2), 0);
			row.addView(swatch, lp);
		}
		return row;
	}

	private static GradientDrawable swatch(Context context, int color, boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// Selected: a 3 dp blue stroke; otherwise a 1 px grey one.
		d.setStroke(selected ? dp(context, 3) : 1, selected ? 0xFF33B5E5 : 0xFF808080);
		return d;
	}
}
