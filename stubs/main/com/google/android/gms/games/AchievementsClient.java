// Stand-in for Play Games' achievements client (AchievementsClient); calls are recorded in Games.
package com.google.android.gms.games;

public class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String id) {
        Games.calls.add("unlock " + id);
    }

    public void increment(String id, int steps) {
        Games.calls.add("increment " + id + " " + steps);
    }

    public void setSteps(String id, int steps) {
        Games.calls.add("setSteps " + id + " " + steps);
    }
}
