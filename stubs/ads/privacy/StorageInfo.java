// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// The consent-flow settings handed to a request.
package ads.privacy;

public final class StorageInfo {
    public String privacyUrl;
    /** Told when the consent flow is dismissed. */
    public Object callback;
}
