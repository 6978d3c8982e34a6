// Stand-in for the ad SDK's interstitial (InterstitialAd). Loading "succeeds" at once and reports it
// to the listener; show() opens and closes at once. Nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class k {
    private c_2 listener;
    private boolean loaded;
    private int shows;

    public k(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets (or clears with null) the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: reported loaded to the listener. */
    public void a(g request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; the stand-in's ad is closed at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shows++;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    /** Test hook: how many ads this interstitial has shown. */
    public int testShows() {
        return shows;
    }
}
