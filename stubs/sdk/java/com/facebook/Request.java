/*
 * Stand-in for the Facebook SDK's Request (a sign-in service, not rebuilt): the signed-in user, and
 * a status post. Both succeed only on an open session; the answer reaches the callback on the main
 * thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final Callback mCallback;
	private final GraphUserCallback mUserCallback;

	private Request(Session session, Callback callback, GraphUserCallback userCallback) {
		mSession = session;
		mCallback = callback;
		mUserCallback = userCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, null, callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, callback, null);
	}

	public void executeAsync() {
		final boolean opened = mSession != null && mSession.isOpened();
		final Response response = new Response(opened ? null : new FacebookRequestError("Session is not open"));
		final String userId = opened ? mSession.getUserId() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mUserCallback != null) {
					mUserCallback.onCompleted(userId == null ? null : new GraphUser(userId), response);
				} else {
					mCallback.onCompleted(response);
				}
			}
		});
	}
}
