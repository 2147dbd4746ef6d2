/* Stand-in for the Facebook SDK's GraphUser (a sign-in service, not rebuilt). */
package com.facebook.model;

public class GraphUser {
	private final String mId;

	public GraphUser(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
