/*
 * One report comment as Gson decodes it; the author arrives as a nested User and the creation time
 * stays the server's raw string.
 */
package com.torsatec.avgeek.db.entity.report;

import com.google.gson.annotations.SerializedName;

public class Comment {

	@SerializedName("text")
	private String text;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("user")
	private User user;

	public String getText() {
		return text;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}
}
