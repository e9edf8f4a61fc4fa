// Stand-in for the mColorPicker library (afzkl.development.mColorPicker): a dialog with a colour
// field and OK / Cancel; OK reports the chosen colour to the listener.
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import afzkl.development.mColorPicker.views.ColorPickerView;

public class ColorPickerDialog extends AlertDialog {

	public ColorPickerDialog(Context context, int initialColor, final ColorPickerView.OnColorChangedListener listener) {
		super(context);
		final ColorPickerView pickerView = new ColorPickerView(context, initialColor);
		setView(pickerView);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onColorChanged(pickerView.getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
