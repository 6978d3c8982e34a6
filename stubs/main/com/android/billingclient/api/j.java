// Stand-in for the billing library's client (BillingClient). It connects, but answers unpaid:
// nothing is owned and every purchase flow ends "user cancelled", unless a test's own call on the
// static test hooks below sets a purchase. Nothing is fetched.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j {
    /** The last client built; the hooks deliver to its listener. */
    static j current;
    private static final List<U> owned = new ArrayList<>();
    private static final Map<String, Integer> approvedFlows = new HashMap<>();
    private static final Map<String, String> prices = new HashMap<>();
    private static final List<String> launchedFlows = new ArrayList<>();
    private static int tokens = 0;

    private final V listener;

    j(V listener) {
        this.listener = listener;
    }

    public static i a(Context context) {
        return new i();
    }

    /** Connects at once: setup finished with result 0. */
    public void startConnection(G stateListener) {
        stateListener.a(new M(0));
    }

    /** The purchases owned (none unless a test set one). */
    public List<U> queryPurchases() {
        return new ArrayList<>(owned);
    }

    /** Details of the given products that a test gave a price; the others are unknown. */
    public void queryProductDetails(List<String> productIds, ProductDetailsListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String id : productIds) {
            if (prices.containsKey(id)) {
                details.add(new ProductDetails(id, prices.get(id)));
            }
        }
        detailsListener.onProductDetails(new M(0), details);
    }

    /**
     * The purchase flow: ends "user cancelled" (result 1, no purchases) unless a test approved it
     * with testApprovePurchaseFlow; then the purchase is owned and delivered with result 0.
     */
    public M launchBillingFlow(Activity activity, String productId) {
        launchedFlows.add(productId);
        Integer state = approvedFlows.remove(productId);
        if (state == null) {
            M cancelled = new M(1);
            if (listener != null) {
                listener.a(cancelled, null);
            }
            return cancelled;
        }
        U purchase = new U(productId, "token-" + (++tokens), state);
        owned.add(purchase);
        M ok = new M(0);
        if (listener != null) {
            List<U> list = new ArrayList<>();
            list.add(purchase);
            listener.a(ok, list);
        }
        return ok;
    }

    public void acknowledgePurchase(String purchaseToken) {
        for (U purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
    }

    // Test hooks: the only way a purchase comes to exist.

    /**
     * Marks productId owned in the given state (1 purchased, 2 pending; an existing purchase of it
     * changes state, keeping its token) and delivers it to the last client's purchases listener.
     */
    public static U testSetPurchase(String productId, int state) {
        U purchase = null;
        for (U p : owned) {
            if (p.getProductId().equals(productId)) {
                purchase = p;
            }
        }
        if (purchase == null) {
            purchase = new U(productId, "token-" + (++tokens), state);
            owned.add(purchase);
        }
        purchase.state = state;
        if (current != null && current.listener != null) {
            List<U> list = new ArrayList<>();
            list.add(purchase);
            current.listener.a(new M(0), list);
        }
        return purchase;
    }

    /** The next purchase flow launched for productId completes with a purchase in this state. */
    public static void testApprovePurchaseFlow(String productId, int state) {
        approvedFlows.put(productId, state);
    }

    /** Gives productId details with this price text. */
    public static void testSetPrice(String productId, String price) {
        prices.put(productId, price);
    }

    /** The product ids of every purchase flow launched, in order. */
    public static List<String> testLaunchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    /** The purchases owned now. */
    public static List<U> testOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Forgets every purchase, approval, price and flow. */
    public static void testReset() {
        owned.clear();
        approvedFlows.clear();
        prices.clear();
        launchedFlows.clear();
        current = null;
    }
}
