// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
package adlisteners;

import com.velvovik.internal.content.d_2;

public interface InterstitialCallback {
    void onShown(d_2 ad);

    void onFailed(String message);

    void onClosed();

    void onComplete();
}
