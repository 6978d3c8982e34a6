package com.velnenex.monstertruck;

import com.android.billingclient.api.M;
import com.android.billingclient.api.V;

import java.util.List;

import app.game.RaceScreen;

class PurchaseResponseListener implements V {
    final AndroidLauncher activity;

    PurchaseResponseListener(AndroidLauncher activity) {
        this.activity = activity;
    }

    /**
     * Does nothing unless billingResult.a() is 0 and the list is non-null. raceScreen is re-read
     * before each call, so either may be skipped if it is null.
     */
    public void a(M billingResult, List purchases) {
        if (billingResult.a() == 0) {
            if (purchases != null) {
                this.activity.handlePurchases(purchases);
                RaceScreen raceScreen = this.activity.raceScreen;
                if (raceScreen != null) {
                    raceScreen.refreshCurrencyLabels();
                }
                raceScreen = this.activity.raceScreen;
                if (raceScreen != null) {
                    raceScreen.expireRewardedTrials();
                }
            }
        }
    }
}
