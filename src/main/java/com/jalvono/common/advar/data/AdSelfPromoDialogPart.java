/*
 * Holds one self-promotion dialog entry on top of the shared AdPart settings: a promoted package,
 * its store id, a reward amount, and per-locale maps for the icon, title, body, no-reward title
 * and body, and name. The constructor passes the common ad arguments to AdPart and stores the rest
 * exactly as given, keeping the caller's maps rather than copies. Each getDefault method reads one
 * map at the defaultLoc key, so a missing map and a locale absent from the map both give null. The
 * Loc and NR getters and getIcon return whole maps for callers that choose a locale themselves.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;
import ads.PackageIdProvider;

import java.util.Map;

public class AdSelfPromoDialogPart extends AdPart implements PackageIdProvider, IMarkerGsonSerializable {
    private String packageId;
    private String storeId;
    /**
     * Every getDefault lookup uses this key, so it must match a key in the localized maps for
     * those getters to return text.
     */
    private String defaultLoc;
    private int reward;
    private Map<String, String> icon;
    private Map<String, String> title;
    private Map<String, String> body;
    private Map<String, String> titleNR;
    private Map<String, String> bodyNR;
    private Map<String, String> name;

    public AdSelfPromoDialogPart(AdNetwork adNetwork, String placeKey,
                                 String id, int priority, Map<String, Integer> maxShowCount,
                                 String packageId, String storeId, int reward, String defaultLoc,
                                 Map<String, String>icon,
                                 Map<String, String>title,
                                 Map<String, String>body,
                                 Map<String, String>titleNR,
                                 Map<String, String>bodyNR,
                                 Map<String, String>name,
                                 AdPartLoc loc, int timeoutSec, int priceoutSec,
                                 String navBar, String appBar) {
        super(adNetwork, placeKey, id, priority, maxShowCount, loc, timeoutSec, priceoutSec, navBar, appBar);

        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.icon = icon;
        this.title = title;
        this.body = body;
        this.titleNR = titleNR;
        this.bodyNR = bodyNR;
        this.name = name;
    }

    public Map<String, String> getBodyLoc() {
        return body;
    }

    public Map<String, String> getBodyNR() {
        return bodyNR;
    }

    public String getDefaultBody() {
        return body == null ? null : body.get(defaultLoc);
    }

    public String getDefaultBodyNoReward() {
        return bodyNR == null ? null : bodyNR.get(defaultLoc);
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    public String getDefaultName() {
        return name == null ? null : name.get(defaultLoc);
    }

    public String getDefaultTitle() {
        return title == null ? null : title.get(defaultLoc);
    }

    public String getDefaultTitleNoReward() {
        return titleNR == null ? null : titleNR.get(defaultLoc);
    }

    public Map<String, String> getIcon() {
        return icon;
    }

    public Map<String, String> getNameLoc() {
        return name;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public int getReward() {
        return reward;
    }

    public String getStoreId() {
        // Falls back to packageId when no store id was given, so a part built with a null storeId
        // and packageId "a.b" reports "a.b" as both ids.
        return storeId == null ? packageId : storeId;
    }

    public Map<String, String> getTitleLoc() {
        return title;
    }

    public Map<String, String> getTitleNR() {
        return titleNR;
    }

    @Override
    public String toString() {
        // Delegates to AdPart, so none of this class's own fields appear in the text.
        return super.toString();
    }
}
