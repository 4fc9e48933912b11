/*
 * Stand-in for Google Analytics v2: the uncaught-exception reporter. It logs the description that
 * its ExceptionParser gives, then hands the exception on to the handler it was put in front of.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler originalHandler;
	private ExceptionParser exceptionParser = new ExceptionParser() {
		@Override
		public String getDescription(String threadName, Throwable throwable) {
			return throwable.getClass().getSimpleName() + " (@" + threadName + ")";
		}
	};

	public ExceptionReporter(Thread.UncaughtExceptionHandler originalHandler) {
		this.originalHandler = originalHandler;
	}

	public void setExceptionParser(ExceptionParser exceptionParser) {
		this.exceptionParser = exceptionParser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("GAV2", "exception: " + exceptionParser.getDescription(thread.getName(), throwable));
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, throwable);
		}
	}
}
