/*
 * Stand-in for Google Analytics v2's EasyTracker. setContext reads the app's
 * ga_reportUncaughtExceptions bool resource by name, as the SDK reads its settings, and when it is
 * true puts an ExceptionReporter in front of the default uncaught-exception handler.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
		int id = context.getResources().getIdentifier("ga_reportUncaughtExceptions", "bool", context.getPackageName());
		if (id != 0 && context.getResources().getBoolean(id)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new ExceptionReporter(Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	public void activityStart(Activity activity) {
		Log.i("GAV2", "activity started: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("GAV2", "activity stopped: " + activity.getClass().getSimpleName());
	}
}
