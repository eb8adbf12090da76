/*
 * Gathers helpers: comma lists of feed ids read from Preferences, conversion of the server's UTC
 * timestamps into local or relative text, and hiding the soft keyboard. Both date methods share
 * parseServerDate and fall back to the raw input when parsing fails. Callers therefore always get
 * a string back, or null when they passed null.
 */
package com.torsatec.avgeek.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtil {

	private static final String LOG_TAG = AppUtil.class.getSimpleName();
	/**
	 * The Z is a quoted literal, so the pattern itself carries no zone; the text is read as UTC
	 * only because parseServerDate sets that zone.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String COMMA = ",";

	/**
	 * Ids of the subscribed feeds, comma separated, such as "1,3"; empty when none is chosen.
	 */
	public static String getSelectedFeedIdList(Context context) {
		return joinIds(Preferences.getInstance(context).getSelectedFeeds(), false);
	}

	/**
	 * Ids of the subscribed feeds whose notifications are on, comma separated.
	 */
	public static String getSelectedNotifIdList(Context context) {
		return joinIds(Preferences.getInstance(context).getSelectedFeeds(), true);
	}

	/**
	 * A server date such as "2026-12-15T10:30:00Z" as a local date and time.
	 */
	public static String toCalendarDate(String serverDate) {
		Date date = parseServerDate(serverDate);
		return date == null ? serverDate
				: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
	}

	/**
	 * A server date relative to now, such as "2 days ago".
	 */
	public static String toRelativeDate(String serverDate) {
		Date date = parseServerDate(serverDate);
		return date == null ? serverDate
				: DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token, and flag 0 hides the keyboard without
		// conditions.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static String joinIds(ArrayList<SettingFeedItem> feeds, boolean notifOnly) {
		StringBuilder ids = new StringBuilder();
		// Example: feeds 1 with notifications on and 3 with them off give "1,3" without the filter
		// and "1" with it. A comma goes only before the second and later ids.
		for (SettingFeedItem feed : feeds) {
			if (!notifOnly || feed.isNotifOn()) {
				if (ids.length() > 0) {
					ids.append(COMMA);
				}
				ids.append(feed.getId());
			}
		}
		return ids.toString();
	}

	private static Date parseServerDate(String serverDate) {
		if (serverDate == null) {
			return null;
		}
		// A new formatter is made on each call because one SimpleDateFormat instance must not be
		// shared across threads. Locale.US keeps parsing independent of the device's locale.
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(serverDate);
		} catch (ParseException e) {
			Log.d(LOG_TAG, e.getMessage());
			return null;
		}
	}
}
