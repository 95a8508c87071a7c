/* Stand-in for anjlab android-inapp-billing-v3 1.x (no store here): a product's listing (no store price). */
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String priceText;

    SkuDetails(String productId, String priceText) {
        this.productId = productId;
        this.priceText = priceText;
    }
}
