/* Stand-in for anjlab android-inapp-billing-v3 1.x (no store here): the state of a purchase. */
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully
}
