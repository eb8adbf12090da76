/*
 * Exchanges a Facebook access token for a server account off the UI thread and stores the user
 * name the server returns in Preferences.
 */
package com.torsatec.avgeek.io.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.util.Preferences;

public class FbAuthOnServerTask extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = FbAuthOnServerTask.class
			.getSimpleName();

	private Context mContext;
	private String mFbToken;
	private HttpErrorListener httpErrorListener;

	public FbAuthOnServerTask(Context mContext, String mFbToken,
			HttpErrorListener httpErrorListener) {
		this.mContext = mContext;
		this.mFbToken = mFbToken;
		this.httpErrorListener = httpErrorListener;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// The token goes into the body as is, so token abc gives {"access_token": "abc"}.
			String fbToken = "{\"access_token\": \"" + mFbToken + "\"}";

			String fbUserName = RequestManager.sendFbTokenOnServer(mContext,
					httpErrorListener,
					"https://tripreports.example/api/create_auth_user/facebook/",
					null, fbToken);

			// A null result leaves the stored user name unchanged and only logs the
			// device_not_registered_on_server text.
			if (fbUserName != null) {
				Log.d(LOG_TAG, fbUserName);
				Preferences.getInstance(mContext).setFbUserName(fbUserName);
			} else
				Log.d(LOG_TAG,
						mContext.getString(R.string.device_not_registered_on_server));
		} catch (RuntimeException rex) {
			// Runtime failures are printed and swallowed, so the task completes with null whether
			// or not registration worked.
			rex.printStackTrace();
		}

		return null;
	}
}
