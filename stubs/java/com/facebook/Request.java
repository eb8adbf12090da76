/*
 * Stand-in for the Facebook SDK 3.x Graph request: the "me" request answers, on the main thread
 * as the real one does, with the user who signed in on the stand-in screen.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session mSession;
	private final GraphUserCallback mCallback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user);
	}

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final String name = mSession.getUserName();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(new GraphUser() {
					@Override
					public String getName() {
						return name;
					}
				});
			}
		});
	}
}
