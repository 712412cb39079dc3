// Stand-in for com.android.billingclient.api.ProductDetails of Google Play Billing (not served by any
// Maven registry here): a product as the store publishes it, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject parsedJson;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * Play Billing's ProductDetails rejects JSON whose productId or type is empty; this stub
     * accepts it and the getters then return an empty string.
     */
    ProductDetails(String jsonString) throws JSONException {
        this.parsedJson = new JSONObject(jsonString);
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        this.oneTimePurchaseOfferDetails = offer != null ? new OneTimePurchaseOfferDetails(offer) : null;
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    public String getProductType() {
        return parsedJson.optString("type");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject offerJson;

        OneTimePurchaseOfferDetails(JSONObject offerJson) {
            this.offerJson = offerJson;
        }

        public String getFormattedPrice() {
            return offerJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return offerJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return offerJson.optString("priceCurrencyCode");
        }
    }
}
