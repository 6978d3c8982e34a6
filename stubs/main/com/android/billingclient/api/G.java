// Stand-in for the billing library's connection listener (BillingClientStateListener).
package com.android.billingclient.api;

public interface G {
    /** Setup finished with this result. */
    void a(M billingResult);

    /** Service disconnected. */
    void a();
}
