/*
 * Builds a dialog from code with a text field, a horizontally scrolling row of shape radio buttons
 * and three colour rows, all inside a vertical scroll view. The three colours live in one-element
 * arrays that are handed to colorRow and read back by the OK listener. OK copies the incoming
 * balloon, applies the chosen values and lays the copy out. Cancel and Back both report the
 * original.
 */
package com.nd.ballooncommon.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.nd.ballooncommon.BalloonObject;

import static com.caldador.common.text.TextEditorDialog.addLabel;
import static com.caldador.common.text.TextEditorDialog.colorRow;

/**
 * Edits a balloon's text, shape, fill, border and text colours. The balloon passed in is left
 * untouched: OK hands an edited copy to the listener with result 0; Cancel or Back hands the
 * original with result 1.
 */
public class BalloonEditorDialog extends AlertDialog {
	public interface OnResultListener {
		void onResult(int resultCode, BalloonObject b);
	}

	/** Labels of the shapes, indexed by BalloonObject.SHAPE_* */
	static final String[] SHAPES = { "Oval", "Rounded", "Box", "Thought" };

	public BalloonEditorDialog(Context context, final BalloonObject in, final OnResultListener listener) {
		super(context);

		// Each array is final so the anonymous listeners can capture it, yet its single element
		// can still change after construction.
		final int[] fillColor = { in.fillColor };
		final int[] borderColor = { in.borderColor };
		final int[] textColor = { in.getTextColorValue() };
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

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
		root.addView(colorRow(context, fillColor));
		addLabel(root, "Border colour");
		root.addView(colorRow(context, borderColor));
		addLabel(root, "Text colour");
		root.addView(colorRow(context, textColor));

		setTitle("Balloon");
		ScrollView scroll = new ScrollView(context);
		scroll.addView(root);
		setView(scroll);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The setters only store values and do no layout, so refresh() must run before the
				// copy reaches the listener. Without it, the copy would keep the old outline and
				// text size.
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
		// Back cancels the dialog rather than pressing a button, so it is routed to the same
		// result 1 as Cancel.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onResult(1, in);
			}
		});
	}
}
