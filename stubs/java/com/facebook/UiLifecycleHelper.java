/*
 * Stand-in for the Facebook Android SDK 3's UiLifecycleHelper: from its activity's creation to its
 * destruction it hands each session state change to the activity's callback, and it keeps the
 * pending share dialog call until onActivityResult brings that call's result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.HELPERS.add(this);
	}

	public void onResume() {}

	public void onPause() {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onDestroy() {
		Session.HELPERS.remove(this);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingCall != null && pendingCall.getRequestCode() == requestCode) {
			Log.i("Facebook", "share dialog finished with result " + resultCode);
			pendingCall = null;
		}
	}
}
