package com.veldevik.games.TOF.manager.plugins.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of an activity that signs in to the games services. The helper is made in onCreate,
 * connects silently in onStart and disconnects in onStop; sign-in results reach the subclass
 * through onSignInSucceeded / onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	protected GameHelper mHelper;
	private String mAchievementID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn(int requestCode) {
		mHelper.beginUserInitiatedSignIn(requestCode);
	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public int getRequestCode() {
		return mHelper.getRequestCode();
	}

	public void setAchievementID(String achievementID) {
		mAchievementID = achievementID;
	}

	public String getAchievementID() {
		return mAchievementID;
	}

	public void signOut() {
		mHelper.signOut();
	}
}
