package com.torsatec.avgeek.db.entity.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of trip reports, newest first; "next" is the full URL of the following page, or null.
 */
public class Report {

	@SerializedName("next")
	private String next;

	@SerializedName("results")
	private ArrayList<ReportItem> results;

	public String getNext() {
		return next;
	}

	public ArrayList<ReportItem> getResults() {
		return results;
	}
}
