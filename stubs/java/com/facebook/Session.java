/*
 * Stand-in for the Facebook Android SDK 3's session. Signing in opens the session with basic
 * permissions, and asking for more adds them; nothing leaves the device. Each change of state
 * reaches, on the main thread, the callback of each UiLifecycleHelper and the session's own one.
 * Only a test's call to cancelNextLogin makes a sign-in fail, as when the user cancels it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	private static final List<String> BASIC_PERMISSIONS = Arrays.asList("public_profile");
	static final List<UiLifecycleHelper> HELPERS = new ArrayList<UiLifecycleHelper>();
	private static Session activeSession;
	private static boolean loginCancelled;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	Session() {}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored in this stub, and the session is always opened. In the SDK, false
	 * with no cached token leaves the session unopened.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		session.callback = callback;
		setActiveSession(session);
		session.open(BASIC_PERMISSIONS);
		return session;
	}

	/** The next sign-in ends as one that the user cancelled. */
	public static void cancelNextLogin() {
		loginCancelled = true;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest.permissions);
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest.permissions);
	}

	/**
	 * In this stub the permissions are granted on the next main-looper turn with no dialog, unlike
	 * the SDK, which asks the user.
	 */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				permissions.addAll(request.permissions);
				changeState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	private void open(final List<String> requested) {
		changeState(SessionState.OPENING);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loginCancelled) {
					loginCancelled = false;
					changeState(SessionState.CLOSED_LOGIN_FAILED);
				} else {
					permissions.addAll(BASIC_PERMISSIONS);
					permissions.addAll(requested);
					changeState(SessionState.OPENED);
				}
			}
		});
	}

	private void changeState(final SessionState newState) {
		state = newState;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (UiLifecycleHelper helper : new ArrayList<UiLifecycleHelper>(HELPERS)) {
					helper.callback.call(Session.this, newState, null);
				}
				if (callback != null) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	public static class Builder {
		public Builder(Context context) {}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions = BASIC_PERMISSIONS;

		public OpenRequest(Activity activity) {}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * Both the audience and the login behaviour are ignored in this stub, unlike the SDK,
		 * which applies them to the sign-in.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
