// Stand-in for the ad SDK's banner view (AdView). Loading "succeeds" at once and reports it to the
// listener; nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class i extends View {
    private c_2 listener;

    public i(Context context) {
        super(context);
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the ad size. */
    public void a(h adSize) {
    }

    /** Sets (or clears with null) the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: reported loaded to the listener. */
    public void a(g request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** Destroys the banner. */
    public void a() {
    }
}
