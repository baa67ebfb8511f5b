// Stand-in for Google Play Billing's BillingClient: talks to a local stand-in store held in static state.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real client, recorded purchases are static, shared by every client and kept after
 * endConnection, and no call checks isReady, so calls made before setup still succeed.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // Stand-in store: purchases recorded per SKU type, and whether payments go through.
    private static final Map<String, List<Purchase>> purchasesByType = new HashMap<>();
    private static boolean paid = false;
    private static int tokenCounter = 0;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the real builder throws on build() without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test switch: when true, launchBillingFlow completes a purchase; when false (default) the user "cancels". */
    public static synchronized void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Test switch: forget all recorded purchases and go back to unpaid. */
    public static synchronized void resetForTest() {
        purchasesByType.clear();
        paid = false;
    }

    public void startConnection(BillingClientStateListener listener) {
        ended = false;
        // Setup always finishes with OK and onBillingServiceDisconnected is never called; only
        // endConnection before the posted callback runs suppresses it.
        post(() -> {
            if (ended) {
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(purchasesByType.getOrDefault(skuType, new ArrayList<>()));
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Every requested SKU comes back, with an empty price, even ones no store sells.
            details.add(new SkuDetails(sku, params.getType(), ""));
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            // No purchase screen is shown: when paid, a PURCHASED (never PENDING) purchase is
            // recorded at once; otherwise the listener gets USER_CANCELED, and OK is returned
            // either way.
            if (paid) {
                tokenCounter++;
                String token = skuDetails.getSku() + "-token-" + tokenCounter;
                purchase = new Purchase(skuDetails.getSku(), token, Purchase.PurchaseState.PURCHASED);
                purchasesByType.computeIfAbsent(skuDetails.getType(), t -> new ArrayList<>()).add(purchase);
            }
        }
        if (purchasesUpdatedListener != null) {
            if (purchase != null) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.OK), bought));
            } else {
                post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED), null));
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : purchasesByType.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.setAcknowledged();
                        found = true;
                    }
                }
            }
        }
        BillingResult result = found
                ? new BillingResult(BillingResponseCode.OK)
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
