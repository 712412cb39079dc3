/*
 * Holds one self-promotion list entry: the AdPart settings plus a promoted package, store id,
 * reward, default locale, and per-locale icon, title and body maps. It mirrors the dialog entry
 * without the name and no-reward texts. getDefaultTitle and getDefaultBody read their map at
 * defaultLoc and give null when the map is absent or lacks that locale, while the Loc getters
 * return whole maps.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;
import ads.PackageIdProvider;

import java.util.Map;

public class AdSelfPromoListPart extends AdPart implements PackageIdProvider, IMarkerGsonSerializable {
    private String packageId;
    private String storeId;
    private String defaultLoc;
    private int reward;
    private Map<String, String> icon;
    private Map<String, String> title;
    private Map<String, String> body;

    public AdSelfPromoListPart(AdNetwork adNetwork, String placeKey, String id, int priority, Map<String, Integer> maxShowCount, String packageId, String storeId, int reward, String defaultLoc, Map<String, String>icon, Map<String, String>title, Map<String, String>body, AdPartLoc loc, int timeoutSec, int priceoutSec, String navBar, String appBar) {
        super(adNetwork, placeKey, id, priority, maxShowCount, loc, timeoutSec, priceoutSec, navBar, appBar);

        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.icon = icon;
        this.title = title;
        this.body = body;
    }

    public Map<String, String> getBodyLoc() {
        return body;
    }

    public String getDefaultBody() {
        return body == null ? null : body.get(defaultLoc);
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    public String getDefaultTitle() {
        return title == null ? null : title.get(defaultLoc);
    }

    public Map<String, String> getIcon() {
        return icon;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public int getReward() {
        return reward;
    }

    public String getStoreId() {
        // A null storeId makes the package id serve as the store id too.
        return storeId == null ? packageId : storeId;
    }

    public Map<String, String> getTitleLoc() {
        return title;
    }

    @Override
    public String toString() {
        // Uses AdPart's text only; this class's fields are left out.
        return super.toString();
    }
}
