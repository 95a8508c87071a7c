/* Stand-in for anjlab android-inapp-billing-v3 1.x (no store here): the data of a purchase. */
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public PurchaseState purchaseState;

    PurchaseData(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }
}
