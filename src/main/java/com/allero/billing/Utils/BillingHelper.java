/*
 * Wraps a BillingManager for one activity. startSetup creates the manager with this object as its
 * listener, and the manager's events come back through onBillingReady, onPurchasesChanged and
 * onPurchaseFailed. A purchase runs from purchaseBySku to a SKU details query and then to
 * makePurchase2. Each SKU later reported as purchased is turned into licence flags in the default
 * preferences by saveLicense, and then the purchase listener is told. markLicensed arms one extra
 * setting, written only when the SKU next passed to purchaseBySku is reported bought; a failure
 * clears it. dispose destroys the manager, and a later startSetup or purchaseBySku builds a new
 * one.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.download.AppUtils;

/**
 * Google Play purchases for the screens, over BillingManager: buys a SKU, and on a purchase writes
 * its licence settings and tells the screen's listener.
 */
public class BillingHelper implements BillingManager.BillingUpdatesListener {
    private static final String TAG = "BillingHelper";

    public static final String REMOVE_ADS_SKU = "hlnoads001";
    /**
     * ADS_SKU is the same product as REMOVE_ADS_SKU, so saveLicense's ADS checks match the
     * one-time remove-ads purchase.
     */
    public static final String ADS_SKU = REMOVE_ADS_SKU;
    public static final String ADS_SUBSCRIPTION_SKU = "hlnoads_yearly";
    public static final String MUSIC_SKU = "hlmusic001";
    public static final String MUSIC_SUBSCRIPTION_SKU = "hlmusic_yearly";

    /** Told when the billing connection is ready. */
    public interface PurchaseListener {
        void onBillingSetupReady();
    }

    /** Told how a purchase ended. */
    public interface PurchaseListener2 {
        void onPurchaseSucceeded(CatalogEntry entry);
        void onPurchaseFailed(String sku, int errorCode);
    }

    private final Activity activity;
    /**
     * Starts with the four known SKUs. entry() appends any unknown SKU as MANAGED, so the list
     * grows with each new SKU it is asked for.
     */
    private final List<CatalogEntry> catalog = new ArrayList<>();
    private BillingManager manager = null;
    private PurchaseListener setupListener = null;
    private PurchaseListener2 purchaseListener = null;
    /**
     * licenseKey, licenseValue and licenseSku describe the pending extra setting; a null
     * licenseKey means nothing is pending.
     */
    private String licenseKey = null;
    private String licenseSku = null;
    private boolean licenseValue = false;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        catalog.add(new CatalogEntry(REMOVE_ADS_SKU, 0, CatalogEntry.ProductType.MANAGED));
        catalog.add(new CatalogEntry(ADS_SUBSCRIPTION_SKU, 0, CatalogEntry.ProductType.SUBSCRIPTION));
        catalog.add(new CatalogEntry(MUSIC_SKU, 0, CatalogEntry.ProductType.MANAGED));
        catalog.add(new CatalogEntry(MUSIC_SUBSCRIPTION_SKU, 0, CatalogEntry.ProductType.SUBSCRIPTION));
    }

    public void setSetupListener(PurchaseListener listener) { setupListener = listener; }

    public void setPurchaseListener(PurchaseListener2 listener) { purchaseListener = listener; }

    /** Connects to the store; owned purchases are then read back and applied. */
    public void startSetup() {
        // Creating the manager starts the store connection. An existing manager is reused, so
        // repeated calls do not reconnect.
        if (manager == null) manager = new BillingManager(activity, this);
    }

    public void dispose() {
        // After this, queryPurchases does nothing until startSetup runs again.
        if (manager != null) manager.destroy();
        manager = null;
    }

    public void queryPurchases() {
        if (manager != null) manager.queryPurchases();
    }

    /** The setting (key, value) also written when the SKU next given to purchaseBySku is bought; a null key writes none. */
    public void markLicensed(String settingKey, boolean value) {
        licenseKey = settingKey;
        licenseValue = value;
    }

    public void setSelectedEntry(String settingKey, boolean value) { markLicensed(settingKey, value); }

    public void purchaseBySku(final String sku) {
        // Records which SKU the pending setting belongs to before the flow starts, so buying a
        // different SKU does not write it.
        licenseSku = sku;
        startSetup();
        final CatalogEntry entry = entry(sku);
        // The catalog entry decides SUBS or INAPP. An SKU not in the catalog is added and queried
        // as an in-app product.
        String type = (entry.productType == CatalogEntry.ProductType.SUBSCRIPTION) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        manager.querySkuDetailsAsync(type, Collections.singletonList(sku), (result, details) -> {
            // A null or empty details list, for example for an SKU Play does not know, is reported
            // as a failure with the query's response code. Otherwise the first details start the
            // purchase flow.
            if (details != null && details.size() > 0) manager.makePurchase2(details.get(0));
            else onPurchaseFailed(sku, result.getResponseCode());
        });
    }

    private CatalogEntry entry(String sku) {
        for (CatalogEntry entry : catalog) {
            if (entry.sku.equals(sku)) return entry;
        }
        CatalogEntry entry = new CatalogEntry(sku, 0, CatalogEntry.ProductType.MANAGED);
        catalog.add(entry);
        return entry;
    }

    private void saveLicense(String sku) {
        // The flags are written for every purchased SKU reported, including purchases read back by
        // queryPurchases. For example, hlmusic_yearly sets both validMusicLicense and
        // MusicSubscription.
        if (sku.equals(ADS_SKU) || sku.equals(ADS_SUBSCRIPTION_SKU)) AppUtils.saveBoolean(activity, "islicensed", true);
        if (sku.equals(ADS_SUBSCRIPTION_SKU)) AppUtils.saveBoolean(activity, "adsSubscription", true);
        if (sku.equals(MUSIC_SKU) || sku.equals(MUSIC_SUBSCRIPTION_SKU)) AppUtils.saveBoolean(activity, "validMusicLicense", true);
        if (sku.equals(MUSIC_SUBSCRIPTION_SKU)) AppUtils.saveBoolean(activity, "MusicSubscription", true);
        // The armed setting is written once, only for the SKU given to purchaseBySku, and is then
        // cleared.
        if (licenseKey == null || !sku.equals(licenseSku)) return;
        AppUtils.saveBoolean(activity, licenseKey, licenseValue);
        licenseKey = null;
    }

    @Override
    public void onBillingReady() {
        if (setupListener != null) setupListener.onBillingSetupReady();
    }

    @Override
    public void onPurchasesChanged(List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states grant nothing.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // One purchase can hold several SKUs. Each is licensed and reported on its own, and
            // entry() gives the listener a catalog entry even for an unknown SKU.
            for (String sku : purchase.getSkus()) {
                Log.d(TAG, "purchased " + sku);
                saveLicense(sku);
                if (purchaseListener != null) purchaseListener.onPurchaseSucceeded(entry(sku));
            }
        }
    }

    @Override
    public void onPurchaseFailed(String sku, int responseCode) {
        Log.d(TAG, "purchase of " + sku + " failed: " + responseCode);
        // A failure clears the pending setting, so a later purchase of the same SKU does not write
        // it unless markLicensed is called again.
        licenseKey = null;
        if (purchaseListener != null) purchaseListener.onPurchaseFailed(sku, responseCode);
    }
}
