/* Stand-in for anjlab android-inapp-billing-v3 1.x (no store here): the store's record of a purchase. */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
