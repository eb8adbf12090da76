/*
 * Stand-in for the Facebook SDK 3.x app events logger: logs the activation instead of sending it.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private static final String LOG_TAG = AppEventsLogger.class.getSimpleName();

	public static void activateApp(Context context, String applicationId) {
		Log.i(LOG_TAG, "activateApp " + applicationId + " " + context.getPackageName());
	}
}
