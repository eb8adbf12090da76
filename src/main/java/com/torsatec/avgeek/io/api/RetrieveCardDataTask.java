/*
 * Loads the offer cards in the background by passing its URL and extra data unchanged to
 * RequestManager.loadCards. The base loader keeps the list for a restarted screen and turns a
 * runtime failure into null.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;

import com.torsatec.avgeek.db.entity.card.CardItem;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

import java.util.ArrayList;

public class RetrieveCardDataTask extends RetrieveDataTask<ArrayList<CardItem>> {

	public RetrieveCardDataTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context, httpErrorListener, url, additionalData);
	}

	@Override
	protected ArrayList<CardItem> retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData) {
		return RequestManager.loadCards(context, httpErrorListener, url, additionalData);
	}
}
