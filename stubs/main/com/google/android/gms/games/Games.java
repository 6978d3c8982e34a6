// Stand-in for Play Games services (Games, LeaderboardsClient, AchievementsClient): keeps a record
// of every call that reaches it, readable by tests. Nothing is sent.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

public class Games {
    static final List<String> calls = new ArrayList<>();

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    // Test hooks.

    /**
     * Every call so far, in order: "submitScore <id> <score>", "showLeaderboards",
     * "unlock <id>", "increment <id> <steps>", "setSteps <id> <steps>".
     */
    public static List<String> testCalls() {
        return new ArrayList<>(calls);
    }

    public static void testReset() {
        calls.clear();
    }
}
