// Stand-in for Play Games' leaderboards client (LeaderboardsClient); calls are recorded in Games.
package com.google.android.gms.games;

import android.content.Intent;

public class LeaderboardsClient {
    public static final String SHOW_LEADERBOARDS_ACTION = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        Games.calls.add("submitScore " + leaderboardId + " " + score);
    }

    /** The intent of the screen listing every leaderboard. */
    public Intent getAllLeaderboardsIntent() {
        Games.calls.add("showLeaderboards");
        return new Intent(SHOW_LEADERBOARDS_ACTION);
    }
}
