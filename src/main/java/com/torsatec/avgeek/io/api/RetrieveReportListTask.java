/*
 * Loads one page of trip reports through RequestManager.loadReportList. The Report it returns
 * holds the next page's URL; the base loader keeps the page for a restarted screen and gives null
 * on a runtime failure.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;

import com.torsatec.avgeek.db.entity.report.Report;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

public class RetrieveReportListTask extends RetrieveDataTask<Report> {

	public RetrieveReportListTask(Context context, HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		super(context, httpErrorListener, url, additionalData);
	}

	@Override
	protected Report retrieve(Context context, HttpErrorListener httpErrorListener,
			String url, String additionalData) {
		return RequestManager.loadReportList(context, httpErrorListener, url, additionalData);
	}
}
