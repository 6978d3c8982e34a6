// Stand-in for the billing library's product details listener (SkuDetailsResponseListener).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetails(M billingResult, List<ProductDetails> details);
}
