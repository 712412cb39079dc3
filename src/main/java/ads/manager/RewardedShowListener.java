/*
 * Handles Unity rewarded-video show events: clears the pending rewarded type, forwards failures to
 * AdManager.onRewardedFailed, reloads after each completion and grants the reward.
 */
package ads.manager;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import ads.AdNetwork;

public final class RewardedShowListener implements IUnityAdsShowListener {
    public final UnityAdProvider provider;

    public RewardedShowListener(UnityAdProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onUnityAdsShowStart(String placement) {
        UnityAdProvider p = provider;
        p.rewardedLoaded = false;
        AdSession session = p.session;
        AdManager host = (AdManager) session.host;
        // Pending state is cleared only on a live, initialized host.
        if (!host.destroyed && host.initialized) {
            System.currentTimeMillis();
            host.pendingRewardedType = null;
        }
    }

    @Override
    public final void onUnityAdsShowClick(String placement) {
    }

    @Override
    public final void onUnityAdsShowFailure(String placement, UnityAds.UnityAdsShowError error, String message) {
        UnityAdProvider p = provider;
        p.rewardedLoaded = false;
        try {
            if (error == UnityAds.UnityAdsShowError.NOT_INITIALIZED && p.canRetry()) {
                p.reinitialize(p.retryOnFailure);
            }
        } catch(Exception ex) {}
        AdManager host = (AdManager) p.session.host;
        // Forwarded only while UNITY is the pending rewarded type, after any reinitialize attempt
        // above.
        if (host.pendingRewardedType == AdNetwork.UNITY) {
            host.onRewardedFailed(AdNetwork.UNITY);
        }
    }

    @Override
    public final void onUnityAdsShowComplete(String placement, UnityAds.UnityAdsShowCompletionState state) {
        UnityAdProvider p = provider;
        p.rewardedLoaded = false;
        AdSession session = p.session;
        AdManager host = (AdManager) session.host;
        // The close is reported before the destroyed and initialized checks.
        host.rewardedStats.reportAdClose(AdNetwork.UNITY, null, null, session.userId, session.userCountry);
        if (!host.destroyed && host.initialized) {
            System.currentTimeMillis();
            host.pendingRewardedType = null;
        }
        p.loadRewarded(AdNetwork.UNITY);
        // Only a COMPLETED state grants the reward; a skipped video still triggers the reload
        // above but gets no reward.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            p.rewardGranted(AdNetwork.UNITY);
        }
    }
}
