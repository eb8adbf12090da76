/*
 * Sends Google Analytics hits: a screen view sets the screen name on a tracker and sends it. Each
 * click helper sends an event whose category names what was clicked, with the action "Click".
 * Every call gets a tracker from the tracking id resource, and the screen name is set only on the
 * tracker that sends that screen view.
 */
package com.torsatec.avgeek.util;

import android.content.Context;

import com.torsatec.avgeek.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views and clicks to Google Analytics.
 */
public class GaTrackerHelper {

	private static final String CLICK = "Click";

	public static void trackOpenScreen(Context context, String screenName) {
		Tracker tracker = getTracker(context);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void trackClickedCard(Context context) {
		trackClick(context, "Card");
	}

	public static void trackClickedFeedItem(Context context) {
		trackClick(context, "Feed Item");
	}

	public static void trackClickedReport(Context context) {
		trackClick(context, "Report");
	}

	private static void trackClick(Context context, String category) {
		getTracker(context).send(new HitBuilders.EventBuilder()
				.setCategory(category).setAction(CLICK).build());
	}

	private static Tracker getTracker(Context context) {
		return GoogleAnalytics.getInstance(context)
				.newTracker(context.getString(R.string.ga_tracking_id));
	}
}
