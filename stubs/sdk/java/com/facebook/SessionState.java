package com.facebook;

/** Stand-in for the Facebook SDK's SessionState (a sign-in service, not rebuilt). */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
