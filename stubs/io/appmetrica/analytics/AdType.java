// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), which no Maven registry
// here serves: the ad types the game reports revenue for.
package io.appmetrica.analytics;

public enum AdType {
    INTERSTITIAL, REWARDED, BANNER, OTHER
}
