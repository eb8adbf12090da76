/*
 * Stand-in for the Facebook SDK 3.x session, with no network: opening it shows the stand-in
 * sign-in screen (LoginActivity) for a result, as the real SDK shows its own, and the session
 * opens with the token that the screen gives.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session sActiveSession;

	private final StatusCallback mCallback;
	private SessionState mState;
	private String mAccessToken;
	private String mUserName;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session(StatusCallback callback) {
		mCallback = callback;
	}

	public static Session openActiveSession(Activity activity, Fragment fragment,
			boolean allowLoginUI, StatusCallback callback) {
		sActiveSession = new Session(callback);
		if (allowLoginUI) {
			fragment.startActivityForResult(new Intent(activity, LoginActivity.class),
					DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
		return sActiveSession;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			mState = SessionState.OPENED;
			mAccessToken = data.getStringExtra(LoginActivity.EXTRA_ACCESS_TOKEN);
			mUserName = data.getStringExtra(LoginActivity.EXTRA_USER_NAME);
		} else {
			mState = SessionState.CLOSED_LOGIN_FAILED;
		}
		mCallback.call(this, mState, null);
		return true;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	String getUserName() {
		return mUserName;
	}
}
