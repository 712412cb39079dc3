package ads.manager;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.UnityAds;

import ads.AdNetwork;
import ads.unit.AdUnit;

import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.ftdunlim.template.GameStateBase;


/**
 * The game's adapter over Unity Ads (interstitial and rewarded video). Unity's callbacks come in
 * through UnityInitListener and the load and show listeners, which drive the coordinator.
 * The Unity game id is the app key of UNITY in the ad config; its param1 and param2 name the
 * interstitial and rewarded placements (Unity's default ones when unset).
 */
public final class UnityAdProvider extends AdUnit {
    /** Reinitializations allowed in a row before the provider gives up until the next success. */
    public static final int MAX_REINIT_ATTEMPTS = 3;
    /** The shortest time between two reinitializations. */
    public static final long REINIT_GAP_MS = 5000L;

    public final AdSession session;
    public long lastLoadTime;
    public long lastShowTime;
    public boolean loading;
    public boolean showing;
    public boolean interstitialLoaded;
    public boolean rewardedLoaded;
    /** Passed on to the next initialization listener: retry again when that one fails too. */
    public boolean retryOnFailure = true;
    public int reinitAttempts;
    public long lastInitTime;

    public UnityAdProvider(AdSession session) {
        super(session);
        this.session = session;
    }

    public final Context getContext() {
        return getActivity();
    }

    /** The player allowed personalised ads (consent status 2, 3 or 4). */
    public final boolean hasConsent() {
        try {
            int status = GameStateBase.instance.consentManager.getConsentStatus();
            return status == 2 || status == 3 || status == 4;
        } catch (Exception e) {
            return false;
        }
    }

    private AdAppKey getAppKey() {
        return getCoordinator().adManager.getAdVarData().getAppKey(AdNetwork.UNITY);
    }

    private String getInterstitialPlacement() {
        AdAppKey appKey = getAppKey();
        return appKey != null && appKey.getParam1() != null ? appKey.getParam1() : "Interstitial_Android";
    }

    private String getRewardedPlacement() {
        AdAppKey appKey = getAppKey();
        return appKey != null && appKey.getParam2() != null ? appKey.getParam2() : "Rewarded_Android";
    }

    /**
     * Starts Unity Ads for the formats it is still needed for: interstitials while UNITY is not
     * allowed for them yet, rewarded videos while enabled and not allowed yet.
     */
    public final void initialize(boolean retry) {
        AdManager coordinator = getCoordinator();
        AdAppKey appKey = getAppKey();
        boolean needInter = !coordinator.isInterstitialTypeAllowed(AdNetwork.UNITY) && session.interstitialNetworks.contains(AdNetwork.UNITY);
        boolean needReward = enabled && !coordinator.isRewardedTypeAllowed(AdNetwork.UNITY) && session.rewardedNetworks.contains(AdNetwork.UNITY);
        if (appKey == null || appKey.getKey() == null || (!needInter && !needReward)) {
            return;
        }
        lastInitTime = System.currentTimeMillis();
        UnityAds.initialize(getContext().getApplicationContext(), appKey.getKey(), false,
                new UnityInitListener(this, needInter, needReward, retry));
    }

    /** A reinitialization is allowed a few times in a row, spaced by REINIT_GAP_MS. */
    public final boolean canRetry() {
        return reinitAttempts < MAX_REINIT_ATTEMPTS && System.currentTimeMillis() - lastInitTime > REINIT_GAP_MS;
    }

    public final void reinitialize(boolean retry) {
        reinitAttempts++;
        initialized = false;
        getCoordinator().allowedInterstitialTypes.remove(AdNetwork.UNITY);
        notifyReinit(AdNetwork.UNITY);
        initialize(retry);
    }

    /** The network becomes allowed for rewarded videos. */
    public final void onAdAvailable(AdNetwork network) {
        initialized = true;
        reinitAttempts = 0;
        if (getCoordinator().allowedRewardedTypes != null) {
            getCoordinator().allowedRewardedTypes.add(network);
        }
    }

    public final void loadInterstitial(AdNetwork network) {
        initialized = true;
        lastLoadTime = System.currentTimeMillis();
        UnityAds.load(getInterstitialPlacement(), new InterstitialLoadListener(this));
    }

    public final void loadRewarded(AdNetwork network) {
        initialized = true;
        lastLoadTime = System.currentTimeMillis();
        UnityAds.load(getRewardedPlacement(), new RewardedLoadListener(this));
    }

    @Override
    public boolean isReady() {
        return interstitialLoaded;
    }

    @Override
    public boolean canShow() {
        return rewardedLoaded;
    }

    @Override
    public AdNetwork getAdSource() {
        return AdNetwork.UNITY;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        initialize(retryOnFailure);
    }

    @Override
    public int getAdTypeId() {
        return AdNetwork.UNITY.ordinal();
    }

    @Override
    public void loadAd() {
        AdManager coordinator = getCoordinator();
        if (!interstitialLoaded) {
            coordinator.onInterstitialFailed(AdNetwork.UNITY);
            notifyLoadFailed(AdNetwork.UNITY);
            return;
        }
        coordinator.pendingInterstitialType = AdNetwork.UNITY;
        lastShowTime = System.currentTimeMillis();
        Activity activity = getActivity();
        UnityAds.show(activity, getInterstitialPlacement(), new InterstitialShowListener(this));
    }

    @Override
    public void showAd() {
        AdManager coordinator = getCoordinator();
        if (!rewardedLoaded) {
            coordinator.onRewardedFailed(AdNetwork.UNITY);
            notifyFailed(AdNetwork.UNITY);
            return;
        }
        coordinator.pendingRewardedType = AdNetwork.UNITY;
        lastShowTime = System.currentTimeMillis();
        UnityAds.show(getActivity(), getRewardedPlacement(), new RewardedShowListener(this));
    }

    @Override
    public void refreshAd() {
        if (!initialized) {
            if (canRetry()) {
                initialize(retryOnFailure);
            }
            return;
        }
        if (!interstitialLoaded) {
            loadInterstitial(AdNetwork.UNITY);
        }
    }

    @Override
    public void prepareAd() {
        if (!initialized) {
            if (canRetry()) {
                initialize(retryOnFailure);
            }
            return;
        }
        if (!rewardedLoaded) {
            loadRewarded(AdNetwork.UNITY);
        }
    }
}
