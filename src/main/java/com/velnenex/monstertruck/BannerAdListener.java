package com.velnenex.monstertruck;

import com.google.android.gms.ads.c_2;

/**
 * Registered by AdMobInitTask on the banner; tells the activity when it has loaded.
 */
class BannerAdListener extends c_2 {
    final AndroidLauncher activity;

    BannerAdListener(AdMobInitTask task) {
        this.activity = (AndroidLauncher) task.activity;
    }

    @Override
    public void onAdLoaded() {
        activity.onBannerLoaded();
    }
}
