/*
 * Stand-in for Google Analytics v2 (not served by any registry; its service can't be had here).
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
