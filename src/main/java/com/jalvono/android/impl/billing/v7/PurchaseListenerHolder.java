package com.jalvono.android.impl.billing.v7;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/**
 * Receives what billing finds: each purchase as it arrives, and the ids of all owned products
 * after purchases are refreshed.
 */
public interface PurchaseListenerHolder {
    void handlePurchase(Purchase purchase);

    void applyRestoredPurchases(ArrayList list);
}
