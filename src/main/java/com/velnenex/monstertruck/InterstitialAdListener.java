/*
 * Forwards the interstitial's load, failure, open and close events to AndroidLauncher, which keeps
 * the ad flags the game polls.
 */
package com.velnenex.monstertruck;

import com.google.android.gms.ads.c_2;

/**
 * Registered by AdMobInitTask on the interstitial; hands its events back to the activity.
 */
class InterstitialAdListener extends c_2 {
    final AndroidLauncher activity;

    InterstitialAdListener(AdMobInitTask task) {
        // The cast requires the task's activity to be an AndroidLauncher.
        this.activity = (AndroidLauncher) task.activity;
    }

    @Override
    public void onAdLoaded() {
        activity.onInterstitialLoaded(true);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failed load clears the ready flag, so showInterstitial does nothing.
        activity.onInterstitialLoaded(false);
    }

    @Override
    public void onAdOpened() {
        activity.onInterstitialOpened();
    }

    @Override
    public void onAdClosed() {
        activity.onInterstitialClosed();
    }
}
