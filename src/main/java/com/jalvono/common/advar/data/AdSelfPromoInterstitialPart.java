/*
 * Holds one self-promotion interstitial entry: the AdPart settings plus a promoted package, its
 * store id, a reward, a default locale and two string maps named port and land. The constructor
 * hands the common ad arguments to AdPart and stores the rest unchanged. Only the package and
 * store ids have getters here.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;
import ads.PackageIdProvider;

import java.util.Map;

public class AdSelfPromoInterstitialPart extends AdPart implements PackageIdProvider, IMarkerGsonSerializable {
    private String packageId;
    private String storeId;
    private String defaultLoc;
    private int reward;
    private Map<String, String> port;
    private Map<String, String> land;

    public AdSelfPromoInterstitialPart(AdNetwork adNetwork, String placeKey,
                                       String id, int priority, Map<String, Integer> maxShowCount,
                                       String packageId, String storeId, int reward, String defaultLoc,
                                       Map<String, String>port,
                                       Map<String, String>land,
                                       AdPartLoc loc, int timeoutSec, int priceoutSec,
                                       String navBar, String appBar) {
        super(adNetwork, placeKey, id, priority, maxShowCount, loc, timeoutSec, priceoutSec, navBar, appBar);

        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.port = port;
        this.land = land;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public String getStoreId() {
        // Returns packageId when storeId is null, so a part with no separate store id is looked up
        // by its package id.
        return storeId == null ? packageId : storeId;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
