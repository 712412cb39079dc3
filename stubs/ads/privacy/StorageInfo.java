// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// The consent-flow settings handed to a request, or shown from the settings screen.
package ads.privacy;

import android.app.Activity;

public final class StorageInfo {
    public String privacyUrl;
    /** The activity the consent form shows over. */
    public Activity activity;
    /** Told when the consent flow is dismissed. */
    public Object callback;
}
