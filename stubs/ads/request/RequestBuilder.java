// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// start() initializes at once and calls the listener back.
package ads.request;

import android.app.Activity;

import ads.cas.AdPartType;
import ads.cas.CasAd;
import ads.privacy.StorageInfo;
import ads.sdk.CasSdk;

import java.util.Arrays;
import java.util.EnumSet;

public final class RequestBuilder {
    public StorageInfo privacy;
    public String casId;
    public InitListener listener;
    private final EnumSet<AdPartType> types = EnumSet.noneOf(AdPartType.class);

    public RequestBuilder setTypes(AdPartType... adTypes) {
        types.clear();
        types.addAll(Arrays.asList(adTypes));
        return this;
    }

    public CasAd start(Activity activity) {
        if (casId == null || casId.isEmpty()) {
            throw new IllegalArgumentException("CAS id is empty");
        }
        if (CasSdk.failLoading) {
            if (listener != null) {
                listener.onInitialized(null, "Initialization failed");
            }
            return null;
        }
        CasAd ad = new CasAd(casId, EnumSet.copyOf(types.isEmpty() ? EnumSet.allOf(AdPartType.class) : types));
        if (listener != null) {
            listener.onInitialized(ad, null);
        }
        return ad;
    }
}
