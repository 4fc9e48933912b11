/*
 * Stand-in for the Facebook Android SDK 3: who sees what the app posts.
 */
package com.facebook;

public enum SessionDefaultAudience {
	NONE, ONLY_ME, FRIENDS, EVERYONE
}
