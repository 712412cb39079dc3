// Stand-in for com.android.billingclient.api.PurchasesResponseListener of Google Play Billing (not
// served by any Maven registry here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
