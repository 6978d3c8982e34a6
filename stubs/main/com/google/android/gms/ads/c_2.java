// Stand-in for the ad SDK's ad listener (AdListener) of banners and interstitials.
package com.google.android.gms.ads;

public abstract class c_2 {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
