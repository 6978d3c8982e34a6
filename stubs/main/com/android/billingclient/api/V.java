// Stand-in for the billing library's purchases listener (PurchasesUpdatedListener).
package com.android.billingclient.api;

import java.util.List;

public interface V {
    void a(M billingResult, List<U> purchases);
}
