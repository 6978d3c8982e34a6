// Stand-in for the ad SDK's internal entry point behind MobileAds (initialize, rewarded video
// instance). Nothing is fetched.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

public class tpa {
    private static final tpa instance = new tpa();
    private Lh rewardedVideoAd;

    public static tpa d() {
        return instance;
    }

    /** Initializes the SDK with the app id; settings may be null. */
    public void a(Activity activity, String appId, Object settings) {
    }

    /** The rewarded video ad for this context. */
    public Lh a(Context context) {
        rewardedVideoAd = new Lh();
        return rewardedVideoAd;
    }
}
