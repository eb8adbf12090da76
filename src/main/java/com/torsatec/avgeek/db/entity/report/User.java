/*
 * Holds the author data that Gson decodes for a report or a comment: the server's user name, the
 * first and last names, and the address of a small avatar image. Every field is read-only.
 */
package com.torsatec.avgeek.db.entity.report;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a report or a comment.
 */
public class User {

	@SerializedName("username")
	private String username;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("avatar_thumb_url")
	private String avatarThumbUrl;

	public String getUsername() {
		return username;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAvatarThumbUrl() {
		return avatarThumbUrl;
	}
}
