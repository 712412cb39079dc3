// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
package ads.sdk;

public final class CasSdk {
    /** The SDK's global settings. */
    public static final Settings settings = new Settings();

    /** The stand-in setting: when on, no ad loads and a started request reports an error. */
    public static boolean failLoading = false;

    public static final class Settings {
        /** Debug mode (verbose logs). */
        public boolean d;
    }

    private CasSdk() {
    }
}
