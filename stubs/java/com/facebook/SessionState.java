/*
 * Stand-in for the Facebook SDK 3.x session states that the stand-in session reaches.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED
}
