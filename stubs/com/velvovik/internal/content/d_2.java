// Stand-in for the CAS mediation SDK (renamed in this project; no Maven registry serves it): only
// the members the game's CAS glue (ads/manager/CasAdapter.kt, InterstitialListener, the rewarded
// listener) calls. No ad network is contacted: see ads.cas.CasAd for the behaviour.
// d_2 is the content of a shown ad; e.d() gives the name of the network that served it.
package com.velvovik.internal.content;

import ads.cas.AdPartType;

public final class d_2 {
    public final Source e;
    public final AdPartType type;

    public d_2(String casId, AdPartType type) {
        this.e = new Source("CAS stand-in (" + casId + ")");
        this.type = type;
    }

    public static final class Source {
        private final String networkName;

        Source(String networkName) {
            this.networkName = networkName;
        }

        public String d() {
            return networkName;
        }
    }
}
