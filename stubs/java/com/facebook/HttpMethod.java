/*
 * Stand-in for the Facebook Android SDK 3: the Graph API request methods.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
