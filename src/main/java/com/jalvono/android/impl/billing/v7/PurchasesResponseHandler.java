package com.jalvono.android.impl.billing.v7;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the purchases refresh of a BillingDataSource.
 */
public final class PurchasesResponseHandler implements PurchasesResponseListener {
    public final BillingDataSource target;

    public PurchasesResponseHandler(BillingDataSource target) {
        this.target = target;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        BillingDataSource billingDataSource = (BillingDataSource) this.target;
        // A nonzero code only logs an error. In both cases the listener is then given the source's
        // current purchase list.
        if (billingResult.getResponseCode() != 0) {
            String errorMessage = "Problem getting purchases: " + billingResult.getDebugMessage();
            Log.e("TrivialDrive:BillingDataSource", errorMessage);
        } else {
            billingDataSource.processPurchaseList(list, billingDataSource.knownSkus);
        }
        PurchaseListenerHolder listenerHolder = billingDataSource.purchaseListener;
        ArrayList purchases = billingDataSource.getPurchases();
        listenerHolder.applyRestoredPurchases(purchases);
    }
}
