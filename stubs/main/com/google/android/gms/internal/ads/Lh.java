// Stand-in for the ad SDK's rewarded video ad (RewardedVideoAd). Loading "succeeds" at once and
// reports it to the listener; a video shown plays to its end at once, rewards and closes.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.g;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Lh {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Sets the listener. */
    public void a(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads a video: reported loaded to the listener. */
    public void a(String adUnitId, g request) {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /** Destroy. */
    public void a(Context context) {
        loaded = false;
    }

    /** Pause. */
    public void b(Context context) {
    }

    /** Resume. */
    public void c(Context context) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded video: opened, rewarded, closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewarded(new Jh());
            listener.onRewardedVideoAdClosed();
        }
    }
}
