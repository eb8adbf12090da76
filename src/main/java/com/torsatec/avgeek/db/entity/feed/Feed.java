package com.torsatec.avgeek.db.entity.feed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of feed items; "next" is the full URL of the following page, or null on the last one.
 */
public class Feed {

	@SerializedName("next")
	private String next;

	@SerializedName("results")
	private ArrayList<FeedItem> results;

	public String getNext() {
		return next;
	}

	public ArrayList<FeedItem> getResults() {
		return results;
	}
}
