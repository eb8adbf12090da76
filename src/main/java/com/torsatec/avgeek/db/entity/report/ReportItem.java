/*
 * Holds one trip report as Gson decodes it from the server, with its author, images and comments
 * as nested objects. The flight fields and the body also have setters, so a report the user is
 * filling in can be built in this same type. The id, user, images, comments and count are only
 * read.
 */
package com.torsatec.avgeek.db.entity.report;

import com.torsatec.avgeek.util.AppUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportItem {

	/**
	 * Gson leaves a field alone when its key is absent, so a missing id stays 0.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("user")
	private User user;

	@SerializedName("departure")
	private String departure;

	@SerializedName("destination")
	private String destination;

	@SerializedName("airline")
	private String airline;

	@SerializedName("plane_type")
	private String planeType;

	@SerializedName("seat_number")
	private String seatNumber;

	@SerializedName("class_type")
	private String classType;

	@SerializedName("body")
	private String body;

	/**
	 * Kept as the raw server string; getPrettyCreatedAt turns it into relative text only when
	 * asked.
	 */
	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("images")
	private ArrayList<Image> images;

	@SerializedName("comments")
	private ArrayList<Comment> comments;

	/**
	 * Read from its own key rather than counted from the comments list, so the two values are
	 * independent; a missing key leaves 0.
	 */
	@SerializedName("comments_number")
	private int commentsNumber;

	public int getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public String getPlaneType() {
		return planeType;
	}

	public void setPlaneType(String planeType) {
		this.planeType = planeType;
	}

	public String getSeatNumber() {
		return seatNumber;
	}

	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The creation date relative to now, such as "3 hours ago".
	 */
	public String getPrettyCreatedAt() {
		// AppUtil returns a null date as null and an unparsable one unchanged, so this never fails
		// on a bad date.
		return AppUtil.toRelativeDate(createdAt);
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public int getCommentsNumber() {
		return commentsNumber;
	}
}
