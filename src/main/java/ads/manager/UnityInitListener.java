/*
 * Finishes Unity Ads start-up for UnityAdProvider: passes consent to the SDK, opens the Unity
 * interstitial path in AdManager and requests the first ads, or retries initialization on failure.
 */
package ads.manager;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import ads.AdNetwork;

public final class UnityInitListener implements IUnityAdsInitializationListener {
    public final UnityAdProvider provider;
    /**
     * Fixed at construction; the first two choose which formats to load, and retryOnFailure is
     * handed to reinitialize.
     */
    public final boolean loadInterstitial;
    public final boolean loadRewarded;
    public final boolean retryOnFailure;

    public UnityInitListener(UnityAdProvider provider, boolean loadInterstitial, boolean loadRewarded, boolean retryOnFailure) {
        this.provider = provider;
        this.loadInterstitial = loadInterstitial;
        this.loadRewarded = loadRewarded;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public final void onInitializationComplete() {
        UnityAdProvider p = provider;
        AdSession session = p.session;
        // Consent is written to Unity MetaData as gdpr.consent true only when the provider reports
        // consent; otherwise no consent value is committed here.
        if (p.hasConsent()) {
            try {
                ((AdManager) session.host).adManager.getClass();
            } catch (Exception ex) {
            }
            ((AdManager) session.host).adManager.getClass();
            try {
                MetaData meta = new MetaData(p.getContext().getApplicationContext());
                meta.set("gdpr.consent", true);
                meta.commit();
            } catch (Exception ex) {
            }
        }
        // UNITY is added to allowedInterstitialTypes before the load, so isInterstitialTypeAllowed
        // accepts Unity from then on.
        if (loadInterstitial) {
            ((AdManager) session.host).allowedInterstitialTypes.add(AdNetwork.UNITY);
            p.loadInterstitial(AdNetwork.UNITY);
        }
        if (loadRewarded) {
            // onAdAvailable is called before the rewarded load is requested.
            p.onAdAvailable(AdNetwork.UNITY);
            p.loadRewarded(AdNetwork.UNITY);
        }
    }

    @Override
    public final void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        UnityAdProvider p = provider;
        try {
            // Initialization failures retry only while canRetry allows, passing this listener's
            // retryOnFailure on.
            if (p.canRetry()) {
                p.reinitialize(retryOnFailure);
            }
        } catch(Exception ex) {}
    }
}
