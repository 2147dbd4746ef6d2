/* Stand-in for the Facebook SDK's SessionState (a sign-in service, not rebuilt). */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
