/*
 * Creates Apache HttpClient GET, POST and PUT requests for one URL, adding headers from an
 * optional Bundle whose keys are the BundleUtil constants. POST and PUT always declare a JSON
 * content type; a token value adds an Authorization header and a device value adds a Device
 * header.
 */
package com.torsatec.avgeek.io.rest;

import android.os.Bundle;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

/**
 * Builder class to build requests by passing url and provide access to methods, 
 * responsible for building of HTTP requests.
 */
public class HttpRequestBuilder {

	private final static String LOG_TAG = HttpRequestBuilder.class.getSimpleName();

	private String mRequestUrl;
	/**
	 * Null when the one-argument constructor is used; each build method checks for that before
	 * reading keys.
	 */
	private Bundle mBundleData;

	public HttpRequestBuilder(String requestUrl, Bundle bundleData) {
		mRequestUrl = requestUrl;
		mBundleData = bundleData;
	}

	public HttpRequestBuilder(String requestUrl) {
		mRequestUrl = requestUrl;
	}

	public HttpPost buildPostRequest() {
		HttpPost postRequest = new HttpPost(mRequestUrl);
		if (mBundleData != null
				&& mBundleData.get(BundleUtil.TOKEN) != null) {
			postRequest.addHeader("Content-Type", "application/json");
			// A token value "abc" yields the header Authorization: Token abc; the value is
			// converted with toString, so any stored object type works.
			postRequest.addHeader("Authorization", "Token "
					+ mBundleData.get(BundleUtil.TOKEN).toString());
		} else {
			postRequest.addHeader("Content-Type", "application/json");
		}

		if (mBundleData != null
				&& mBundleData.get(BundleUtil.HEADER_DEVICE) != null) {
			postRequest.addHeader("Device", mBundleData
					.get(BundleUtil.HEADER_DEVICE).toString());
		}

		return postRequest;
	}

	public HttpPut buildPutRequest() {
		HttpPut putRequest = new HttpPut(mRequestUrl);
		if (mBundleData != null
				&& mBundleData.get(BundleUtil.TOKEN) != null) {
			putRequest.addHeader("Content-Type", "application/json");
			putRequest.addHeader("Authorization", "Token "
					+ mBundleData.get(BundleUtil.TOKEN).toString());
		} else {
			putRequest.addHeader("Content-Type", "application/json");
		}

		if (mBundleData != null
				&& mBundleData.get(BundleUtil.HEADER_DEVICE) != null) {
			putRequest.addHeader("Device", mBundleData
					.get(BundleUtil.HEADER_DEVICE).toString());
		}

		return putRequest;
	}

	/**
	 * Unlike POST and PUT, a GET gets a Content-Type header only when a token is present; without
	 * a bundle it carries no custom headers at all.
	 */
	public HttpGet buildGetRequest() {
		HttpGet getRequest = new HttpGet(mRequestUrl);
		if (mBundleData != null
				&& mBundleData.get(BundleUtil.TOKEN) != null) {
			getRequest.addHeader("Content-Type", "application/json");
			getRequest.addHeader("Authorization", "Token "
					+ mBundleData.get(BundleUtil.TOKEN).toString());
		}

		if (mBundleData != null
				&& mBundleData.get(BundleUtil.HEADER_DEVICE) != null) {
			getRequest.addHeader("Device", mBundleData
					.get(BundleUtil.HEADER_DEVICE).toString());
		}
		return getRequest;
	}

	/**
	 * Bundle keys read by the build methods; callers must store values under these names for the
	 * matching headers to appear.
	 */
	public class BundleUtil {
		public final static String TOKEN = "token";
		public final static String HEADER_DEVICE = "header_device";
	}
}
