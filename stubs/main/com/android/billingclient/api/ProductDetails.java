// Stand-in for the billing library's product details (SkuDetails): product id and price text.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String price;

    public ProductDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
