// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// h_2 holds the SDK's verbose-log flag p; l() reads it from the SDK settings; d shows the consent
// flow (k). No form is shown by the stand-in: the flow is kept as the last one asked for.
package com.velvovik.internal.services;

import ads.privacy.StorageInfo;
import ads.sdk.CasSdk;

public final class h_2 {
    public static boolean p;
    public static final ConsentFlows d = new ConsentFlows();

    public static final class ConsentFlows {
        public StorageInfo lastShown;

        /** Shows the consent flow (force: even when already answered). */
        public void k(StorageInfo flow, boolean force, boolean fromSettings) {
            lastShown = flow;
        }
    }

    public static boolean l() {
        return CasSdk.settings.d;
    }

    private h_2() {
    }
}
