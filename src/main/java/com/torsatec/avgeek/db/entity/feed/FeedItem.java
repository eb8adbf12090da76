/*
 * Holds one news feed entry as Gson decodes it from the server's JSON. Every getter returns its
 * field as received except the publication date, which goes through AppUtil for display.
 */
package com.torsatec.avgeek.db.entity.feed;

import com.torsatec.avgeek.util.AppUtil;
import com.google.gson.annotations.SerializedName;

public class FeedItem {

	@SerializedName("title")
	private String title;

	@SerializedName("blog_name")
	private String blogName;

	@SerializedName("publication_date")
	private String publicationDate;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("link")
	private String link;

	public String getTitle() {
		return title;
	}

	public String getBlogName() {
		return blogName;
	}

	/**
	 * The publication date relative to now, such as "2 days ago".
	 */
	public String getPrettyPublicationDate() {
		// A null date comes back as null, and a date that fails to parse comes back as the raw
		// server string.
		return AppUtil.toRelativeDate(publicationDate);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
