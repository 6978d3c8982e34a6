/*
 * Forwards each rewarded video event to AndroidLauncher. Load results set the ready flag, open and
 * close track playback, and onRewarded triggers the grant.
 */
package com.velnenex.monstertruck;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.Jh;

/**
 * Registered by AdMobInitTask on the rewarded video; hands its events back to the activity.
 */
class RewardedAdListener implements RewardedVideoAdListener {
    final AndroidLauncher activity;

    RewardedAdListener(AdMobInitTask task) {
        this.activity = (AndroidLauncher) task.activity;
    }

    public void onRewardedVideoAdLoaded() {
        activity.onRewardedLoaded(true);
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load keeps isRewardedAdAvailable false, so the video buttons stay hidden.
        activity.onRewardedLoaded(false);
    }

    public void onRewardedVideoAdOpened() {
        activity.onRewardedOpened();
    }

    public void onRewarded(Jh reward) {
        // The grant uses the reward name stored by showRewardedVideo, not this object.
        activity.onRewardedItem(reward);
    }

    public void onRewardedVideoAdClosed() {
        activity.onRewardedClosed();
    }
}
