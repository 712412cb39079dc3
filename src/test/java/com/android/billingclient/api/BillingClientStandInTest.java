package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Play Billing stand-in answers unpaid. Only this test, from inside the stand-in's package,
 * publishes a product or gives the store a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingClientStandInTest {

    private final List<BillingResult> updates = new ArrayList<>();
    private final List<List<Purchase>> updatedPurchases = new ArrayList<>();

    @After
    public void clearStore() {
        BillingClient.publishedProducts.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.nextFlowPurchase = null;
    }

    private BillingClient connectedClient() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> {
                    updates.add(result);
                    updatedPurchases.add(purchases);
                })
                .enablePendingPurchases()
                .build();
        List<BillingResult> setup = new ArrayList<>();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setup.add(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, setup.size());
        assertEquals(BillingClient.BillingResponseCode.OK, setup.get(0).getResponseCode());
        assertTrue(client.isReady());
        return client;
    }

    private List<Purchase> ownedPurchases(BillingClient client) {
        List<Purchase> found = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, purchases) -> {
                    assertEquals(BillingClient.BillingResponseCode.OK, result.getResponseCode());
                    found.addAll(purchases);
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private BillingFlowParams flowFor(ProductDetails details) {
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
    }

    @Test
    public void connectsFindsNothingAndAFlowEndsUnpaid() throws Exception {
        BillingClient client = connectedClient();
        assertTrue(ownedPurchases(client).isEmpty());

        List<ProductDetails> details = new ArrayList<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId("all_features").setProductType("inapp").build())).build(),
                (result, list) -> details.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isEmpty());

        ProductDetails product = new ProductDetails("{\"productId\":\"all_features\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"1.00 EUR\",\"priceAmountMicros\":1000000,"
                + "\"priceCurrencyCode\":\"EUR\"}}");
        assertEquals(1000000L, product.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(BillingClient.BillingResponseCode.OK, client.launchBillingFlow(activity, flowFor(product)).getResponseCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, updates.get(0).getResponseCode());
        assertNull(updatedPurchases.get(0));
        assertTrue(ownedPurchases(client).isEmpty());
    }

    @Test
    public void aPurchaseGivenByATestIsDeliveredAndConsumed() throws Exception {
        BillingClient client = connectedClient();
        Purchase purchase = new Purchase("{\"productId\":\"common_access_pack\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "not-a-signature");
        BillingClient.nextFlowPurchase = purchase;
        ProductDetails product = new ProductDetails("{\"productId\":\"common_access_pack\",\"type\":\"inapp\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client.launchBillingFlow(activity, flowFor(product));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.OK, updates.get(0).getResponseCode());
        assertEquals(Collections.singletonList(purchase), updatedPurchases.get(0));
        assertEquals(Collections.singletonList("common_access_pack"), purchase.getProducts());
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
        assertEquals(Collections.singletonList(purchase), ownedPurchases(client));

        List<String> consumed = new ArrayList<>();
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("token-1").build(), (result, token) -> {
            assertEquals(BillingClient.BillingResponseCode.OK, result.getResponseCode());
            consumed.add(token);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("token-1"), consumed);
        assertTrue(ownedPurchases(client).isEmpty());
    }
}
