/*
 * Sends a trip report to the server in the background, then uploads, replaces or deletes its
 * images while a progress dialog blocks the screen. onPreExecute opens the dialog; doInBackground
 * picks a path by mTaskOption, either creating a report and posting every image, or updating
 * report mReportId and acting on each image by its status. It then closes the dialog and calls
 * SubmitReportListener when a report id came back, or HttpErrorListener otherwise. Each image
 * request uses its own HttpClient and carries the device id in a Device header.
 */
package com.torsatec.avgeek.io.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.HttpResponseUtil;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.util.NetworkUtil;
import com.torsatec.avgeek.util.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubmitReportTask extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = SubmitReportTask.class.getSimpleName();

	private Context mContext;
	/**
	 * Must be non-null whenever the server returns a report id, because both paths iterate it.
	 */
	private ArrayList<Image> mImageArrayList;
	private String mDeparture;
	private String mDestination;
	private String mClass;
	private String mPlaneType;
	private String mBody;
	private String mAirline;
	private String mSeat;
	private HttpErrorListener httpErrorListener;
	private SubmitReportListener mSubmitReportListener;
	/**
	 * Holds a TaskOption value; any other value sends nothing and ends in the Server error
	 * callback.
	 */
	private int mTaskOption;
	/**
	 * Only the edit path reads this, to build the report URL.
	 */
	private int mReportId;

	/**
	 * Created in onPreExecute and cancelled by doInBackground on the normal path and in both catch
	 * blocks.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * IMAGES_URL_SUFFIX follows the report id in upload URLs, IMAGE names the multipart file part,
	 * and SLASH closes the delete URL.
	 */
	public static final String IMAGES_URL_SUFFIX = "/images/";
	public static final String IMAGE = "image";
	public static final String SLASH = "/";

	/**
	 * The seven report fields arrive in the order departure, body, class, destination, plane type,
	 * airline, seat; as all are Strings, the compiler cannot catch a swapped pair.
	 */
	public SubmitReportTask(Context context, String departure,
			String body, String class_type, String destination,
			String plane_type, String airline_code, String seat_number,
			ArrayList<Image> arrayList,
			HttpErrorListener httpErrorListener,
			SubmitReportListener submitReportListener, int taskOption,
			int reportId) {
		this.mContext = context;
		this.mDeparture = departure;
		this.mBody = body;
		this.mClass = class_type;
		this.mDestination = destination;
		this.mPlaneType = plane_type;
		this.mAirline = airline_code;
		this.mSeat = seat_number;
		this.mImageArrayList = arrayList;
		this.httpErrorListener = httpErrorListener;
		this.mSubmitReportListener = submitReportListener;
		this.mTaskOption = taskOption;
		this.mReportId = reportId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Runs on the UI thread before doInBackground starts, so the dialog exists before the
		// worker cancels it.
		showProgressDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			String additionalData;
			String reportId = null;

			if (mTaskOption == TaskOption.ADD_REPORT) {
				// Every value is JSON-escaped, so a body of Great "A380" is sent as Great
				// \"A380\"; a null field becomes the text null.
				additionalData = "{\"departure\": \""
						+ StringEscapeUtils.escapeJson(mDeparture)
						+ "\",\"body\": \""
						+ StringEscapeUtils.escapeJson(mBody)
						+ "\",\"class_type\": \""
						+ StringEscapeUtils.escapeJson(mClass)
						+ "\",\"destination\": \""
						+ StringEscapeUtils.escapeJson(mDestination)
						+ "\",\"plane_type\": \""
						+ StringEscapeUtils.escapeJson(mPlaneType)
						+ "\",\"airline\": \""
						+ StringEscapeUtils.escapeJson(mAirline)
						+ "\",\"seat_number\": \""
						+ StringEscapeUtils.escapeJson(mSeat) + "\"}";

				Log.d(LOG_TAG, additionalData);

				// A non-null result is the new report's id, and images are posted only in that
				// case.
				reportId = RequestManager.submitReport(mContext,
						httpErrorListener,
						"http://tripreports.example/api/trip-reports/", null,
						additionalData);

				if (reportId != null) {
					Log.d(LOG_TAG, reportId);

					for (Image image : mImageArrayList) {
						// A fresh client per image, shut down once its response is read.
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost postRequest = new HttpPost(
								"http://tripreports.example/api/trip-reports/"
										+ reportId + IMAGES_URL_SUFFIX);
						postRequest.addHeader(
								"Device",
								Preferences.getInstance(mContext)
										.getDeviceId());

						// urlMediumImage must be a local file path here, not a web URL.
						FileBody fileBody = new FileBody(new File(
								image.getUrlMediumImage()));

						MultipartEntityBuilder builder = MultipartEntityBuilder
								.create();

						builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
						builder.addPart(IMAGE, fileBody);
						HttpEntity entity = builder.build();

						postRequest.setEntity(entity);

						HttpResponse httpResponse = httpClient
								.execute(postRequest);

						StringBuilder responseStrBuilder = HttpResponseUtil
								.readResponse(httpResponse);
						// The response is read before shutdown, since shutting the connection
						// manager down releases the connection the entity is read from.
						httpClient.getConnectionManager().shutdown();

						Log.i(LOG_TAG, responseStrBuilder.toString());
					}
				}
			} else if (mTaskOption == TaskOption.EDIT_REPORT) {
				additionalData = "{\"departure\": \""
						+ StringEscapeUtils.escapeJson(mDeparture)
						+ "\",\"body\": \""
						+ StringEscapeUtils.escapeJson(mBody)
						+ "\",\"class_type\": \""
						+ StringEscapeUtils.escapeJson(mClass)
						+ "\",\"destination\": \""
						+ StringEscapeUtils.escapeJson(mDestination)
						+ "\",\"plane_type\": \""
						+ StringEscapeUtils.escapeJson(mPlaneType)
						+ "\",\"airline\": \""
						+ StringEscapeUtils.escapeJson(mAirline)
						+ "\",\"seat_number\": \""
						+ StringEscapeUtils.escapeJson(mSeat) + "\"}";

				Log.d(LOG_TAG, additionalData);

				// Updates the report at e.g. .../trip-reports/42, with no trailing slash; the id
				// it returns is the target of the image requests below.
				reportId = RequestManager.updateReport(mContext,
						httpErrorListener,
						"http://tripreports.example/api/trip-reports/"
								+ mReportId, null, additionalData);

				for (Image image : mImageArrayList) {
					// the update failed: no image is sent or deleted
					if (reportId == null) {
						break;
					}
					// status 1: upload a new image
					if (image.getStatus() == 1) {
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost postRequest = new HttpPost(
								"http://tripreports.example/api/trip-reports/"
										+ reportId + IMAGES_URL_SUFFIX);
						postRequest.addHeader(
								"Device",
								Preferences.getInstance(mContext)
										.getDeviceId());

						FileBody fileBody = new FileBody(new File(
								image.getUrlMediumImage()));

						MultipartEntityBuilder builder = MultipartEntityBuilder
								.create();

						builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
						builder.addPart(IMAGE, fileBody);
						HttpEntity entity = builder.build();

						postRequest.setEntity(entity);

						HttpResponse httpResponse = httpClient
								.execute(postRequest);

						StringBuilder responseStrBuilder = HttpResponseUtil
								.readResponse(httpResponse);
						httpClient.getConnectionManager().shutdown();

						Log.i(LOG_TAG, responseStrBuilder.toString());
					// status 3: replace an image
					} else if (image.getStatus() == 3) {
						HttpClient httpClient = new DefaultHttpClient();
						// A replacement is a PUT of the new file to the same images URL an upload
						// posts to.
						HttpPut putRequest = new HttpPut(
								"http://tripreports.example/api/trip-reports/"
										+ reportId + IMAGES_URL_SUFFIX);
						putRequest.addHeader(
								"Device",
								Preferences.getInstance(mContext)
										.getDeviceId());

						FileBody fileBody = new FileBody(new File(
								image.getUrlMediumImage()));

						MultipartEntityBuilder builder = MultipartEntityBuilder
								.create();

						builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
						builder.addPart(IMAGE, fileBody);
						HttpEntity entity = builder.build();

						putRequest.setEntity(entity);

						HttpResponse httpResponse = httpClient
								.execute(putRequest);

						StringBuilder responseStrBuilder = HttpResponseUtil
								.readResponse(httpResponse);
						httpClient.getConnectionManager().shutdown();

						Log.i(LOG_TAG, responseStrBuilder.toString());
					// status 2: delete an image
					} else if (image.getStatus() == 2) {
						HttpClient httpClient = new DefaultHttpClient();
						// Deletion addresses the image by its own id, so id 7 gives
						// .../trip-reports/images/7/; its response is not read.
						HttpDelete httpDelete = new HttpDelete(
								"http://tripreports.example/api/trip-reports/images/"
										+ image.getId() + SLASH);

						httpDelete.addHeader(
								"Device",
								Preferences.getInstance(mContext)
										.getDeviceId());

						httpClient.execute(httpDelete);
						httpClient.getConnectionManager().shutdown();
					}
				}
			} else if (mTaskOption == TaskOption.UPDATE_REPORT) {

			}

			// An IOException from any image request skips to the catch, so the listener fires only
			// after the report and every image request returned a response, whatever their status
			// codes.
			mProgressDialog.cancel();

			if (reportId != null) {
				mSubmitReportListener.onReportSubmitted();
			} else {
				// Also reached for an unknown task option, since reportId then stays null.
				httpErrorListener.onHttpErrorReceived(null, "Server error");
			}

		} catch (RuntimeException rex) {
			// A request that RestHttpClient could not send was already passed to httpErrorListener,
			// and its missing response ends here.
			rex.printStackTrace();
			mProgressDialog.cancel();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			mProgressDialog.cancel();
			// The message depends on connectivity: No Internet when NetworkUtil reports no
			// network, Server error otherwise.
			httpErrorListener.onHttpErrorReceived(ioEx.getMessage(), NetworkUtil
					.getInstance(mContext).isNetworkConnected() ? "Server error" : "No Internet");
		}

		return null;
	}

	private void showProgressDialog() {
		// Shows an indeterminate spinner; the cancelable flag passed here is overridden by
		// setCancelable(false) below, so the back key cannot dismiss it.
		mProgressDialog = ProgressDialog.show(mContext,
				mContext.getString(R.string.wait),
				mContext.getString(R.string.submitting_report), true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
	}

	public class TaskOption {
		public static final int ADD_REPORT = 0;
		public static final int EDIT_REPORT = 1;
		/**
		 * Has the same value 1 as EDIT_REPORT, so doInBackground handles it as an edit.
		 */
		public static final int UPDATE_REPORT = TaskOption.EDIT_REPORT;
	}
}
