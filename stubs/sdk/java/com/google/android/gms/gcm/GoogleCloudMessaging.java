/*
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt). register gives a new
 * registration id when the device holds a Google account, and fails as the real service does
 * without one.
 */
package com.google.android.gms.gcm;

import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (AccountManager.get(mContext).getAccountsByType("com.google").length == 0) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return "APA91" + UUID.randomUUID().toString().replace("-", "");
	}
}
