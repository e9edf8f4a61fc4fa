/*
 * Builds and shows a modal alert with a message and up to two buttons, adding each button only
 * when its listener is non-null. The dialog is set not cancellable, so back or an outside tap
 * never closes it, and a call with two null listeners shows an alert with no button.
 */
package com.caldador.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
	public static void showAlert(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false);
		
		if (okListener != null) builder.setPositiveButton("OK", okListener);
        if (cancelListener != null) builder.setNegativeButton("Cancel", cancelListener);
        
        AlertDialog alert = builder.create();
        alert.show();
		
	}
	/**
	 * Same flow as showAlert, with caller-chosen button labels; a label goes unused when its
	 * listener is null.
	 */
	public static void showAlertWithLabels(Context context, String message, String positiveLabel, DialogInterface.OnClickListener positiveListener, String negativeLabel, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false);
		if (positiveListener != null) builder.setPositiveButton(positiveLabel, positiveListener);
        if (negativeListener != null) builder.setNegativeButton(negativeLabel, negativeListener);
        AlertDialog alert = builder.create();
        alert.show();
	}
}
