/*
 * Stand-in for the Flurry analytics SDK, whose service can't be had here. It keeps only the
 * members the app calls and writes what it is given to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {}

	// The stand-in always logs, so these settings change nothing.
	public static void setLogEnabled(boolean enabled) {}

	public static void setLogLevel(int level) {}

	public static void onStartSession(Context context, String apiKey) {
		log("session started: " + context.getClass().getSimpleName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("session ended: " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		log("page view");
	}

	public static void logEvent(String eventId) {
		log("event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	private static void log(String message) {
		Log.i(TAG, message);
	}
}
