/*
 * Stand-in for Google Play games services (a sign-in service, not rebuilt): the signed-in player,
 * and achievements unlocked for that player, kept in the app's preferences file "gms_games".
 * Every call needs a connected client, as in the real services.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public final class Games {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED = "unlocked";

	private static String playerId(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return client.getAccountName();
	}

	private static SharedPreferences store(GoogleApiClient client) {
		return client.getContext().getSharedPreferences("gms_games", 0);
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return new Player(playerId(client));
		}
	}

	public static final class Achievements {
		/** The achievements screen; its extra EXTRA_UNLOCKED lists the player's unlocked ids. */
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Set<String> unlocked = store(client).getStringSet(playerId(client), new TreeSet<String>());
			Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
			intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(new TreeSet<String>(unlocked)));
			return intent;
		}

		public static void unlock(GoogleApiClient client, String id) {
			String player = playerId(client);
			Set<String> unlocked = new TreeSet<String>(store(client).getStringSet(player, new TreeSet<String>()));
			unlocked.add(id);
			store(client).edit().putStringSet(player, unlocked).apply();
		}
	}
}
