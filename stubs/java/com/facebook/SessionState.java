/*
 * Stand-in for the Facebook Android SDK 3 (sign-in and social service, not to be had here).
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
