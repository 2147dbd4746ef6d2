package com.facebook;

/** Stand-in for the Facebook SDK's Response (a sign-in service, not rebuilt). */
public class Response {
	private final FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
