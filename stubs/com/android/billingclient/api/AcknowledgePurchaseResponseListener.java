// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: told whether an acknowledge worked.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
