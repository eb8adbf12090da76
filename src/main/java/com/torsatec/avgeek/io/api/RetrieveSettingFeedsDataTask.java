/*
 * Loads the feeds a user may subscribe to through RequestManager.loadSettings, passing the URL and
 * extra data on unchanged. The base loader caches the list for a restarted screen and returns null
 * when a runtime exception ends the request.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;

import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

import java.util.ArrayList;

public class RetrieveSettingFeedsDataTask extends RetrieveDataTask<ArrayList<SettingFeedItem>> {

	public RetrieveSettingFeedsDataTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context, httpErrorListener, url, additionalData);
	}

	@Override
	protected ArrayList<SettingFeedItem> retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData) {
		return RequestManager.loadSettings(context, httpErrorListener, url, additionalData);
	}
}
