/*
 * Feeds Unity interstitial show events back into the timing and limit state of AdManager, reached
 * by casting session.host, and reloads the next ad after each completion.
 */
package ads.manager;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import ads.AdNetwork;

public final class InterstitialShowListener implements IUnityAdsShowListener {
    public final UnityAdProvider provider;

    public InterstitialShowListener(UnityAdProvider provider) {
        this.provider = provider;
    }

    /**
     * A show start counts as the last ad start and restarts the call limits; nothing is updated
     * after destroy.
     */
    @Override
    public final void onUnityAdsShowStart(String placement) {
        UnityAdProvider p = provider;
        p.interstitialLoaded = false;
        AdSession session = p.session;
        AdManager host = (AdManager) session.host;
        if (host.destroyed) {
            return;
        }
        host.lastAdStartMs = System.currentTimeMillis();
        host.resetCallInterstitialLimits();
        host.interstitialTracker.onAdHidden();
        host.pendingInterstitialType = null;
    }

    @Override
    public final void onUnityAdsShowClick(String placement) {
    }

    @Override
    public final void onUnityAdsShowFailure(String placement, UnityAds.UnityAdsShowError error, String message) {
        UnityAdProvider p = provider;
        p.interstitialLoaded = false;
        try {
            // NOT_INITIALIZED may reinitialize the SDK. The failure reaches onInterstitialFailed
            // only while UNITY is the pending type, so a show nobody is waiting for starts no
            // retry.
            if (error == UnityAds.UnityAdsShowError.NOT_INITIALIZED && p.canRetry()) {
                p.reinitialize(p.retryOnFailure);
            }
        } catch(Exception ex) {}
        AdManager host = (AdManager) p.session.host;
        if (host.pendingInterstitialType == AdNetwork.UNITY) {
            host.onInterstitialFailed(AdNetwork.UNITY);
        }
    }

    @Override
    public final void onUnityAdsShowComplete(String placement, UnityAds.UnityAdsShowCompletionState state) {
        UnityAdProvider p = provider;
        p.interstitialLoaded = false;
        AdSession session = p.session;
        AdManager host = (AdManager) session.host;
        // The close is reported before the destroyed check, so it is sent even after destroy.
        host.interstitialStats.reportAdClose(AdNetwork.UNITY, null, null, session.userId, session.userCountry);
        if (!host.destroyed) {
            host.lastAdStopMs = System.currentTimeMillis();
            host.resetCallInterstitialLimits();
            host.interstitialTracker.onAdShown();
            host.pendingInterstitialType = null;
        }
        // A fresh Unity interstitial is requested after every completion, whatever the completion
        // state.
        p.loadInterstitial(AdNetwork.UNITY);
    }
}
