/*
 * Performs the app's server calls: each method assembles headers, runs the request through
 * RestHttpClient, reads the body with HttpResponseUtil and converts the JSON text into a result.
 * Loading methods send a GET with the device id from Preferences as the Device header and map the
 * body with Gson onto entity classes. Sending methods POST or PUT a caller-supplied body and pull
 * a single value, such as an id or a username, out of the parsed JSON. Every call runs
 * synchronously on the calling thread.
 */
package com.torsatec.avgeek.io.rest;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torsatec.avgeek.db.entity.card.Card;
import com.torsatec.avgeek.db.entity.card.CardItem;
import com.torsatec.avgeek.db.entity.feed.Feed;
import com.torsatec.avgeek.db.entity.report.Comment;
import com.torsatec.avgeek.db.entity.report.Report;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.db.entity.settings.SettingFeedItem;
import com.torsatec.avgeek.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Request manager is responsible for processing request sending/pulling to/from server.
 * It attaches the device header and additional data for POST/PUT requests,
 * then parses the JSON response data and returns the result.
 */
public class RequestManager {

	private final static String LOG_TAG = RequestManager.class.getSimpleName();

	/**
	 * Maps the whole response body onto Report; the device id is the only header this GET carries.
	 */
	public static Report loadReportList(Context context,
			HttpErrorListener httpErrorListener, String url, String additionalData) {
		Bundle bundle = new Bundle();

		//extract device id from shared preferences
		String deviceId = Preferences.getInstance(context).getDeviceId();
		// Stored under HEADER_DEVICE so HttpRequestBuilder adds it as the Device header.
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executeGetRequest(context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildGetRequest());
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());
		Report reportData = new Gson().fromJson(responseStrBuilder.toString(),
				Report.class);
		return reportData;
	}

	/**
	 * Same GET flow as loadReportList, but maps the body onto a single ReportItem.
	 */
	public static ReportItem loadReport(Context context,
			HttpErrorListener httpErrorListener, String url,
			String additionalData) {
		Bundle bundle = new Bundle();

		//extract device id from shared preferences
		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executeGetRequest(context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildGetRequest());
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());
		ReportItem report = new Gson().fromJson(responseStrBuilder.toString(),
				ReportItem.class);
		return report;
	}

	/**
	 * Unwraps the results list from the Card envelope; returns null when Gson yields no object, as
	 * it does for an empty body.
	 */
	public static ArrayList<CardItem> loadCards(Context context,
			HttpErrorListener httpErrorListener, String url, String additionalData) {
		Bundle bundle = new Bundle();

		//extract device id from shared preferences
		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executeGetRequest(context,
				httpErrorListener, new HttpRequestBuilder(url, bundle).buildGetRequest());
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);

		Log.i(LOG_TAG, responseStrBuilder.toString());

		Card cardData = new Gson().fromJson(responseStrBuilder.toString(),
				Card.class);
		if (cardData != null) {
			return cardData.getResults();
		}

		return null;
	}

	/**
	 * Returns the Feed object exactly as Gson maps it, with no unwrapping.
	 */
	public static Feed loadFeed(Context context,
			HttpErrorListener httpErrorListener, String url, String additionalData) {
		Bundle bundle = new Bundle();

		//extract device id from shared preferences
		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executeGetRequest(context,
				httpErrorListener, new HttpRequestBuilder(url, bundle).buildGetRequest());
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);

		Log.i(LOG_TAG, responseStrBuilder.toString());

		Feed feedData = new Gson()
				.fromJson(responseStrBuilder.toString(), Feed.class);

		return feedData;
	}

	public static ArrayList<SettingFeedItem> loadSettings(Context context,
			HttpErrorListener httpErrorListener, String url, String additionalData) {
		Bundle bundle = new Bundle();

		//extract device id from shared preferences
		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executeGetRequest(context,
					httpErrorListener,
					new HttpRequestBuilder(url, bundle).buildGetRequest());
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);

		Log.i(LOG_TAG, responseStrBuilder.toString());
		
		// A TypeToken carries the generic element type, which ArrayList.class alone would lose to
		// erasure, so Gson builds SettingFeedItem objects rather than maps.
		Type listType = new TypeToken<ArrayList<SettingFeedItem>>(){}.getType();
		ArrayList<SettingFeedItem> settingsData = new Gson()
				.fromJson(responseStrBuilder.toString(), listType);

		// Null from Gson passes through unchanged, so callers must handle a null list.
		if (settingsData != null) {
			return settingsData;
		}

		return null;
	}

	/**
	 * Built with the one-argument constructor, so the POST carries only the JSON content type and
	 * no Device header; additionalData becomes the body and the response is only logged.
	 */
	public static void sendRegId(Context context,
			HttpErrorListener httpErrorListener, String url, String serverToken, String additionalData) {
		HttpResponse httpResponse = RestHttpClient.executePostRequest(
				context,
				httpErrorListener,
				new HttpRequestBuilder(url).buildPostRequest(),
				additionalData);
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());
	}

	/**
	 * POSTs additionalData with the Device header and maps the response onto the created Comment.
	 */
	public static Comment sendComment(Context context,
			HttpErrorListener httpErrorListener, String url, String serverToken,
			String additionalData) {
		Bundle bundle = new Bundle();

		String deviceId = Preferences.getInstance(context).getDeviceId();

		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executePostRequest(
				context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildPostRequest(),
				additionalData);
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());

		Comment postedComment = new Gson().fromJson(responseStrBuilder.toString(),
				Comment.class);

		return postedComment;
	}

	/**
	 * Posts fbToken as the request body and returns the username only on a successful status.
	 * Example: {"status":"ok","user":{"username":"pilot1"}} returns "pilot1"; a missing or
	 * different status, or a body that is not an object, returns null.
	 */
	public static String sendFbTokenOnServer(Context context,
			HttpErrorListener httpErrorListener, String url, String serverToken, 
			String fbToken) {
		Bundle bundle = new Bundle();

		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE, deviceId);

		HttpResponse httpResponse = RestHttpClient.executePostRequest(
				context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildPostRequest(),
				fbToken);
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());

		String userName = null;

		JsonElement rootElement = new JsonParser().parse(responseStrBuilder.toString());
		// Guards against bodies such as arrays or primitives, which getAsJsonObject would reject.
		JsonObject rootObject = rootElement.isJsonObject() ? rootElement.getAsJsonObject() : null;
		if (rootObject != null) {
			JsonElement resultResponseStatus = rootObject.get("status");
			if (resultResponseStatus != null && resultResponseStatus.getAsString().equals("ok")) {
				JsonObject userObject = rootObject.getAsJsonObject("user");
				userName = userObject.get("username").getAsString();
			}
			/** if not success returning null as userName value **/
		}
		return userName;
	}

	/**
	 * POSTs a new report and returns its server id as text, so {"id": 42} yields "42"; null if the
	 * body has no id.
	 */
	public static String submitReport(Context context,
			HttpErrorListener httpErrorListener, String url, String serverToken, 
			String additionalData) {
		Bundle bundle = new Bundle();

		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE,
				deviceId);

		HttpResponse httpResponse = RestHttpClient.executePostRequest(
				context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildPostRequest(),
				additionalData);
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);
		Log.i(LOG_TAG, responseStrBuilder.toString());

		String reportId = null;
		JsonElement rootElement = new JsonParser().parse(responseStrBuilder.toString());
		JsonObject rootObject = rootElement.isJsonObject() ? rootElement.getAsJsonObject() : null;

		if (rootObject != null && rootObject.has("id")) {
			reportId = rootObject.get("id").getAsString();
		}

		return reportId;
	}

	/**
	 * Same as submitReport but sends a PUT, for changing the report at url.
	 */
	public static String updateReport(Context context,
			HttpErrorListener httpErrorListener, String url, String serverToken, 
			String additionalData) {
		Bundle bundle = new Bundle();

		String deviceId = Preferences.getInstance(context).getDeviceId();
		bundle.putString(HttpRequestBuilder.BundleUtil.HEADER_DEVICE,
				deviceId);

		HttpResponse httpResponse = RestHttpClient.executePutRequest(
				context,
				httpErrorListener,
				new HttpRequestBuilder(url, bundle).buildPutRequest(),
				additionalData);
		StringBuilder responseStrBuilder = HttpResponseUtil
				.readResponse(httpResponse);

		Log.i(LOG_TAG, responseStrBuilder.toString());

		String reportId = null;
		JsonElement rootElement = new JsonParser().parse(responseStrBuilder.toString());
		JsonObject rootObject = rootElement.isJsonObject() ? rootElement.getAsJsonObject() : null;

		if (rootObject != null && rootObject.has("id")) {
			reportId = rootObject.get("id").getAsString();
		}

		return reportId;
	}

}
