// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// The SDK calls it back when a started request has initialized: with the ad manager, or with an
// error message (then ad is null).
package ads.request;

import ads.cas.CasAd;

public interface InitListener {
    void onInitialized(CasAd ad, String error);
}
