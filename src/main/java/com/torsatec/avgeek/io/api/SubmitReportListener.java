/*
 * Callback that SubmitReportTask calls once the server returns a report id.
 */
package com.torsatec.avgeek.io.api;

public interface SubmitReportListener {
	public void onReportSubmitted();
}
