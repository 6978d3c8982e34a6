// Stand-in for the billing library's client builder (BillingClient.Builder).
package com.android.billingclient.api;

public class i {
    V listener;

    i() {
    }

    /** Enables pending purchases. */
    public i b() {
        return this;
    }

    /** Sets the purchases listener. */
    public i a(V listener) {
        this.listener = listener;
        return this;
    }

    /** Flag kept by the real builder; ignored. */
    public i a(int value) {
        return this;
    }

    /** Flag kept by the real builder; ignored. */
    public i b(int value) {
        return this;
    }

    public j a() {
        j client = new j(listener);
        j.current = client;
        return client;
    }
}
