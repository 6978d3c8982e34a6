// Stand-in for the ad SDK's rewarded video ad (RewardedVideoAd). Loading "succeeds" at once and
// reports it to the listener; a video shown plays to its end at once, rewards and closes.
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.g;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Lh {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private final List<String> lifecycle = new ArrayList<>();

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
        lifecycle.add("destroy");
    }

    /** Pause. */
    public void b(Context context) {
        lifecycle.add("pause");
    }

    /** Resume. */
    public void c(Context context) {
        lifecycle.add("resume");
    }

    /** Test hook: the pause, resume and destroy calls so far, in order. */
    public List<String> testLifecycle() {
        return new ArrayList<>(lifecycle);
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
