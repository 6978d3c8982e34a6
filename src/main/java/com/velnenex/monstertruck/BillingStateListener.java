/*
 * Billing connection callback that records premium state on the activity.
 */
package com.velnenex.monstertruck;

import com.android.billingclient.api.G;
import com.android.billingclient.api.M;

class BillingStateListener implements G {
    final GameBase activity;

    BillingStateListener(GameBase activity) {
        this.activity = activity;
    }

    public void a(M billingResult) {
        // Only result code 0 sets isPremium and calls onPremiumUnlocked; any other code leaves
        // isPremium as it was.
        if (billingResult.a() == 0) {
            this.activity.isPremium = Boolean.TRUE;
            this.activity.onPremiumUnlocked();
        }
    }

    /**
     * The no-argument callback always clears isPremium.
     */
    public void a() {
        this.activity.isPremium = Boolean.FALSE;
    }
}
