/*
 * Shared base for this app's full-screen activities. On creation it registers with the default
 * EventBus, installs a CrashHandler as the process-wide uncaught exception handler, drops the
 * title bar and goes fullscreen. It also builds a Handler whose callback closes any showing
 * progress dialog before passing the message to the abstract handleUiMessage; postMessage feeds
 * that handler and showProgress sets the dialog it closes. Each resume re-registers with EventBus
 * if needed and refreshes the layout flag and screen size in AppConfig, and each pause
 * unregisters. handleError turns an ErrorEvent into an alert whose button finishes the activity.
 */
package com.nd.photoframes.activity;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.nd.photoframes.R;
import com.caldador.common.util.AppUtils;
import com.caldador.common.dialog.DialogHelper;
import com.caldador.common.error.CrashHandler;
import com.caldador.common.error.ErrorEvent;

/**
 * Base for full-screen activities. Posted messages reach subclasses through handleUiMessage after
 * any open progress dialog is dismissed.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * -1 marks that no position is chosen; FrameAdapter uses the same -1 literal for its
	 * unselected state.
	 */
	public static final int NO_POSITION = -1;
	/**
	 * Only the latest dialog is held, so a second showProgress replaces the reference to the
	 * first.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Null until onCreate runs, so postMessage must not be called before then.
	 */
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume always follows onCreate, so it registers only when absent to avoid a second
		// registration; onPause unregisters.
		EventBus.getDefault().register(this);
		// The default handler is static for the whole process, so each created activity installs a
		// fresh CrashHandler for every thread.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		AppConfig.useTabletLayout = AppUtils.isLargeScreen(this)
				|| AppUtils.isHighResPhone(this);
		Log.d("BaseActivity",
				"OnCreate: --- Test Screen Res: "
						+ getResources().getString(R.string.test_screen_res));
		// This must come before any setContentView, so subclasses set their layout after calling
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Built on the thread running onCreate, the main thread, so the callback and
		// handleUiMessage run on the UI thread whichever thread posts.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Dismiss failures are swallowed so that handleUiMessage still receives the
				// message.
				try {
					if (progressDialog != null && progressDialog.isShowing()
							&& !isFinishing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				handleUiMessage(msg);
				// Returning true tells the Handler the message is consumed.
				return true;
			}
		});
	}

	protected void onPrepare() {
	}

	protected void onRelease() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register only if not registered already
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		Log.d("BaseActivity",
				"OnResume: --- Test Screen Res: "
						+ getResources().getString(R.string.test_screen_res));
		AppConfig.useTabletLayout = AppUtils.isLargeScreen(this)
				|| AppUtils.isHighResPhone(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dp.getMetrics(dm);
		// These values are overwritten on every resume, so they follow the display as of the
		// latest resume.
		AppConfig.screenWidth = dm.widthPixels;
		AppConfig.screenHeight = dm.heightPixels;

	}

	/**
	 * Receives every message sent through postMessage, after the progress dialog step.
	 */
	public abstract void handleUiMessage(Message msg);

	public void showProgress(String title, String message) {
		// ProgressDialog.show creates and shows the dialog at once; the next handled message
		// closes it.
		progressDialog = ProgressDialog.show(this, title, message);
	}

	/**
	 * Returns false only when data is not an ErrorEvent; any ErrorEvent returns true, though a
	 * Throwable that is neither an Exception nor an OutOfMemoryError shows no dialog.
	 */
	protected boolean handleError(Object data) {
		if (!(data instanceof ErrorEvent)) {
			return false;
		}

		Throwable error = ((ErrorEvent) data).getThrowable();
		if (error instanceof Exception) {
			error.printStackTrace();
			DialogHelper.showAlert(this, "Oops! Some thing wrong happened: \n"
					+ error.getLocalizedMessage(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, null);
		} else if (error instanceof OutOfMemoryError) {
            showOutOfMemoryDialog();
		}

		return true;
	}

    /**
     * Uses the same alert pattern as for exceptions: the button finishes the activity.
     */
    private void showOutOfMemoryDialog(){
        DialogHelper.showAlert(this,
                "It seems that the device is running out of memory.\n"
                        + "Please restart the app and don't add many photos.",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

	public void postMessage(int msgId, Object data) {
		// obtainMessage takes a pooled Message; msgId arrives as msg.what and data as msg.obj.
		Message msg = handler.obtainMessage(msgId, data);
		handler.sendMessage(msg);
	}
}
