// Stand-in for com.android.billingclient.api.Purchase of Google Play Billing (not served by any
// Maven registry here): a purchase as the store's JSON and signature describe it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only some of Play Billing's Purchase accessors are kept here: the order id, purchase time and
 * quantity, for example, have no getter in this stub.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        ArrayList<String> products = new ArrayList<>();
        if (parsedJson.has("productIds")) {
            JSONArray productIds = parsedJson.optJSONArray("productIds");
            if (productIds != null) {
                for (int index = 0; index < productIds.length(); index++) {
                    products.add(productIds.optString(index));
                }
            }
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    /**
     * The store's state 4 is pending; any other state counts as purchased.
     */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", 1) != 4 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return parsedJson.optBoolean("acknowledged", true);
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Purchase)) {
            return false;
        }
        Purchase purchase = (Purchase) other;
        return originalJson.equals(purchase.getOriginalJson())
                && (signature == null ? purchase.getSignature() == null : signature.equals(purchase.getSignature()));
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    /**
     * Play Billing's PurchaseState also defines UNSPECIFIED_STATE as 0; this stub keeps only the
     * two values that getPurchaseState can return.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
