/*
 * Holds one offer card as Gson decodes it from the server's JSON, each field filled from the key
 * in its annotation; with getters only, a card stays as it was received.
 */
package com.torsatec.avgeek.db.entity.card;

import com.google.gson.annotations.SerializedName;

public class CardItem {

	@SerializedName("title")
	private String title;

	@SerializedName("description")
	private String description;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("link")
	private String link;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}
}
