/* Stand-in for the Facebook SDK's Response (a sign-in service, not rebuilt). */
package com.facebook;

public class Response {
	private final FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
