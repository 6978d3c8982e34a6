// Stand-in for the billing library's purchase (Purchase): b() is its state, 1 purchased, 2 pending.
package com.android.billingclient.api;

public class U {
    private final String productId;
    private final String purchaseToken;
    /**
     * Mutable in place so the stub client can change it; a real Purchase never changes.
     */
    int state;
    boolean acknowledged;

    public U(String productId, String purchaseToken, int state) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.state = state;
    }

    public int b() {
        return state;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
