package com.jalvono.ftdunlim;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Replaces the billing library's product list with the public products field below.
 */
public final class ProductPurchase  extends Purchase {

    public ArrayList products;

    @Override
    public final List getProducts() {
        return this.products;
    }

    /**
     * Both strings are passed unchanged to Purchase, which can throw JSONException.
     */
    public ProductPurchase(String str, String str2) throws JSONException {
        super(str, str2);
    }
}
