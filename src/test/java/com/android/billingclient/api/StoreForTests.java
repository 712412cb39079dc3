package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test-only side of the Play Billing stand-in: publishes products and gives the store the purchase
 * that its next purchase flow ends with. Nothing in the app reaches this class.
 */
public final class StoreForTests {

    private StoreForTests() {
    }

    public static void publish(String productId, String formattedPrice, long micros) throws JSONException {
        BillingClient.publishedProducts.add(new ProductDetails("{\"productId\":\"" + productId + "\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + formattedPrice + "\",\"priceAmountMicros\":"
                + micros + ",\"priceCurrencyCode\":\"EUR\"}}"));
    }

    public static void endNextFlowWith(Purchase purchase) {
        BillingClient.nextFlowPurchase = purchase;
    }

    /** True while the purchase given by endNextFlowWith waits for a purchase flow to end with it. */
    public static boolean flowPurchaseWaiting() {
        return BillingClient.nextFlowPurchase != null;
    }

    public static void clear() {
        BillingClient.publishedProducts.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.nextFlowPurchase = null;
    }
}
