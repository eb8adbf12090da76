/*
 * Loads one page of the news feed through RequestManager.loadFeed. The Feed it returns carries the
 * next page's URL, which a further task can load; a runtime failure reaches the caller as null.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;

import com.torsatec.avgeek.db.entity.feed.Feed;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

public class RetrieveFeedDataTask extends RetrieveDataTask<Feed> {

	public RetrieveFeedDataTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context, httpErrorListener, url, additionalData);
	}

	@Override
	protected Feed retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData) {
		return RequestManager.loadFeed(context, httpErrorListener, url, additionalData);
	}
}
