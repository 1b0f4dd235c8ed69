/*
 * Stand-in for the Google Play games service: no service is reached here. Unlocked and
 * incremented achievements and submitted scores are kept in the client's memory and logged; the
 * two intents are plain intents whose action names the screen they would show.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    private static final String TAG = "Games";

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.player;
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            client.unlocked.add(id);
            Log.i(TAG, "unlocked " + id);
        }

        public static void increment(GoogleApiClient client, String id, int steps) {
            Integer old = client.increments.get(id);
            client.increments.put(id, old == null ? steps : old + steps);
            Log.i(TAG, "incremented " + id + " by " + steps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String id, long score) {
            client.scores.put(id, score);
            Log.i(TAG, "submitted " + score + " to " + id);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }
}
