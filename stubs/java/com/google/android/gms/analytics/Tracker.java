/*
 * Stand-in for the Google Analytics tracker: logs each hit with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String LOG_TAG = "GAv4";

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(LOG_TAG, mTrackingId + " screen=" + mScreenName + " " + hit);
	}
}
