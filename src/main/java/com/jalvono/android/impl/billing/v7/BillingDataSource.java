/*
 * Keeps per-product purchase state for a fixed set of in-app product ids and runs purchases,
 * consumption and acknowledgement through the Play Billing BillingClient. The constructor
 * registers a state LiveData, a SkuStateHolder and a details LiveData for each id, then starts the
 * connection. onBillingSetupFinished either marks the source connected, queries product details
 * and refreshes purchases, or schedules a retry with a doubling delay; disconnects also schedule a
 * retry. Purchase updates go through processPurchaseList, which checks signatures, sets SKU
 * states, and either consumes consumable products once or acknowledges the rest. Their results
 * come back in onPurchaseConsumed and onPurchaseAcknowledged. Product details responses fill the
 * details LiveData and the game controller's prices, and launchBillingFlow starts a purchase from
 * those cached details.
 */
package com.jalvono.android.impl.billing.v7;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.PurchaseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import billing.ProductPrice;

import org.json.JSONObject;

public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    
    public static volatile BillingDataSource instance;
    /**
     * Static and bound to the main looper; scheduleReconnect posts the delayed startConnection
     * call on it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public final BillingClient billingClient;
    
    /**
     * True only after setup returns code 0 and cleared on disconnect; resume refreshes purchases
     * only while it is set.
     */
    public boolean connected = false;
    
    public final PurchaseListenerHolder purchaseListener;

    /**
     * Inside processPurchaseList a parameter with the same name hides this field, so there the
     * name means the caller's list.
     */
    public final List<String> knownSkus;
    public final List<String> subscriptionSkus;
    /**
     * Holders read synchronously by getPurchases; the LiveData in skuLiveDataMap carry the same
     * states to observers later.
     */
    public final HashMap skuStates;
    @NonNull public final HashMap skuLiveDataMap;
    /**
     * An id not registered at construction has no entry, so launchBillingFlow's lookup fails with
     * a NullPointerException.
     */
    @NonNull public final HashMap skuDetailsLiveDataMap;
    public final SingleLiveEvent<List<String>> inAppSkusEvent;
    public final SingleLiveEvent<List<String>> subsSkusEvent;
    /**
     * Purchases with a consume request in flight; onPurchaseConsumed removes each one whatever the
     * result.
     */
    public final HashSet<Object> processedPurchases;
    public final HashSet consumableSkus;
    public final String publicKey;

    public final boolean requirePublicKey;
    /**
     * Set true when launchBillingFlow starts the purchase screen and posted false by
     * onPurchasesUpdated on its non-success paths; resume skips refreshing while it is true.
     */
    public final MutableLiveData<Boolean> billingFlowActive;
    public long retryDelayMs;
    /**
     * Starts at -14400000, so the first onActive check passes: at an elapsed time of 5000 ms the
     * difference is 14405000, above the 14400000 window.
     */
    public long lastSkuQueryTime;

    public static enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;

        private SkuState() {
        }
    }

    public static final class SkuStateHolder {
        public SkuState state = null;
    }
    
    /**
     * While true, a PURCHASED but unacknowledged product counts as owned and enters purchasedSkus
     * once its acknowledgement is requested.
     */
    public boolean includeUnacknowledged = true;
    public final HashSet purchasedSkus = new HashSet();
    public final Object lock = new Object();

    /**
     * Everything is allocated before the client is built; a null application throws
     * IllegalArgumentException before any client exists.
     */
    public BillingDataSource(@NonNull Application application, String[] inApp, String[] consumable, PurchaseListener billingListener, String key) {
        this.retryDelayMs = 1000L;
        this.lastSkuQueryTime = -14400000L;
        this.skuStates = new HashMap();
        this.purchaseListener = billingListener;
        this.publicKey = key;
        
        includeUnacknowledged = true;
        requirePublicKey = true;
        // Arrays.asList gives a fixed-size list, so knownSkus can't be added to later.
        this.knownSkus = inApp == null ? new ArrayList<>() : Arrays.asList(inApp);
        this.subscriptionSkus = new ArrayList<>();
        this.consumableSkus = new HashSet();
        
        this.skuLiveDataMap = new HashMap<>();
        this.skuDetailsLiveDataMap = new HashMap<>();
        this.processedPurchases = new HashSet<>();
        this.inAppSkusEvent = new SingleLiveEvent<>();
        this.subsSkusEvent = new SingleLiveEvent<>();
        this.billingFlowActive = new MutableLiveData<>();
        
        if (consumable != null) {
            this.consumableSkus.addAll(Arrays.asList(consumable));
        }
        
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            // The library requires enablePendingPurchases before build. setListener routes
            // purchase updates to onPurchasesUpdated, and startConnection reports to
            // onBillingSetupFinished or onBillingServiceDisconnected.
            this.billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
            this.billingClient.startConnection(this);
            this.registerSkus(this.knownSkus);
            this.registerSkus(this.subscriptionSkus);
            // setValue must run on the main thread, so the constructor must run there too.
            this.billingFlowActive.setValue(Boolean.FALSE);           
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String str = billingResult.getDebugMessage();
        Log.d("TrivialDrive:BillingDataSource", "onBillingSetupFinished: " + responseCode + " " + str);
        if (responseCode != 0) {
            this.scheduleReconnect();
        } else {
            this.retryDelayMs = 1000L;
            this.connected = true;            
            this.querySkuDetails();
            this.refreshPurchases();
        }
    }

    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case 0:
                if (purchases != null) {
                    this.processPurchaseList(purchases, null);
                    ArrayList ownedSkus = getPurchases();
                    this.purchaseListener.applyRestoredPurchases(ownedSkus);
                    return;
                }
                Log.d("TrivialDrive:BillingDataSource", "Null Purchase List Returned from OK response!");
                break;
            case 1:
                Log.i("TrivialDrive:BillingDataSource", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 5:
                Log.e("TrivialDrive:BillingDataSource", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            case 7:
                Log.i("TrivialDrive:BillingDataSource", "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                Log.d("TrivialDrive:BillingDataSource", "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
        }

        this.billingFlowActive.postValue(Boolean.FALSE);
    }

    /**
     * Repeating an id replaces its LiveData and holder, so observers of the replaced LiveData get
     * no further updates.
     */
    public final void registerSkus(List<String> skus) {
        for (String sku : skus) {
            MutableLiveData skuMutableLiveData = new MutableLiveData<>();
            this.skuLiveDataMap.put(sku, skuMutableLiveData);
            SkuStateHolder stateHolder = new SkuStateHolder();
            this.skuStates.put(sku, stateHolder);
            
            MutableLiveData<ProductDetails> skuDetailsLiveData = new MutableLiveData<ProductDetails>() {
                // Requery product details when the last query is older than four hours
                public final void onActive() {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - BillingDataSource.this.lastSkuQueryTime > 14400000L) {
                        // Stamped before querying so other details LiveData activated at the same
                        // moment do not query again.
                        BillingDataSource.this.lastSkuQueryTime = SystemClock.elapsedRealtime();
                        Handler handler = BillingDataSource.mainHandler;
                        Log.v("TrivialDrive:BillingDataSource", "Skus not fresh, requerying");
                        BillingDataSource.this.querySkuDetails();
                    }
                }
            };
            
            this.skuDetailsLiveDataMap.put(sku, skuDetailsLiveData);
        }
    }

    /**
     * Takes the lock shared with refreshPurchases and processPurchaseList; the set ignores
     * duplicates.
     */
    public final void addPurchasedSkus(List<String> list) {
        synchronized(this.lock) {
            for (String skuList : list) {
                this.purchasedSkus.add(skuList);
            }
        }
    }

    @NonNull
    public final ArrayList getPurchases() {
        ArrayList ownedSkus = new ArrayList();

        for (Object o : this.skuStates.entrySet()) {
            String sku = (String) ((Map.Entry) o).getKey();
            if (this.consumableSkus.contains(sku)) {
                continue;
            }

            SkuStateHolder stateHolder = (SkuStateHolder) ((Map.Entry) o).getValue();
            if (stateHolder.state == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED) {
                ownedSkus.add((String) ((Map.Entry) o).getKey());
            } else if (includeUnacknowledged && stateHolder.state == SkuState.SKU_STATE_PURCHASED) {
                ownedSkus.add((String) ((Map.Entry) o).getKey());
            }
        }

        return ownedSkus;
    }

    /**
     * Returns false without a request when details are missing or any upgrade id is given;
     * otherwise launches the one product and returns true on code 0.
     */
    public final boolean launchBillingFlow(Activity activity, @NonNull String sku, String... upgradeSkusVarargs) {
        // Null until onProductDetailsResponse has posted details for this id.
        ProductDetails skuDetails = (ProductDetails) ((LiveData) this.skuDetailsLiveDataMap.get(sku)).getValue();

        if (skuDetails == null) {
            Log.e("TrivialDrive:BillingDataSource", "SkuDetails not found for: " + sku);
            return false;
        }

        if (upgradeSkusVarargs.length > 0) {
            return false;
        }

        // Build the product details params for the single product
        ArrayList paramsList = new ArrayList<>();
        // No offer token is set, so the params carry only the product details.
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(skuDetails);
        paramsList.add(paramsBuilder.build());

        // Build the billing flow params
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();

        // Launch the billing flow through the client. Success here only means the purchase UI was
        // started; its outcome arrives later through the purchase update callback.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

        if (billingResult.getResponseCode() == 0) {
            this.billingFlowActive.postValue(Boolean.TRUE);
            return true;
        }
        Log.e("TrivialDrive:BillingDataSource", "Billing failed: + " + billingResult.getDebugMessage());
        return false;
    }

    @Override
    public final void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        boolean unrecoverableError;
        switch (responseCode) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                    Log.e("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    unrecoverableError = true;
                    break;
               }
            case 0: {
                    Log.i("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    // An OK response with an empty list counts as an error and resets the stamp
                    // below, so the next onActive queries again.
                    if (skuDetailsList.isEmpty()) {
                        Log.e("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                        unrecoverableError = true;
                        break;
                    }
                    ArrayList postedDetails = new ArrayList();
                    for (ProductDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getProductId();
                        MutableLiveData detailsLiveData = (MutableLiveData) this.skuDetailsLiveDataMap.get(sku);
                        if (detailsLiveData != null) {
                            detailsLiveData.postValue(skuDetails);
                            postedDetails.add(skuDetails);
                            continue;
                        }
                        Log.e("TrivialDrive:BillingDataSource", "Unknown sku: " + sku);
                    }
                    if (!postedDetails.isEmpty()) {
                        // Store the product prices in the game controller
                        PurchaseListener mainCB = (PurchaseListener) purchaseListener;
                        mainCB.getClass();
                        if (postedDetails.size() > 0) {
                            for (ProductDetails skuDetails : (ArrayList<ProductDetails>) postedDetails) {
                                // Price data for each posted product is stored in the game
                                // controller under its product id.
                                ProductDetails.OneTimePurchaseOfferDetails offer = skuDetails.getOneTimePurchaseOfferDetails();
                                // The price comes from the one-time offer: formatted text, amount
                                // in micro-units (1990000 for 1.99) and currency code.
                                ProductPrice productInfo = new ProductPrice(offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
                                ((GameController) mainCB.activity.getData()).skuDetails.put(skuDetails.getProductId(), productInfo);
                            }
                        }
                        unrecoverableError = false;
                        break;
                    }
                    unrecoverableError = true;
                    break;
               }
            case 1:
               {
                    Log.i("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    unrecoverableError = true;
                    break;
               }
            default:
               {
                    Log.wtf("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    unrecoverableError = true;
                    break;
               }
        }
        
        // Example: after a failure the stamp is -14400000, so any later onActive queries again;
        // after a success no new query starts for four hours.
        if (responseCode == 0) {
            lastSkuQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastSkuQueryTime = -14400000L;
        }
        
        if (unrecoverableError) {
            purchaseListener.getClass();
        }
    }

    /**
     * Each PURCHASED purchase has its signature checked, its states applied, and is then consumed,
     * acknowledged, or recorded in purchasedSkus; other states only get their SKU states applied.
     * When the caller passes known ids, each one that no purchase mentioned is reset to
     * unpurchased and removed from purchasedSkus.
     */
    public final void processPurchaseList(List<Purchase> allPurchases, List<String> knownSkus) {
        HashSet updatedSkus = new HashSet();
        if (allPurchases != null) {
            for (Purchase purchase : allPurchases) {
                // Ids are marked seen before the signature check, so a rejected purchase still
                // keeps its ids from being reset at the end.
                for (String sku : purchase.getProducts()) {
                    MutableLiveData skuLiveData = (MutableLiveData) skuLiveDataMap.get(sku);
                    if (skuLiveData == null) {
                        Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                        continue;
                    }
                    updatedSkus.add(sku);
                }

                // 2 is pending. Any other store state counts as 1 (purchased).
                int purchaseState = purchase.getPurchaseState();
                // Only PURCHASED (1) purchases are verified and acted on; every other state falls
                // through to applyPurchaseStates below.
                if (purchaseState == 1) {
                    String key = this.publicKey;
                    if (key == null || key.contains("CONSTRUCT_YOUR")) {
                        // requirePublicKey is true from the constructor, so a null or placeholder
                        // key aborts the whole list with a RuntimeException.
                        if (this.requirePublicKey) {
                            throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
                        }
                    }

                    String signedData = purchase.getOriginalJson();
                    String signature;
                    boolean validPurchase;
                    // Signed data, key and signature must all be non-empty, or the purchase is
                    // rejected without verifying.
                    if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(signature = purchase.getSignature())) {
                        try {
                            validPurchase = SignatureVerifier.verify(SignatureVerifier.generatePublicKey(key), signedData, signature);
                        } catch (IOException e) {
                            Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            validPurchase = false;
                        }
                    } else {
                        Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                        validPurchase = false;
                    }

                    // A rejected purchase keeps its ids' old states and is neither consumed nor
                    // acknowledged.
                    if (!validPurchase) {
                        Log.e("TrivialDrive:BillingDataSource", "Invalid signature on purchase. Check to make sure your public key is correct.");
                        continue;
                    }

                    applyPurchaseStates(purchase);
                    boolean processed = false;
                    // Example: [consumable, other] resets processed to false and logs the mixture
                    // message, while [other, consumable] leaves it true.
                    for (String purchaseSku : purchase.getProducts()) {
                        if (this.consumableSkus.contains(purchaseSku)) {
                            processed = true;
                            continue;
                        }
                        if (processed) {
                            Log.e("TrivialDrive:BillingDataSource", "Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.getProducts().toString());
                            processed = false;
                            break;
                        }
                    }

                    if (processed) {
                        // Consume the purchase once
                        if (this.processedPurchases.contains(purchase)) {
                            continue;
                        }
                        this.processedPurchases.add(purchase);
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                        // The lambda captures the purchase so onPurchaseConsumed can update the
                        // right ids; the token it receives is not used.
                        ConsumeResponseListener consumeListener = (consumeResult, purchaseToken) -> onPurchaseConsumed(purchase, consumeResult);
                        // Consumes asynchronously; the result arrives in onPurchaseConsumed.
                        this.billingClient.consumeAsync(consumeParams, consumeListener);
                        continue;
                    }

                    if (!purchase.isAcknowledged()) {
                        // Acknowledge the purchase
                        BillingClient client = this.billingClient;
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                        // The ids count as owned right away when includeUnacknowledged is true,
                        // before the result arrives in onPurchaseAcknowledged.
                        client.acknowledgePurchase(acknowledgeParams, acknowledgeResult -> onPurchaseAcknowledged(purchase, acknowledgeResult));
                        if (includeUnacknowledged) {
                            addPurchasedSkus(purchase.getProducts());
                        }
                        continue;
                    }

                    addPurchasedSkus(purchase.getProducts());
                    continue;
                }

                // Pending or unspecified purchases reach here and only get their states set.
                applyPurchaseStates(purchase);
            }
        } else {
            Log.d("TrivialDrive:BillingDataSource", "Empty purchase list.");
        }

        // Example: with [a, b] passed and only a in the purchases, b is reset to unpurchased and
        // removed from purchasedSkus.
        if (knownSkus != null) {
            for (String knownSku : knownSkus) {
                if (!updatedSkus.contains(knownSku)) {
                    setSkuState(knownSku, SkuState.SKU_STATE_UNPURCHASED);
                    if (knownSku == null) {
                        continue;
                    }
                    synchronized (this.lock) {
                        this.purchasedSkus.remove(knownSku);
                    }
                }
            }
        }
    }
    
    /**
     * In-app and subscription SKUs are queried separately, and both responses arrive in
     * onProductDetailsResponse.
     * subscriptionSkus is created empty by the constructor.
     */
    public final void querySkuDetails() {
        BillingClient billingClient = this.billingClient;
        if (knownSkus != null && !knownSkus.isEmpty()) {
            ArrayList params = new ArrayList();
            for (String productId : knownSkus) {
                QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
                product.setProductId(productId);
                product.setProductType("inapp");
                params.add(product.build());
            }
            QueryProductDetailsParams.Builder queryProduct = QueryProductDetailsParams.newBuilder();
            queryProduct.setProductList(params);
            billingClient.queryProductDetailsAsync(queryProduct.build(), this);
        }
        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            ArrayList params = new ArrayList();
            for (String productId : subscriptionSkus) {
                QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
                product.setProductId(productId);
                product.setProductType("subs");
                params.add(product.build());
            }
            QueryProductDetailsParams.Builder queryProduct = QueryProductDetailsParams.newBuilder();
            queryProduct.setProductList(params);
            billingClient.queryProductDetailsAsync(queryProduct.build(), this);
        }
    }
        
    /**
     * Clears purchasedSkus under lock before querying "inapp" purchases; results go to a
     * PurchasesResponseHandler built on this source, and subscriptions are not queried.
     */
    public final void refreshPurchases() {
        Log.d("TrivialDrive:BillingDataSource", "Refreshing purchases.");
        synchronized(this.lock) {
            this.purchasedSkus.clear();
        }
        BillingClient client = this.billingClient;
        PurchasesResponseHandler responseHandler = new PurchasesResponseHandler(this);
        client.getClass();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), responseHandler);
        Log.d("TrivialDrive:BillingDataSource", "Refreshing purchases started.");
    }
    
    // The delay doubles after each attempt, up to 15 minutes
    public final void scheduleReconnect() {
        // Example delays: 1000, 2000, 4000 and so on up to 512000 ms, then 900000 ms for every
        // later attempt until setup succeeds.
        mainHandler.postDelayed(() -> this.billingClient.startConnection(this), this.retryDelayMs);
        this.retryDelayMs = Math.min(this.retryDelayMs * 2L, 900000L);
    }

    /**
     * The holder is updated at once so getPurchases sees the new state before the posted LiveData
     * value is delivered.
     */
    public final void setSkuState(@NonNull String sku, SkuState skuState) {
        MutableLiveData liveData = (MutableLiveData)this.skuLiveDataMap.get(sku);
        SkuStateHolder stateHolder = (SkuStateHolder) this.skuStates.get(sku);
        // Unregistered ids are only logged and change nothing.
        if (liveData != null && stateHolder != null) {
            liveData.postValue(skuState);
            stateHolder.state = skuState;
        } else {
            Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        }
    }

    /**
     * Maps each registered id of the purchase from getPurchaseState: 2 gives PENDING; 1 gives
     * PURCHASED_AND_ACKNOWLEDGED or PURCHASED depending on isAcknowledged; 0 gives UNPURCHASED.
     * Other values are logged and skipped.
     */
    public final void applyPurchaseStates(@NonNull Purchase purchase) {
        for (String sku : purchase.getProducts()) {
            MutableLiveData liveData = (MutableLiveData)this.skuLiveDataMap.get(sku);
            SkuStateHolder stateHolder = (SkuStateHolder) this.skuStates.get(sku);

            if (liveData == null || stateHolder == null) {
                Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                continue;
            }

            int purchaseState = purchase.getPurchaseState();

            SkuState newState;
            if (purchaseState != 0) {
                if (purchaseState != 1) {
                    if (purchaseState != 2) {
                        StringBuilder builder = new StringBuilder("Purchase in unknown state: ");
                        int loggedState = purchase.getPurchaseState();
                        Log.e("TrivialDrive:BillingDataSource", builder.append(loggedState).toString());
                        continue;
                    }

                    newState = SkuState.SKU_STATE_PENDING;
                    liveData.postValue(newState);
                    stateHolder.state = newState;
                    continue;
                }
                
                if (purchase.isAcknowledged()) {
                    newState = SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
                    liveData.postValue(newState);
                    stateHolder.state = newState;
                    continue;
                }

                newState = SkuState.SKU_STATE_PURCHASED;
                liveData.postValue(newState);
                stateHolder.state = newState;
                continue;
            }

            newState = SkuState.SKU_STATE_UNPURCHASED;
            liveData.postValue(newState);
            stateHolder.state = newState;
        }
    }

    /**
     * A consumed purchase is handed to the listener, which grants it, and its SKUs can be bought
     * again. A failed consume leaves the purchase to the next refresh.
     */
    public final void onPurchaseConsumed(@NonNull Purchase purchase, BillingResult billingResult) {
        // Removing before checking the result frees the purchase for a later processPurchaseList
        // pass on either outcome.
        this.processedPurchases.remove(purchase);
        if (billingResult.getResponseCode() == 0) {
            Log.d("TrivialDrive:BillingDataSource", "Consumption successful. Delivering entitlement.");
            for (String sku : purchase.getProducts()) {
                // States are reset before handlePurchase, so the listener already sees these ids
                // as unpurchased in the holders.
                setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
            }
            this.purchaseListener.handlePurchase(purchase);
        } else {
            Log.e("TrivialDrive:BillingDataSource", "Error while consuming: " + billingResult.getDebugMessage());
        }
    }

    /**
     * An acknowledged purchase moves its SKUs to purchased and acknowledged.
     */
    public final void onPurchaseAcknowledged(@NonNull Purchase purchase, BillingResult billingResult) {
        // A failure is only logged; the ids stay PURCHASED until a later purchase list shows the
        // purchase acknowledged.
        if (billingResult.getResponseCode() == 0) {
            for (String sku : purchase.getProducts()) {
                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
        } else {
            Log.e("TrivialDrive:BillingDataSource", "Error while acknowledging: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Clearing connected keeps resume from refreshing, and the retry keeps the grown delay.
        connected = false;
        scheduleReconnect();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d("TrivialDrive:BillingDataSource", "ON_RESUME");
        Boolean flowActive = (Boolean)this.billingFlowActive.getValue();
        boolean shouldRefresh = false;
        if (connected) {
            if (flowActive == null || !(boolean)flowActive) {
                shouldRefresh = true;
            }

            if (shouldRefresh) {
                this.refreshPurchases();
            }

            return;
        }
    }
    
    public interface BillingListener {
    }
}
