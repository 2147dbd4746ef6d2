/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt). openActiveSession signs
 * in the Facebook account that the device holds (AccountManager, type com.facebook.auth.login; its
 * name is the user id); with none the session closes as a failed login. The state reaches the
 * callback on the main thread.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Session {
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession = null;

	private SessionState mState = SessionState.CREATED;
	private String mUserId = null;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		sActiveSession = session;
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		final Exception exception;
		if (accounts.length > 0) {
			session.mUserId = accounts[0].name;
			session.mState = SessionState.OPENED;
			exception = null;
		} else {
			session.mState = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("No Facebook account on this device");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.mState, exception);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mUserId = null;
	}

	String getUserId() {
		return mUserId;
	}
}
