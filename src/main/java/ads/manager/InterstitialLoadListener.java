/*
 * Tracks whether a Unity interstitial is loaded for UnityAdProvider, and retries Unity
 * initialization when a load fails because initialization failed.
 */
package ads.manager;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

public final class InterstitialLoadListener implements IUnityAdsLoadListener {
    public final UnityAdProvider provider;

    public InterstitialLoadListener(UnityAdProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placement) {
        provider.interstitialLoaded = true;
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placement, UnityAds.UnityAdsLoadError error, String message) {
        UnityAdProvider p = provider;
        p.interstitialLoaded = false;
        try {
            // Only INITIALIZE_FAILED triggers reinitialize, and only while canRetry allows; other
            // errors just clear the flag.
            if (error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED && p.canRetry()) {
                p.reinitialize(p.retryOnFailure);
            }
        } catch (Exception ex) {
        }
    }
}
