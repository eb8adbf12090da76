/*
 * Registers this device's GCM registration id, device id and notification feed list with the
 * server off the UI thread.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;

public class SendGcmDataTask extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = SendGcmDataTask.class.getSimpleName();

	private Context mContext;
	private String mRegId;
	private String mUid;
	private String mNotifFeedList;
	private HttpErrorListener httpErrorListener;

	public SendGcmDataTask(Context context,
			HttpErrorListener httpErrorListener, String regId, String uid,
			String notifFeedList) {
		this.mContext = context;
		this.mRegId = regId;
		this.mUid = uid;
		this.mNotifFeedList = notifFeedList;
		this.httpErrorListener = httpErrorListener;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// For regId r1, uid u1 and list 3,5 the body is {"registration_id": "r1", "device_id":
			// "u1", "feed_ids": "3,5"}, so the whole feed list travels as one string.
			String additionalData = "{\"registration_id\": \"" + mRegId
					+ "\", \"device_id\": \"" + mUid + "\", \"feed_ids\": \""
					+ mNotifFeedList + "\"}";

			Log.d(LOG_TAG, additionalData);

			// The result of sendRegId is discarded, and a RuntimeException is printed and
			// swallowed below.
			RequestManager.sendRegId(mContext, httpErrorListener,
					"http://tripreports.example/api/notifications/register-device/gcm/",
					null, additionalData);
		} catch (RuntimeException rex) {
			rex.printStackTrace();
		}

		return null;
	}
}
