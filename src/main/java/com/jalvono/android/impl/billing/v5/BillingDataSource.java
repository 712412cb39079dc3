/*
 * Keeps per-product purchase state for a fixed set of in-app product ids and drives purchases,
 * consumption and acknowledgement through a billing client of type c_2. The constructor registers
 * three things for each id: a state LiveData, a SkuStateHolder and a product-details LiveData. The
 * callback a then either marks the source connected, queries details and refreshes purchases, or
 * schedules a retry with a doubling delay; a disconnect also schedules a retry. Purchase results
 * reaching b go through processPurchases, which checks signatures, sets SKU states, consumes
 * consumable products once, acknowledges the rest and collects owned ids in purchasedSkus under
 * lock. Details responses in g fill the details LiveData and the shop prices, and
 * launchBillingFlow can only start a purchase once those details are present.
 */
package com.jalvono.android.impl.billing.v5;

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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.n0_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.x_2;
import com.applovin.exoplayer2.a.u_2;
import com.applovin.exoplayer2.a.y_2;
import com.gia.iloveftd.R;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;
import com.jalvono.ftdunlim.FTDAndroidApplication;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.PurchaseFailureRunnable;
import com.jalvono.ftdunlim.ShopState;
import com.jalvono.ftdunlim.FailureDialog;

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

import shop.ProductInfo;
import config.AppConfig;
import billing.PurchasesResponseHandler;
import billing.SignatureVerifier;
import billing.SingleLiveEvent;

import org.json.JSONObject;

public class BillingDataSource implements LifecycleObserver, m, com.android.billingclient.api.d_2, j_2 {
    
    public static volatile BillingDataSource instance;
    /**
     * Static, so every instance shares it; it runs the delayed reconnect that scheduleReconnect
     * posts, on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public final com.android.billingclient.api.c_2 billingClient;
    
    /**
     * Set true only by a successful setup result in a and cleared on disconnect; resume refreshes
     * purchases only while it is true.
     */
    public boolean connected = false;
    
    /**
     * Stored as BillingListener, which declares no methods; b and g cast it to
     * MainActivity.MainBillingCallback, which holds because the constructor only accepts that
     * type.
     */
    public final BillingListener listener;

    /**
     * When an array is given, Arrays.asList wraps it in a fixed-size list, so no id can be added
     * later; a null array gives an empty list and no in-app query.
     */
    public final List<String> inAppSkus;
    /**
     * Created empty by the constructor, so registerSkus registers nothing from it and the
     * subscription branch of querySkuDetails is skipped.
     */
    public final List<String> subscriptionSkus;
    /**
     * Maps each registered id to its SkuStateHolder; getOwnedSkus reads these holders directly
     * rather than the LiveData, whose posted values arrive later.
     */
    public final HashMap skuStates;
    /**
     * An id without an entry here counts as unknown: processPurchases, setSkuState and
     * applyPurchaseStates log it and leave it out.
     */
    @NonNull public final HashMap skuLiveDataMap;
    /**
     * launchBillingFlow reads cached details from here, so an id not registered at construction
     * has no entry and its lookup fails with a NullPointerException.
     */
    @NonNull public final HashMap skuDetailsLiveDataMap;
    public final SingleLiveEvent<List<String>> inAppSkusEvent;
    public final SingleLiveEvent<List<String>> subsSkusEvent;
    /**
     * Purchases whose consume request has been started, compared by Purchase equality, so the same
     * purchase in a later list is not consumed a second time.
     */
    public final HashSet<Object> processedPurchases;
    /**
     * Ids in here are consumed after purchase and are never reported by getOwnedSkus.
     */
    public final HashSet consumableSkus;
    /**
     * Encoded key handed to SignatureVerifier.generatePublicKey; a null value or one containing
     * "CONSTRUCT_YOUR" makes processPurchases throw while requirePublicKey is true.
     */
    public final String publicKey;

    public final boolean requirePublicKey;
    /**
     * Set true when a launch succeeds and posted false by b on its non-success paths; resume skips
     * the purchase refresh while it is true.
     */
    public final MutableLiveData<Boolean> billingFlowActive;
    /**
     * Delay for the next reconnect: starts at 1000 ms, doubles after each scheduled attempt up to
     * 900000 ms, and returns to 1000 ms after a successful setup.
     */
    public long retryDelayMs;
    /**
     * Compared with SystemClock.elapsedRealtime in the details LiveData's onActive. The start
     * value of -14400000 makes the first check pass: at an elapsed time of 5000 ms the difference
     * is 14405000, which exceeds the window of 14400000.
     */
    public long lastSkuQueryTime;

    /**
     * States of one product id as set by applyPurchaseStates and setSkuState; only the two
     * purchased states can count as owned in getOwnedSkus.
     */
    public static enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;

        private SkuState() {
        }
    }

    /**
     * Mutable box kept per id so the current state can be read synchronously; state stays null
     * until the first update, and getOwnedSkus leaves null out.
     */
    public static final class SkuStateHolder {
        public SkuState state = null;
    }
    
    /**
     * While true, a purchased but not yet acknowledged product counts as owned in getOwnedSkus and
     * is added to purchasedSkus as soon as its acknowledgement is requested.
     */
    public boolean includeUnacknowledged = true;
    /**
     * Guarded by lock; filled by addPurchasedSkus, cleared by refreshPurchases and trimmed at the
     * end of processPurchases.
     */
    public final HashSet purchasedSkus = new HashSet();
    public final Object lock = new Object();

    /**
     * All maps and lists are created before the client is constructed with this as its listener. A
     * null application throws IllegalArgumentException before any client is made.
     */
    public BillingDataSource(@NonNull Application application, String[] inApp, String[] consumable, MainActivity.MainBillingCallback billingListener, String key) {
        this.retryDelayMs = 1000L;
        this.lastSkuQueryTime = -14400000L;
        this.skuStates = new HashMap();
        this.listener = billingListener;
        this.publicKey = key;
        
        includeUnacknowledged = true;
        requirePublicKey = true;
        this.inAppSkus = inApp == null ? new ArrayList<>() : Arrays.asList(inApp);
        this.subscriptionSkus = new ArrayList<>();
        this.consumableSkus = new HashSet();
        
        this.skuLiveDataMap = new HashMap<>();
        this.skuDetailsLiveDataMap = new HashMap<>();
        this.processedPurchases = new HashSet<>();
        this.inAppSkusEvent = new SingleLiveEvent<>();
        this.subsSkusEvent = new SingleLiveEvent<>();
        this.billingFlowActive = new MutableLiveData<>();
        
        // A null array leaves the set empty, so every verified purchase goes the acknowledge path
        // instead of being consumed.
        if (consumable != null) {
            this.consumableSkus.addAll(Arrays.asList(consumable));
        }
        
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.billingClient = new com.android.billingclient.api.c_2(true, application, this);
            this.billingClient.f(this);
            // Ids are registered once here; calling registerSkus again for the same id would
            // replace its entries.
            this.registerSkus(this.inAppSkus);
            this.registerSkus(this.subscriptionSkus);
            // setValue, unlike postValue, must be called on the main thread, so the constructor
            // has to run there.
            this.billingFlowActive.setValue(Boolean.FALSE);           
        }
    }

    /**
     * Handles the result passed in by the client. Code 0 resets the retry delay, marks the source
     * connected, then queries product details and refreshes purchases; any other code schedules
     * another attempt through scheduleReconnect.
     */
    @Override
    public final void a(f billingResult) {
        int responseCode = billingResult.a;
        String str = billingResult.b;
        Log.d("TrivialDrive:BillingDataSource", "onBillingSetupFinished: " + responseCode + " " + str);
        if (responseCode != 0) {
            this.scheduleReconnect();
        } else {
            // Resetting here means a later disconnect starts again from a one-second retry rather
            // than from the grown delay.
            this.retryDelayMs = 1000L;
            this.connected = true;            
            this.querySkuDetails();
            this.refreshPurchases();
        }
    }

    /**
     * Handles the outcome of a purchase. On code 0 with a list, the purchases are processed, the
     * owned ids go to the listener's onOwnedSkusUpdated, and the method returns. Every other case
     * logs, posts false to billingFlowActive and, when the application flag allows, shows a
     * message with the code and runs the failure dialog on the UI thread.
     */
    @Override
    public final void b(@NonNull f billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.a;
        BillingListener listener = this.listener;
        switch (responseCode) {
            case 0:
                if (purchases != null) {
                    // A null knownSkus argument means no id missing from this list is reset to
                    // unpurchased; only the ids in these purchases change.
                    this.processPurchases(purchases, null);
                    ArrayList ownedSkus = getOwnedSkus();
                    ((MainActivity.MainBillingCallback) listener).onOwnedSkusUpdated(ownedSkus);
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
                Log.d("TrivialDrive:BillingDataSource", "BillingResult [" + billingResult.a + "]: " + billingResult.b);
        }

        // Reached on every path that does not return above, including an OK code with a null list,
        // so resume may refresh purchases again afterwards.
        this.billingFlowActive.postValue(Boolean.FALSE);

        int errorCode = billingResult.a;
        MainActivity activity = ((MainActivity.MainBillingCallback) listener).activity;
        boolean showErrors = false;
        try {
            showErrors = FTDAndroidApplication.getInstance(activity).showPurchaseErrors;
        } catch (Exception e) {
            // application state unavailable; errors are not shown
        }
        if (showErrors) {
            // The message appends the raw code, so a user cancel (code 1) shows the localized text
            // followed by "Code: 1".
            activity.getUiHelper().showMessage(activity.getUiHelper().getLocalizedString(R.string.purchase_not_processed) + "\nCode: " + errorCode);
            FailureDialog dialog = activity.getFailureDialog();
            if (dialog != null) {
                // Dialog work goes through runOnUiThread so it runs on the main thread whichever
                // thread delivers this callback; nothing happens when no dialog is set.
                activity.runOnUiThread(new PurchaseFailureRunnable(dialog));
            }
        }
    }

    /**
     * For each id, creates a fresh state LiveData, a SkuStateHolder and a details LiveData.
     * Repeating an id replaces its entries, so observers of the old LiveData stop getting updates.
     */
    public final void registerSkus(List<String> skus) {
        for (String sku : skus) {
            MutableLiveData skuMutableLiveData = new MutableLiveData<>();
            this.skuLiveDataMap.put(sku, skuMutableLiveData);
            SkuStateHolder stateHolder = new SkuStateHolder();
            this.skuStates.put(sku, stateHolder);
            
            // onActive runs when the LiveData gains its first active observer, so observing any
            // product's details can trigger a new query.
            MutableLiveData<i_2> skuDetailsLiveData = new MutableLiveData<i_2>() {
                // Requery product details when the last query is older than four hours
                public final void onActive() {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - BillingDataSource.this.lastSkuQueryTime > 14400000L) {
                        // The time is stamped before querying, so other details LiveData becoming
                        // active right after do not start another query; g later overwrites it
                        // with the response time or the reset value.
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
     * Runs under lock so it does not interleave with the clear in refreshPurchases or the removals
     * in processPurchases; duplicate ids collapse in the set.
     */
    public final void addPurchasedSkus(ArrayList<String> list) {
        synchronized(this.lock) {
            for (String skuList : list) {
                this.purchasedSkus.add(skuList);
            }
        }
    }

    /**
     * Builds a fresh list from skuStates. Consumable ids are skipped; PURCHASED_AND_ACKNOWLEDGED
     * always counts; PURCHASED counts only while includeUnacknowledged is true; null, pending and
     * unpurchased states are left out. Order follows HashMap iteration and is unspecified.
     */
    @NonNull
    public final ArrayList getOwnedSkus() {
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
     * Starts a purchase for one registered id from its cached details. Returns false when the
     * details have not arrived or when any upgrade id is passed. Otherwise it builds the request,
     * runs it through billingClient and returns true only for result code 0, which also sets
     * billingFlowActive. True only means the purchase screen was started; the outcome reaches b
     * later.
     */
    public final boolean launchBillingFlow(Activity activity, @NonNull String sku, String... upgradeSkusVarargs) {
        // The details value stays null until g has posted details for this id.
        i_2 skuDetails = (i_2) ((LiveData) this.skuDetailsLiveDataMap.get(sku)).getValue();

        if (skuDetails == null) {
            Log.e("TrivialDrive:BillingDataSource", "SkuDetails not found for: " + sku);
            return false;
        }

        // Upgrades are not handled: any extra id ends the call before a request is built.
        if (upgradeSkusVarargs.length > 0) {
            return false;
        }

        // Build the product details params for the single product
        ArrayList paramsList = new ArrayList<>();
        e_2.a_2.a_3 paramsBuilder = new e_2.a_2.a_3();
        paramsBuilder.a = skuDetails;
        if (skuDetails.a() != null) {
            skuDetails.a().getClass();
            // The offer token is copied only when a() returns an object; otherwise b is left
            // unset.
            paramsBuilder.b = skuDetails.a().b;
        }
        zzm.zzc(paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        zzm.zzc(paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
        paramsList.add(new e_2.a_2(paramsBuilder));
        // The list holds just the one entry built above, so the type loop skips index 0 and the
        // package loop compares the entry's package name with itself; both pass.
        ArrayList productParamsList = new ArrayList<>(paramsList);
        boolean hasProducts = !productParamsList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        e_2.a_2 firstParams = (e_2.a_2) productParamsList.get(0);
        for (int index = 0; index < productParamsList.size(); index++) {
            e_2.a_2 params = (e_2.a_2) productParamsList.get(index);
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (index != 0) {
                i_2 productDetails = params.a;
                if (!productDetails.d.equals(firstParams.a.d) && !productDetails.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        String packageName = firstParams.a.b.optString("packageName");
        for (e_2.a_2 params : (ArrayList<e_2.a_2>) productParamsList) {
            if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                    && !packageName.equals(params.a.b.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }

        // Build the billing flow params
        e_2 flowParams = new e_2();
        // a becomes true when the product's JSON has a non-empty packageName; this later decides
        // whether the client must support extra params.
        flowParams.a = hasProducts && !((e_2.a_2) productParamsList.get(0)).a.b.optString("packageName").isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        // Both arguments are null, so TextUtils.isEmpty is true twice, hasOldSkuPurchase is 0,
        // hasExternalTransactionId is false, and the check below cannot throw.
        int hasOldSkuPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSkuPurchase != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        e_2.b_2 updateParams = new e_2.b_2();
        updateParams.a = null;
        updateParams.b = 0;
        flowParams.d = updateParams;
        // f is set to an empty list, so the SkuDetails path in the launch block is not taken and
        // product data comes from the params list in e.
        flowParams.f = new ArrayList<>();
        flowParams.g = false;
        flowParams.e = zzu.zzk(productParamsList);

        // Launch the billing flow through the client
        com.android.billingclient.api.c_2 client = billingClient;
        f billingResult;
        // The labeled block lets each failure set billingResult, pass it to client.h and leave
        // with break, so the code after the block handles every outcome the same way.
        launch: {
            if (!client.b()) {
                billingResult = d0_2.l;
                client.h(billingResult);
            } else {
                ArrayList skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(flowParams.f);
                List productDetailsParamsList = flowParams.e;
                SkuDetails firstSkuDetails = (SkuDetails) zzz.zza(skuDetailsList, null);
                e_2.a_2 firstProductParams = (e_2.a_2) zzz.zza(productDetailsParamsList, null);
                String productType;
                String productId;
                if (firstSkuDetails != null) {
                    String id = firstSkuDetails.c();
                    productType = firstSkuDetails.b.optString("type");
                    productId = id;
                } else {
                    i_2 productDetails = firstProductParams.a;
                    productId = productDetails.c;
                    productType = productDetails.d;
                }
                // Product type "subs" needs the client's h flag; this source only queries "inapp"
                // ids, so the check passes for them.
                if (productType.equals("subs") && !client.h) {
                    zzb.zzo("BillingClient", "Current client doesn't support subscriptions.");
                    billingResult = d0_2.n;
                    client.h(billingResult);
                } else if ((flowParams.b == null && flowParams.c == null && flowParams.d.b == 0 && !flowParams.a && !flowParams.g ? 0 : 1) != 0 && !client.j) {
                    zzb.zzo("BillingClient", "Current client doesn't support extra params for buy intent.");
                    billingResult = d0_2.h;
                    client.h(billingResult);
                } else if (skuDetailsList.size() > 1 && !client.o) {
                    zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.");
                    billingResult = d0_2.p;
                    client.h(billingResult);
                } else if (!productDetailsParamsList.isEmpty() && !client.p) {
                    zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    billingResult = d0_2.r;
                    client.h(billingResult);
                } else {
                    boolean extraParamsSupported = client.j;
                    Handler clientHandler = client.c;
                    Future future;
                    // Without j, the request is built from the product id and type alone and all
                    // bundle steps below are skipped.
                    if (extraParamsSupported) {
                        Bundle bundle = zzb.zzf(flowParams, client.k, client.q, client.r, client.b);
                        if (!skuDetailsList.isEmpty()) {
                            ArrayList<String> detailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            boolean hasSerializedDocId = false;
                            for (Object item : skuDetailsList) {
                                SkuDetails details = (SkuDetails) item;
                                JSONObject json = details.b;
                                if (!json.optString("skuDetailsToken").isEmpty()) {
                                    detailsTokens.add(json.optString("skuDetailsToken"));
                                }
                                String offerIdToken = json.optString("offerIdToken");
                                if (offerIdToken.isEmpty()) {
                                    offerIdToken = json.optString("offer_id_token");
                                }
                                String offerId = json.optString("offer_id");
                                int offerType = json.optInt("offer_type");
                                String serializedDocId = json.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                                hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                serializedDocIds.add(serializedDocId);
                            }
                            if (!detailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                            }
                            if (hasOfferIdToken) {
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocId) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            if (skuDetailsList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                for (int index = 1; index < skuDetailsList.size(); index++) {
                                    additionalSkus.add(((SkuDetails) skuDetailsList.get(index)).c());
                                    additionalSkuTypes.add(((SkuDetails) skuDetailsList.get(index)).b.optString("type"));
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        } else {
                            // Taken because skuDetailsList is empty. With the single product,
                            // index 0 adds its tokens but nothing to additionalSkus, so neither
                            // additional list is put into the bundle.
                            ArrayList<String> additionalSkus = new ArrayList<>(productDetailsParamsList.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsParamsList.size() - 1);
                            ArrayList<String> detailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> serializedDocIds = new ArrayList<>();
                            for (int index = 0; index < productDetailsParamsList.size(); index++) {
                                e_2.a_2 params = (e_2.a_2) productDetailsParamsList.get(index);
                                i_2 productDetails = params.a;
                                if (!productDetails.f.isEmpty()) {
                                    detailsTokens.add(productDetails.f);
                                }
                                // An offer token is added for every product, even an empty one, so
                                // the list keeps one entry per product.
                                offerIdTokens.add(params.b);
                                String serializedDocId = productDetails.g;
                                if (!TextUtils.isEmpty(serializedDocId)) {
                                    serializedDocIds.add(serializedDocId);
                                }
                                if (index > 0) {
                                    additionalSkus.add(((e_2.a_2) productDetailsParamsList.get(index)).a.c);
                                    additionalSkuTypes.add(((e_2.a_2) productDetailsParamsList.get(index)).a.d);
                                }
                            }
                            // This key is always put on this path, so the check that follows
                            // requires client.m for any launch built from product details.
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            if (!detailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                            }
                            if (!serializedDocIds.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                            billingResult = d0_2.q;
                            client.h(billingResult);
                            break launch;
                        }
                        boolean hasPackageName;
                        // The package name is taken from the SkuDetails JSON when present, else
                        // from the first product's JSON; hasPackageName records whether either was
                        // non-empty for the API version choice.
                        if (firstSkuDetails == null || TextUtils.isEmpty(firstSkuDetails.b.optString("packageName"))) {
                            if (firstProductParams != null && !TextUtils.isEmpty(firstProductParams.a.b.optString("packageName"))) {
                                bundle.putString("skuPackageName", firstProductParams.a.b.optString("packageName"));
                                hasPackageName = true;
                            } else {
                                hasPackageName = false;
                            }
                        } else {
                            bundle.putString("skuPackageName", firstSkuDetails.b.optString("packageName"));
                            hasPackageName = true;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        Intent activityIntent = activity.getIntent();
                        if (activityIntent == null) {
                            zzb.zzo("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion",
                                        client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // First match wins: p with a non-empty params list gives 17, else n with a
                        // package name gives 15, else k gives 9, else 6. The params list here
                        // always has one entry, so any client with p uses 17.
                        int apiVersion = client.p && !productDetailsParamsList.isEmpty() ? 17 : client.n && hasPackageName ? 15 : client.k ? 9 : 6;
                        // The request runs through client.j with a 5000 ms limit on clientHandler;
                        // the get below also waits at most 5000 ms.
                        future = client.j(new s_2(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, clientHandler);
                    } else {
                        future = client.j(new x_2(client, productId, productType, 1), 5000L, null, clientHandler);
                    }
                    try {
                        // Blocks the calling thread for up to 5000 ms while the buy intent is
                        // prepared.
                        Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = zzb.zzb(bundle, "BillingClient");
                        String debugMessage = zzb.zzk(bundle, "BillingClient");
                        // A non-zero code is copied with its debug message into a new f, so the
                        // caller sees the code from the response bundle.
                        if (responseCode != 0) {
                            zzb.zzo("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            billingResult = new f();
                            billingResult.a = responseCode;
                            billingResult.b = debugMessage;
                            client.h(billingResult);
                            break launch;
                        }
                        // The purchase screen is shown through ProxyBillingActivity, started from
                        // the given activity with the BUY_INTENT pending intent from the response.
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                    } catch (TimeoutException | CancellationException e) {
                        zzb.zzp("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                        billingResult = d0_2.m;
                        client.h(billingResult);
                        break launch;
                    } catch (Exception e) {
                        zzb.zzp("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                        billingResult = d0_2.l;
                        client.h(billingResult);
                        break launch;
                    }
                    billingResult = d0_2.k;
                }
            }
        }

        // Only a code of 0 marks the flow active; any other result is logged with its debug
        // message and the method returns false.
        if (billingResult.a == 0) {
            this.billingFlowActive.postValue(Boolean.TRUE);
            return true;
        }
        Log.e("TrivialDrive:BillingDataSource", "Billing failed: + " + billingResult.b);
        return false;
    }

    /**
     * Handles a product-details response. On code 0 it posts each detail to the LiveData of its
     * product id, skipping unregistered ids, and stores a ProductInfo for each posted id in the
     * activity's shop state, keyed by id. Every code then updates lastSkuQueryTime, which governs
     * the four-hour requery in onActive.
     */
    public final void g(@NonNull f billingResult, ArrayList skuDetailsList) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        BillingListener listener = this.listener;
        boolean unrecoverableError;
        switch (responseCode) {
            // These error codes, like 1 and unknown codes, are only logged; no retry is started
            // from here.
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
                    // An OK response with an empty list posts nothing and counts as an error, and
                    // the time reset below lets the next onActive query again.
                    if (skuDetailsList.isEmpty()) {
                        Log.e("TrivialDrive:BillingDataSource", "onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                        unrecoverableError = true;
                        break;
                    }
                    ArrayList postedDetails = new ArrayList();
                    for (i_2 skuDetails : (ArrayList<i_2>) skuDetailsList) {
                        String sku = skuDetails.c;
                        MutableLiveData detailsLiveData = (MutableLiveData) this.skuDetailsLiveDataMap.get(sku);
                        if (detailsLiveData != null) {
                            detailsLiveData.postValue(skuDetails);
                            postedDetails.add(skuDetails);
                            continue;
                        }
                        Log.e("TrivialDrive:BillingDataSource", "Unknown sku: " + sku);
                    }
                    if (!postedDetails.isEmpty()) {
                        // Store the product prices in the shop state
                        MainActivity.MainBillingCallback mainCB = (MainActivity.MainBillingCallback) listener;
                        mainCB.getClass();
                        if (postedDetails.size() > 0) {
                            for (i_2 skuDetails : (ArrayList<i_2>) postedDetails) {
                                // Prices are stored only for ids whose details were posted, keyed
                                // by the product id c, replacing any earlier entry for that id.
                                ProductInfo productInfo = new ProductInfo(skuDetails.a().a);
                                ((ShopState) mainCB.activity.getShopState()).productInfos.put(skuDetails.c, productInfo);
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
        
        // Example: a failure resets the value to -14400000, so the next onActive at any positive
        // elapsed time sees a difference above 14400000 and queries again; a success stamps the
        // current time and holds queries off for four hours.
        if (responseCode == 0) {
            lastSkuQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastSkuQueryTime = -14400000L;
        }
        
        if (unrecoverableError) {
            listener.getClass();
        }
    }

    /**
     * Turns a list of purchases into SKU states and follow-up requests. Each purchase mapped to
     * state 1 has its signature checked; a valid one gets its states applied and is then consumed
     * once if consumable, acknowledged if not yet acknowledged, or added to purchasedSkus.
     * Purchases mapped to 2 only get their states applied. When knownSkus is given, each listed id
     * that no purchase mentioned is reset to unpurchased and dropped from purchasedSkus.
     */
    public final void processPurchases(List<Purchase> allPurchases, List<String> knownSkus) {
        HashSet updatedSkus = new HashSet();
        if (allPurchases != null) {
            for (Purchase purchase : allPurchases) {
                // Registered ids are recorded before the signature check, so an id from a rejected
                // purchase still counts as seen and is not reset at the end.
                for (String sku : (ArrayList<String>) purchase.a()) {
                    MutableLiveData skuLiveData = (MutableLiveData) skuLiveDataMap.get(sku);
                    if (skuLiveData == null) {
                        Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                        continue;
                    }
                    updatedSkus.add(sku);
                }

                // A raw purchaseState of 4 becomes 2, which applyPurchaseStates marks pending; any
                // other value, or a missing one read as 1, becomes 1. Example: raw 4 skips the key
                // and signature steps and goes straight to applyPurchaseStates.
                int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                if (purchaseState == 1) {
                    String key = this.publicKey;
                    if (key == null || key.contains("CONSTRUCT_YOUR")) {
                        // requirePublicKey is true from the constructor, so a null or placeholder
                        // key ends the whole call with a RuntimeException and later purchases in
                        // the list are not handled.
                        if (this.requirePublicKey) {
                            throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
                        }
                        AppConfig.getInstance().getClass();
                        AppConfig.getInstance().getClass();
                        AppConfig.getInstance().getClass();
                        AppConfig.getInstance().getClass();
                        AppConfig.getInstance().getClass();
                    }

                    String signedData = purchase.a;
                    String signature;
                    boolean validPurchase;
                    // Signed data, key and signature must all be non-empty; if any is empty the
                    // purchase fails without SignatureVerifier being called.
                    if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(signature = purchase.b)) {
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

                    // A rejected purchase leaves its ids' states as they were and is neither
                    // consumed nor acknowledged.
                    if (!validPurchase) {
                        Log.e("TrivialDrive:BillingDataSource", "Invalid signature on purchase. Check to make sure your public key is correct.");
                        continue;
                    }

                    // States are applied before any consume or acknowledge request starts, so the
                    // ids first show PURCHASED or PURCHASED_AND_ACKNOWLEDGED.
                    applyPurchaseStates(purchase);
                    boolean processed = false;
                    // processed becomes true at the first consumable id and is reset only when a
                    // non-consumable id follows one. Example: [consumable, other] ends false and
                    // logs the mixture message, while [other, consumable] ends true.
                    for (String purchaseSku : (ArrayList<String>) purchase.a()) {
                        if (this.consumableSkus.contains(purchaseSku)) {
                            processed = true;
                            continue;
                        }
                        if (processed) {
                            Log.e("TrivialDrive:BillingDataSource", "Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.a().toString());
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
                        JSONObject purchaseJson = purchase.c;
                        // The token is read from "token", falling back to "purchaseToken".
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        g consumeParams = new g();
                        consumeParams.a = token;
                        y_2 consumeListener = new y_2(4, this, purchase);
                        com.android.billingclient.api.c_2 client = this.billingClient;
                        // When b() reports false, the consume listener gets d0_2.l at once and no
                        // request is made.
                        if (!client.b()) {
                            consumeListener.a(d0_2.l);
                            continue;
                        }
                        // The consume request runs with a 30000 ms limit; when client.j returns
                        // null, the listener gets the result of client.i instead.
                        if (client.j(new x_2(client, consumeParams, consumeListener, 2), 30000L, new n0_2(consumeParams, consumeListener), client.g()) == null) {
                            consumeListener.a(client.i());
                        }
                        continue;
                    }

                    // A missing "acknowledged" field reads as true, so only an explicit false
                    // starts an acknowledgement.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        // Acknowledge the purchase
                        com.android.billingclient.api.c_2 client = this.billingClient;
                        JSONObject purchaseJson = purchase.c;
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        com.android.billingclient.api.a_2 acknowledgeParams = new com.android.billingclient.api.a_2();
                        acknowledgeParams.a = token;
                        u_2 acknowledgeListener = new u_2(6, this, purchase);
                        // The failure cases are tried in order: b() false gives d0_2.l, an empty
                        // token gives d0_2.i, k false gives d0_2.b; otherwise the request runs
                        // with a 30000 ms limit, and a null future passes client.i to the
                        // listener.
                        if (!client.b()) {
                            acknowledgeListener.b(d0_2.l);
                        } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                            zzb.zzo("BillingClient", "Please provide a valid purchase token.");
                            acknowledgeListener.b(d0_2.i);
                        } else if (!client.k) {
                            acknowledgeListener.b(d0_2.b);
                        } else if (client.j(new q_2(client, acknowledgeParams, acknowledgeListener), 30000L, new com.android.billingclient.api.r_2(acknowledgeListener, 0), client.g()) == null) {
                            acknowledgeListener.b(client.i());
                        }
                        // With includeUnacknowledged true, the ids count as purchased as soon as
                        // the request is issued, whatever its result.
                        if (includeUnacknowledged) {
                            addPurchasedSkus(purchase.a());
                        }
                        continue;
                    }

                    // Acknowledged non-consumable purchases are the other way into purchasedSkus.
                    addPurchasedSkus(purchase.a());
                    continue;
                }

                // Purchases mapped to 2 reach here and are marked pending; they are not added to
                // purchasedSkus.
                applyPurchaseStates(purchase);
            }
        } else {
            Log.d("TrivialDrive:BillingDataSource", "Empty purchase list.");
        }

        // Example: knownSkus [a, b] with purchases that mention only a resets b to unpurchased and
        // removes it from purchasedSkus, while a keeps the state set above.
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
     * Sends one details request per product type, each listing every id of that type, with this as
     * the response listener; an empty list sends no request.
     */
    public final void querySkuDetails() {
        com.android.billingclient.api.c_2 billingClient = this.billingClient;
        if (inAppSkus != null && !inAppSkus.isEmpty()) {
            ArrayList params = new ArrayList();
            for (String productId : inAppSkus) {
                n.b_2.a_2 product = new n.b_2.a_2();
                product.a = productId;
                product.b = "inapp";
                params.add(product.a());
            }
            n.a_2 queryProduct = new n.a_2();
            queryProduct.a(params);
            billingClient.e(new n(queryProduct), this);
        }
        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            ArrayList params = new ArrayList();
            for (String productId : subscriptionSkus) {
                n.b_2.a_2 product = new n.b_2.a_2();
                product.a = productId;
                product.b = "subs";
                params.add(product.a());
            }
            n.a_2 queryProduct = new n.a_2();
            queryProduct.a(params);
            billingClient.e(new n(queryProduct), this);
        }
    }
        
    /**
     * Clears purchasedSkus under lock, then asks the client for "inapp" purchases through a
     * PurchasesResponseHandler built on this source; subscription purchases are not queried.
     */
    public final void refreshPurchases() {
        Log.d("TrivialDrive:BillingDataSource", "Refreshing purchases.");
        synchronized(this.lock) {
            this.purchasedSkus.clear();
        }
        com.android.billingclient.api.c_2 client = this.billingClient;
        PurchasesResponseHandler responseHandler = new PurchasesResponseHandler(this);
        client.getClass();
        client.k("inapp", responseHandler);
        Log.d("TrivialDrive:BillingDataSource", "Refreshing purchases started.");
    }
    
    // The delay doubles after each attempt, up to 15 minutes
    public final void scheduleReconnect() {
        // The current delay is used for this attempt and the doubled value is kept for the next
        // one. Example: 1000, 2000, 4000 and so on up to 512000 ms, after which 1024000 is capped
        // at 900000.
        mainHandler.postDelayed(new androidx.core.widget.d_2(this, 26), this.retryDelayMs);
        this.retryDelayMs = Math.min(this.retryDelayMs * 2L, 900000L);
    }

    /**
     * Posts the new state to the id's LiveData, which observers get later on the main thread, and
     * sets the holder at once so getOwnedSkus sees it straight away; an unregistered id is only
     * logged.
     */
    public final void setSkuState(@NonNull String sku, SkuState skuState) {
        MutableLiveData liveData = (MutableLiveData)this.skuLiveDataMap.get(sku);
        SkuStateHolder stateHolder = (SkuStateHolder) this.skuStates.get(sku);
        if (liveData != null && stateHolder != null) {
            liveData.postValue(skuState);
            stateHolder.state = skuState;
        } else {
            Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        }
    }

    /**
     * Sets the state of each registered id in the purchase: mapped state 2 gives PENDING; state 1
     * gives PURCHASED_AND_ACKNOWLEDGED when "acknowledged" is true or missing, else PURCHASED.
     * Unregistered ids are logged and skipped.
     */
    public final void applyPurchaseStates(@NonNull Purchase purchase) {
        for (String sku : (ArrayList<String>) purchase.a()) {
            MutableLiveData liveData = (MutableLiveData)this.skuLiveDataMap.get(sku);
            SkuStateHolder stateHolder = (SkuStateHolder) this.skuStates.get(sku);

            if (liveData == null || stateHolder == null) {
                Log.e("TrivialDrive:BillingDataSource", "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                continue;
            }

            JSONObject skuDetails = purchase.c;
            int purchaseState;
            // Same mapping as in processPurchases: raw 4 becomes 2, anything else becomes 1.
            if (skuDetails.optInt("purchaseState", 1) != 4) {
                purchaseState = 1;
            } else {
                purchaseState = 2;
            }

            SkuState newState;
            if (purchaseState != 0) {
                if (purchaseState != 1) {
                    if (purchaseState != 2) {
                        StringBuilder builder = new StringBuilder("Purchase in unknown state: ");
                        int loggedState = 1;
                        if (skuDetails.optInt("purchaseState", 1) == 4) {
                            loggedState = 2;
                        }
                        Log.e("TrivialDrive:BillingDataSource", builder.append(loggedState).toString());
                        continue;
                    }

                    newState = SkuState.SKU_STATE_PENDING;
                    liveData.postValue(newState);
                    stateHolder.state = newState;
                    continue;
                }
                
                if (skuDetails.optBoolean("acknowledged", true)) {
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

    @Override
    public final void onBillingServiceDisconnected() {
        // Clearing connected stops resume from refreshing until setup succeeds again; the retry
        // uses the current delay instead of resetting it.
        connected = false;
        scheduleReconnect();
    }

    /**
     * Runs on each ON_RESUME of a lifecycle this source observes; purchases are refreshed only
     * while connected and while no purchase flow is marked active, and a null flag counts as
     * inactive.
     */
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
    
    /**
     * Declares no methods; the code that uses the listener casts it to
     * MainActivity.MainBillingCallback.
     */
    public interface BillingListener {
    }
}
