/*
 * Keeps the rewarded-loaded flag of UnityAdProvider in step with Unity load results.
 */
package ads.manager;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

public final class RewardedLoadListener implements IUnityAdsLoadListener {
    public final UnityAdProvider provider;

    public RewardedLoadListener(UnityAdProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placement) {
        provider.rewardedLoaded = true;
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placement, UnityAds.UnityAdsLoadError error, String message) {
        UnityAdProvider p = provider;
        p.rewardedLoaded = false;
        try {
            // A failure caused by failed initialization retries initialization when canRetry
            // allows, passing on the provider's retryOnFailure setting.
            if (error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED && p.canRetry()) {
                p.reinitialize(p.retryOnFailure);
            }
        } catch (Exception ex) {
        }
    }
}
