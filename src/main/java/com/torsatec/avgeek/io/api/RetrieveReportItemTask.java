/*
 * Loads a single trip report, with its images and comments, through RequestManager.loadReport. The
 * URL and extra data are passed on unchanged, and the base loader caches the result or returns
 * null on a runtime failure.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;

import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

public class RetrieveReportItemTask extends RetrieveDataTask<ReportItem> {

	public RetrieveReportItemTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context, httpErrorListener, url, additionalData);
	}

	@Override
	protected ReportItem retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData) {
		return RequestManager.loadReport(context, httpErrorListener, url, additionalData);
	}
}
