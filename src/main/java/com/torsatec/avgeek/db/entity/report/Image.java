/*
 * Holds one report image as Gson maps it from server JSON, with an id and large, medium and
 * thumbnail URLs. SubmitReportTask also uses it for pending edits: urlMediumImage then holds a
 * local file path to send, and status says what to do with that file.
 */
package com.torsatec.avgeek.db.entity.report;

import com.google.gson.annotations.SerializedName;

public class Image {

	@SerializedName("id")
	private int id;

	@SerializedName("url")
	private String urlLargeImage;

	@SerializedName("image_medium_url")
	private String urlMediumImage;

	@SerializedName("image_thumb_url")
	private String urlSmallImage;

	/**
	 * Has no SerializedName, so Gson matches it by field name; SubmitReportTask reads 1 as upload,
	 * 3 as replace and 2 as delete, and skips any other value such as the default 0.
	 */
	private int status;

	public Image() {

	}

	public Image(int id, String urlMediumImage) {
		this.id = id;
		this.urlMediumImage = urlMediumImage;
	}

	public Image(String urlMediumImage) {
		this.urlMediumImage = urlMediumImage;
	}

	public Image(String urlMediumImage, int status) {
		this.urlMediumImage = urlMediumImage;
		this.status = status;
	}

	public Image(int id, String urlMediumImage, int status) {
		this.id = id;
		this.urlMediumImage = urlMediumImage;
		this.status = status;
	}

	public Image(int id, int status) {
		this.id = id;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrlLargeImage() {
		return urlLargeImage;
	}

	public void setUrlLargeImage(String urlLargeImage) {
		this.urlLargeImage = urlLargeImage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrlMediumImage() {
		return urlMediumImage;
	}

	public void setUrlMediumImage(String urlMediumImage) {
		this.urlMediumImage = urlMediumImage;
	}

	public String getUrlSmallImage() {
		return urlSmallImage;
	}

	public void setUrlSmallImage(String urlSmallImage) {
		this.urlSmallImage = urlSmallImage;
	}
}
