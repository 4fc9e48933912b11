/*
 * Stand-in for the Facebook Android SDK 3: a Graph API request. The only request it serves is a
 * POST to me/feed on an open session holding publish_actions, which it keeps as a post on the
 * signed-in user's feed. A post that repeats the feed's latest one is refused, as the service
 * refuses duplicates; any other request is refused too.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private static final List<String> FEED = new ArrayList<String>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Response executeAndWait() {
		if (!"me/feed".equals(graphPath) || httpMethod != HttpMethod.POST) {
			return new Response(new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
		}
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
			return new Response(new FacebookRequestError("(#200) The user hasn't authorized the application to perform this action"));
		}
		String post = "link=" + parameters.getString("link") + " picture=" + parameters.getString("picture");
		synchronized (FEED) {
			if (!FEED.isEmpty() && FEED.get(FEED.size() - 1).equals(post)) {
				return new Response(new FacebookRequestError("(#506) Duplicate status message"));
			}
			FEED.add(post);
		}
		Log.i("Facebook", "posted to me/feed: " + post);
		return new Response(null);
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
