// Stand-in for the billing library's result (BillingResult): a() is the response code,
// 0 OK, 1 user cancelled.
package com.android.billingclient.api;

public class M {
    private final int responseCode;

    public M(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
