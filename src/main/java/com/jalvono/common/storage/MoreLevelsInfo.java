/*
 * Describes another package through a text map, a package id and a store id, with getters only.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.Map;

public class MoreLevelsInfo implements IMarkerGsonSerializable {

    private Map<String, String> text;

    private String packageId;

    private String storeId;

    public String getPackageId() {
        return packageId;
    }

    /**
     * Falls back to packageId when storeId is unset; with storeId null and packageId "p", this
     * returns "p".
     */
    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
