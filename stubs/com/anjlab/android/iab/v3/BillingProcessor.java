/*
 * Stand-in for anjlab android-inapp-billing-v3 1.x (no store here). It answers unpaid: purchase()
 * reports "billing unavailable", products have no store price, and a product is owned only after a
 * test's own recordPurchase call.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingProcessor {
    private static final int BILLING_UNAVAILABLE = 3;
    private static final Set<String> OWNED = ConcurrentHashMap.newKeySet();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IBillingHandler handler;
    private volatile boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        main.post(() -> {
            IBillingHandler h = this.handler;
            if (h != null) {
                initialized = true;
                h.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        // This is a fixed true here, whereas the library checks whether the device's Play billing
        // service is available.
        return true;
    }

    /** Makes the product owned; only a test's own call uses it. */
    public static void recordPurchase(String productId) {
        OWNED.add(productId);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        // This returns true without any query, unlike the library, which fetches owned purchases
        // from the store.
        return true;
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return new SkuDetails(productId, null);
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        if (!OWNED.contains(productId)) return null;
        return new TransactionDetails(new PurchaseInfo(new PurchaseData(PurchaseState.PurchasedSuccessfully)));
    }

    public boolean purchase(Activity activity, String productId) {
        main.post(() -> {
            IBillingHandler h = handler;
            if (h != null) h.onBillingError(BILLING_UNAVAILABLE, null);
        });
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
        handler = null;
    }
}
