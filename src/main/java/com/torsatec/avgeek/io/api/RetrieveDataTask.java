package com.torsatec.avgeek.io.api;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.torsatec.avgeek.io.rest.HttpErrorListener;

/**
 * Loads one URL in the background through a RequestManager call. The result is kept, so a screen
 * that starts again gets it back without a new request; a failed load gives null.
 */
public abstract class RetrieveDataTask<D> extends AsyncTaskLoader<D> {

	private final HttpErrorListener mHttpErrorListener;
	private final String mUrl;
	private final String mAdditionalData;
	private D mData;

	public RetrieveDataTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context);
		mHttpErrorListener = httpErrorListener;
		mUrl = url;
		mAdditionalData = additionalData;
	}

	protected abstract D retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData);

	@Override
	public D loadInBackground() {
		try {
			return retrieve(getContext(), mHttpErrorListener, mUrl, mAdditionalData);
		} catch (RuntimeException rex) {
			// A failed request leaves no response to read.
			rex.printStackTrace();
			return null;
		}
	}

	@Override
	public void deliverResult(D data) {
		mData = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		} else {
			forceLoad();
		}
	}
}
