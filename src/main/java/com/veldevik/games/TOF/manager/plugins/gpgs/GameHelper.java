package com.veldevik.games.TOF.manager.plugins.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldevik.games.TOF.manager.Debug;

/**
 * Holds the GoogleApiClient and the request code of the sign-in in progress. The connect at start
 * is silent; a sign-in that the user asks for may start one resolution (for a result under the
 * request code), whose result connects again or fails the sign-in.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity mActivity;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	private int mRequestCode = 0;

	// Set by a sign-in that the user asked for, cleared by its outcome.
	private boolean mUserInitiatedSignIn = false;
	// The sign-in in progress has started its one resolution.
	private boolean mResolutionStarted = false;
	// That resolution's result has not come back yet.
	private boolean mExpectingResolution = false;
	// Cleared by signOut, so that the next start does not sign the player in again.
	private boolean mConnectOnStart = true;

	public GameHelper(Activity activity, GameHelperListener listener) {
		mActivity = activity;
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this).build();
	}

	public void onStart() {
		if (mConnectOnStart) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	public void beginUserInitiatedSignIn(int requestCode) {
		Debug.Log("requestCode: " + requestCode);
		mRequestCode = requestCode;
		mConnectOnStart = true;
		if (mGoogleApiClient.isConnected()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiatedSignIn = true;
		mResolutionStarted = false;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Debug.Log("");
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Debug.Log("errorCode: " + result.getErrorCode());
		if (mUserInitiatedSignIn && !mResolutionStarted && result.hasResolution()) {
			mResolutionStarted = true;
			mExpectingResolution = true;
			result.startResolutionForResult(mActivity, mRequestCode);
			return;
		}
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mExpectingResolution || requestCode != mRequestCode) {
			return;
		}
		mExpectingResolution = false;
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			mUserInitiatedSignIn = false;
			mListener.onSignInFailed();
		}
	}
}
