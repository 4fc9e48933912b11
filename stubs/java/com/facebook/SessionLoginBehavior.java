/*
 * Stand-in for the Facebook Android SDK 3: how the sign-in is offered.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
