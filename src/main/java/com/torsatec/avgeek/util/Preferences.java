package com.torsatec.avgeek.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's stored settings and drafts, in one SharedPreferences file. Getters of strings return
 * null for a value never stored.
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "avgeek_preferences";
	private static final String DEVICE_ID = "device_id";
	private static final String FB_USER_TOKEN = "fb_user_token";
	private static final String FB_USER_FULL_NAME = "fb_user_full_name";
	private static final String FB_USER_NAME = "fb_user_name";
	private static final String SELECTED_FEEDS = "selected_feeds";
	private static final String PHOTO_FILE_PATH = "photo_file_path";
	private static final String REPORT_DATA = "report_data";
	private static final String REPORT_DATA_PHOTOS = "report_data_photos";
	private static final String SEVENTH_DAY = "seventh_day";
	private static final String TENTH_LAUNCH = "tenth_launch";

	private SharedPreferences mSharedPreferences;

	private Preferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The framework keeps one SharedPreferences per file, so every instance reads the same values.
	 */
	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}

	/**
	 * The id sent in the Device header: made once per install, then kept.
	 */
	public String getDeviceId() {
		String deviceId = mSharedPreferences.getString(DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			putString(DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	public String getFbUserToken() {
		return mSharedPreferences.getString(FB_USER_TOKEN, null);
	}

	public void setFbUserToken(String fbUserToken) {
		putString(FB_USER_TOKEN, fbUserToken);
	}

	public String getFbUserFullName() {
		return mSharedPreferences.getString(FB_USER_FULL_NAME, null);
	}

	public void setFbUserFullName(String fbUserFullName) {
		putString(FB_USER_FULL_NAME, fbUserFullName);
	}

	/**
	 * The user name that the server gave on signing in.
	 */
	public String getFbUserName() {
		return mSharedPreferences.getString(FB_USER_NAME, null);
	}

	public void setFbUserName(String fbUserName) {
		putString(FB_USER_NAME, fbUserName);
	}

	/**
	 * The feeds the user subscribed to, with their notification state; empty when none is saved.
	 */
	public ArrayList<SettingFeedItem> getSelectedFeeds() {
		ArrayList<SettingFeedItem> selectedFeeds = new Gson().fromJson(
				mSharedPreferences.getString(SELECTED_FEEDS, null),
				new TypeToken<ArrayList<SettingFeedItem>>(){}.getType());
		return selectedFeeds != null ? selectedFeeds : new ArrayList<SettingFeedItem>();
	}

	public void setSelectedFeeds(ArrayList<SettingFeedItem> selectedFeeds) {
		putString(SELECTED_FEEDS, new Gson().toJson(selectedFeeds));
	}

	public String getPhotoFilePath() {
		return mSharedPreferences.getString(PHOTO_FILE_PATH, null);
	}

	public void setPhotoFilePath(String photoFilePath) {
		putString(PHOTO_FILE_PATH, photoFilePath);
	}

	/**
	 * The first step of the report being written, as ReportItem JSON.
	 */
	public String getReportData() {
		return mSharedPreferences.getString(REPORT_DATA, null);
	}

	public void setReportData(String reportData) {
		putString(REPORT_DATA, reportData);
	}

	/**
	 * The photo grid of the report being written, as JSON of Image[].
	 */
	public String getReportDataPhotos() {
		return mSharedPreferences.getString(REPORT_DATA_PHOTOS, null);
	}

	public void setReportDataPhotos(String reportDataPhotos) {
		putString(REPORT_DATA_PHOTOS, reportDataPhotos);
	}

	/**
	 * The time, in milliseconds, at which the seven days before the rate prompt started; 0 if unset.
	 */
	public long getSeventhDay() {
		return mSharedPreferences.getLong(SEVENTH_DAY, 0);
	}

	public void setSeventhDay(long seventhDay) {
		mSharedPreferences.edit().putLong(SEVENTH_DAY, seventhDay).apply();
	}

	/**
	 * Launches counted toward the rate prompt.
	 */
	public int getTenthLaunch() {
		return mSharedPreferences.getInt(TENTH_LAUNCH, 0);
	}

	public void setTenthLaunch(int tenthLaunch) {
		mSharedPreferences.edit().putInt(TENTH_LAUNCH, tenthLaunch).apply();
	}

	private void putString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).apply();
	}
}
