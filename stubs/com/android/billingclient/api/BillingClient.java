// Stand-in for com.android.billingclient.api.BillingClient of Google Play Billing (not served by any
// Maven registry here). It answers as the store does for a user who has paid nothing: it connects,
// finds no purchases, publishes no products, and a purchase flow ends without a purchase (the user
// leaves it). Answers arrive on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingClient {

    // The store's side: the products it publishes and the purchases this user owns. The stand-in
    // fills none of them. Only a test may, from its own code in this package under src/test.
    static final List<ProductDetails> publishedProducts = new ArrayList<>();
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    // The purchase that the next purchase flow ends with; null: the flow ends without a purchase.
    static Purchase nextFlowPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the library, this stub is ready at once and always reports OK; it never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            BillingResult result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            mainHandler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<>()));
            return;
        }
        ArrayList<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : publishedProducts) {
                if (details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    /**
     * The params are ignored here: every owned purchase is returned, whereas the library returns
     * only those of the queried product type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            BillingResult result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        ArrayList<Purchase> owned = new ArrayList<>(ownedPurchases);
        BillingResult result = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /**
     * The flow starts (OK) and then reports its end through the PurchasesUpdatedListener: the user
     * cancelled, unless a test has given the store a purchase for this flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        // The activity and params are ignored: no purchase screen is shown, and the flow ends with
        // whatever purchase was queued, whichever product was asked for.
        Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        if (purchase == null) {
            BillingResult cancelled = result(BillingResponseCode.USER_CANCELED, "The user left the purchase flow.");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(cancelled, null));
        } else {
            ownedPurchases.add(purchase);
            ArrayList<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            BillingResult purchased = result(BillingResponseCode.OK, "");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(purchased, purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            responseCode = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            for (Iterator<Purchase> iterator = ownedPurchases.iterator(); iterator.hasNext(); ) {
                if (params.purchaseToken.equals(iterator.next().getPurchaseToken())) {
                    iterator.remove();
                    responseCode = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult result = result(responseCode, "");
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * This stub only checks that the token is owned; unlike the library, it does not mark the
     * purchase as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            responseCode = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            for (Purchase purchase : ownedPurchases) {
                if (params.purchaseToken.equals(purchase.getPurchaseToken())) {
                    responseCode = BillingResponseCode.OK;
                    break;
                }
            }
        }
        BillingResult result = result(responseCode, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The library's build throws unless pending purchases were enabled; here this call records
         * nothing and build does not check it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }
}
