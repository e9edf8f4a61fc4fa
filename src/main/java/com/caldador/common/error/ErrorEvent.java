package com.caldador.common.error;

/**
 * Posted on the event bus when a job fails; BaseActivity.handleError shows it.
 */
public class ErrorEvent {
	private final Throwable throwable;

	public ErrorEvent(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
