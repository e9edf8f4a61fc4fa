package com.nd.ballooncommon.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.ballooncommon.BalloonObject;

/**
 * Edits a balloon's text, shape, fill, border and text colours. The balloon passed in is left
 * untouched: OK hands an edited copy to the listener with result 0; Cancel or Back hands the
 * original with result 1.
 */
public class BalloonEditorDialog extends AlertDialog {
	public interface OnResultListener {
		void onResult(int resultCode, BalloonObject b);
	}

	static final int[] COLORS = { 0xFF000000, 0xFFFFFFFF, 0xFFCCCCCC, 0xFFFF0000, 0xFFFF8800,
			0xFFFFFF00, 0xFF00CC00, 0xFF0000FF, 0xFFFF00FF };

	/** Labels of the shapes, indexed by BalloonObject.SHAPE_* */
	static final String[] SHAPES = { "Oval", "Rounded", "Box", "Thought" };

	public BalloonEditorDialog(Context context, final BalloonObject in, final OnResultListener listener) {
		super(context);

		final int[] fillColor = { in.fillColor };
		final int[] borderColor = { in.borderColor };
		final int[] textColor = { in.getTextColorValue() };
		int pad = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		final EditText edit = new EditText(context);
		edit.setText(in.getText());
		root.addView(edit);

		final RadioGroup shapes = new RadioGroup(context);
		shapes.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < SHAPES.length; i++) {
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setText(SHAPES[i]);
			shapes.addView(button);
		}
		shapes.check(in.getShape() + 1);
		HorizontalScrollView shapeScroll = new HorizontalScrollView(context);
		shapeScroll.addView(shapes);
		root.addView(shapeScroll);

		addLabel(root, "Fill colour");
		root.addView(colorRow(fillColor));
		addLabel(root, "Border colour");
		root.addView(colorRow(borderColor));
		addLabel(root, "Text colour");
		root.addView(colorRow(textColor));

		setTitle("Balloon");
		ScrollView scroll = new ScrollView(context);
		scroll.addView(root);
		setView(scroll);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BalloonObject result = in.copy();
				result.setText(edit.getText().toString());
				result.setShape(shapes.getCheckedRadioButtonId() - 1);
				result.setFillColor(fillColor[0]);
				result.setBorderColor(borderColor[0]);
				result.setTextColor(textColor[0]);
				result.refresh();
				listener.onResult(0, result);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(1, in);
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onResult(1, in);
			}
		});
	}

	private int dp(int v) {
		return (int)(v * getContext().getResources().getDisplayMetrics().density);
	}

	private void addLabel(LinearLayout root, String label) {
		TextView view = new TextView(getContext());
		view.setText(label);
		view.setPadding(0, dp(8), 0, dp(4));
		root.addView(view);
	}

	/**
	 * A row of colour swatches; a tap stores the colour in chosen[0] and marks that swatch.
	 */
	private LinearLayout colorRow(final int[] chosen) {
		final LinearLayout row = new LinearLayout(getContext());
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackground(swatch(color, color == chosen[0]));
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chosen[0] = color;
					for (int i = 0; i < row.getChildCount(); i++) {
						row.getChildAt(i).setBackground(swatch(COLORS[i], COLORS[i] == color));
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(32), 1);
			lp.setMargins(dp(2), 0, dp(2), 0);
			row.addView(swatch, lp);
		}
		return row;
	}

	private GradientDrawable swatch(int color, boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setStroke(selected ? dp(3) : 1, selected ? 0xFF33B5E5 : 0xFF808080);
		return d;
	}
}
