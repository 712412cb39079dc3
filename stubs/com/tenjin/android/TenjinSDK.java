// Stand-in for the Tenjin attribution SDK (com.tenjin.android), which no Maven registry here
// serves: only the members the game calls. Nothing is sent anywhere; each call is logged.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public final class TenjinSDK {

    private static final String TAG = "TenjinSDK";
    private static TenjinSDK instance;

    public enum AppStoreType {
        googleplay, amazon, other
    }

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        Log.i(TAG, "setAppStore " + appStore);
    }

    public void setCacheEventSetting(boolean cache) {
        Log.i(TAG, "setCacheEventSetting " + cache);
    }

    public void optInOutUsingCMP() {
        Log.i(TAG, "optInOutUsingCMP");
    }

    public void connect() {
        Log.i(TAG, "connect");
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        Log.i(TAG, "transaction " + productId + " " + quantity + " x " + unitPrice + " " + currencyCode);
    }
}
