/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt). It connects
 * when the device holds a Google account (AccountManager, type com.google), whose name is the
 * player id; with none, the connect fails with a resolution that opens the add-account screen.
 * Results arrive on the main thread, as the real client's do.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GoogleApiClient(context, callbacks, failedListener);
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccountName = null;
	private boolean mConnecting = false;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public Context getContext() {
		return mContext;
	}

	/** The signed-in account's name, null while not connected. */
	public String getAccountName() {
		return mAccountName;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public void connect() {
		if (mConnecting || isConnected()) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
				if (accounts.length > 0) {
					mAccountName = accounts[0].name;
					mCallbacks.onConnected(null);
				} else {
					Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
					addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mAccountName = null;
	}
}
