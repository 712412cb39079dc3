/*
 * Carries only the common AdPart settings and maps its inherited id onto a PromoPlacement through
 * getWhere.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;
import ads.PromoPlacement;

import java.util.Map;

public class AdSelfPromoInterstitialToDialogPart extends AdPart implements IMarkerGsonSerializable {

    public AdSelfPromoInterstitialToDialogPart(AdNetwork adNetwork,
                                       String placeKey, String id, int priority, Map<String, Integer> maxShowCount,
                                       AdPartLoc loc, int timeoutSec, int priceoutSec,
                                       String navBar, String appBar) {
        super(adNetwork, placeKey, id, priority, maxShowCount, loc, timeoutSec, priceoutSec, navBar, appBar);
    }

    public PromoPlacement getWhere() {
        // Scans every PromoPlacement in turn and returns the first whose code equals id. It
        // returns null when none matches, including when id is null, because equals(null) is
        // false.
        String wh = id;
        for (PromoPlacement v : PromoPlacement.values()) {
            if (v.code.equals(wh)) {
                return v;
            }
        }
        return null;
    }


}
