package com.caldador.common.error;

import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before the first
 * CrashHandler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static Thread.UncaughtExceptionHandler previous;

	public CrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashHandler)) {
			previous = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
