// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// h_2 holds the SDK's verbose-log flag p; l() reads it from the SDK settings.
package com.velvovik.internal.services;

import ads.sdk.CasSdk;

public final class h_2 {
    public static boolean p;

    public static boolean l() {
        return CasSdk.settings.d;
    }

    private h_2() {
    }
}
