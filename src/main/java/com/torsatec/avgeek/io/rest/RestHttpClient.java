/*
 * Runs a prepared request on a new DefaultHttpClient and returns the response, or null when
 * execution throws an IOException. On failure it reports through HttpErrorListener, choosing "No
 * Internet" or "Server error" as the description by checking the device's connectivity after the
 * error.
 */
package com.torsatec.avgeek.io.rest;

import android.content.Context;

import com.torsatec.avgeek.util.NetworkUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Wrapper class for Http Client. Provides access to methods for (GET, POST, PUT) 
 * requests executing.
 */
public class RestHttpClient {

	/**
	 * A non-null attachingValue becomes the request body as a StringEntity; null sends the POST
	 * without a body. responseListener is called without a null check, so it must be set whenever
	 * a failure can occur.
	 */
	public static HttpResponse executePostRequest(Context context,
			HttpErrorListener responseListener, HttpPost postRequest,
			String attachingValue) {
		HttpResponse httpResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (attachingValue != null) {
				StringEntity stringEntity = new StringEntity(attachingValue);
				postRequest.setEntity(stringEntity);
			}

			httpResponse = httpClient.execute(postRequest);
		} catch (IOException e) {
			e.printStackTrace();
			// Connectivity is checked only after the failure, so a dropped connection is told
			// apart from a server-side problem; e.getMessage() goes in as the reason.
			if (!NetworkUtil.getInstance(context).isNetworkConnected()) {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"No Internet");
			} else {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"Server error");
			}
		}
		return httpResponse;
	}

	/**
	 * Same body and error handling as executePostRequest, for PUT.
	 */
	public static HttpResponse executePutRequest(Context context,
			HttpErrorListener responseListener, HttpPut putRequest,
			String attachingValue) {
		HttpResponse httpResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			if (attachingValue != null) {
				StringEntity stringEntity = new StringEntity(attachingValue);
				putRequest.setEntity(stringEntity);
			}

			httpResponse = httpClient.execute(putRequest);
		} catch (IOException e) {
			e.printStackTrace();
			if (!NetworkUtil.getInstance(context).isNetworkConnected()) {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"No Internet");
			} else {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"Server error");
			}
		}
		return httpResponse;
	}

	/**
	 * No body is attached; callers get null on failure and must check it before reading the
	 * response.
	 */
	public static HttpResponse executeGetRequest(Context context,
			HttpErrorListener responseListener, HttpGet getRequest) {
		HttpResponse httpResponse = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(getRequest);
		} catch (IOException e) {
			e.printStackTrace();

			if (!NetworkUtil.getInstance(context).isNetworkConnected()) {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"No Internet");
			} else {
				responseListener.onHttpErrorReceived(e.getMessage(),
						"Server error");
			}
		}
		return httpResponse;
	}
}
