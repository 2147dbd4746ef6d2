/* Stand-in for Google Play games services' Player (a sign-in service, not rebuilt). */
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId;

	Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
