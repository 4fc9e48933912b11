/*
 * Stand-in for Google Analytics v2: a tracker that writes each hit to the Android log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("GAV2", "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		sendEvent(category, action, label, value);
	}

	public void sendView(String appScreen) {
		Log.i("GAV2", "view " + appScreen);
	}
}
