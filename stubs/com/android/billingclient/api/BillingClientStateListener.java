// Stand-in for com.android.billingclient.api.BillingClientStateListener of Google Play Billing (not
// served by any Maven registry here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
