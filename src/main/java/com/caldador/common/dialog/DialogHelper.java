package com.caldador.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Neither dialog can be cancelled, so only a button closes it. A null listener leaves its button
 * out, and with both null nothing the user does dismisses the dialog.
 */
public class DialogHelper {
	public static void showAlert(Context context, String message, DialogInterface.OnClickListener okc, DialogInterface.OnClickListener cancelc) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false);
		
		if (okc != null) builder.setPositiveButton("OK", okc);
        if (cancelc != null) builder.setNegativeButton("Cancel", cancelc);
        
        AlertDialog alert = builder.create();
        alert.show();
		
	}
	/**
	 * Same as showAlert, but the caller supplies the button labels.
	 */
	public static void showAlertWithLabels(Context context, String message, String atIf, DialogInterface.OnClickListener atic, String atElse, DialogInterface.OnClickListener ifelsec) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false);
		if (atic != null) builder.setPositiveButton(atIf, atic);
        if (ifelsec != null) builder.setNegativeButton(atElse, ifelsec);
        AlertDialog alert = builder.create();
        alert.show();
	}
}
