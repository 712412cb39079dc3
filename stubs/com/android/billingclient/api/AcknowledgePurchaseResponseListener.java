// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Google Play
// Billing (not served by any Maven registry here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
