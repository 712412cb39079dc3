package ads.unit;

import android.app.Activity;

import java.util.HashSet;

import ads.AdNetwork;
import ads.manager.AdManager;
import ads.manager.AdSession;
import com.jalvono.ftdunlim.MainActivity;

/**
 * Base of the game's adapters over one ad network SDK (CasAdapter, UnityAdProvider), registered in
 * the AdSession. Interstitials: refreshAd loads, isReady tells it is loaded, loadAd shows it (or
 * reports the failure to the coordinator). Rewarded videos: prepareAd loads, canShow tells it is
 * loaded, showAd shows it. The SDK callbacks reach the coordinator, the session's host.
 */
public abstract class AdUnit {
    /** The session the adapter is registered in; its host is the coordinator. */
    public final AdSession host;
    /** Rewarded videos are wanted (the coordinator's refreshAdStates). */
    public boolean enabled;
    /** The SDK has initialized for this adapter. */
    public boolean initialized;
    /** The SDK request carries the privacy (consent) settings. */
    public boolean isNeedInfo;
    /** Lowest Android API level the network's SDK runs on; 0: any. */
    public int minSdkVersion;

    public AdUnit(AdSession host) {
        this.host = host;
    }

    /** An interstitial is loaded. */
    public abstract boolean isReady();

    /** A rewarded video is loaded. */
    public abstract boolean canShow();

    public abstract AdNetwork getAdSource();

    public abstract void setEnabled(boolean enabled);

    public abstract int getAdTypeId();

    /** Shows the loaded interstitial. */
    public abstract void loadAd();

    /** Shows the loaded rewarded video. */
    public abstract void showAd();

    /** Loads an interstitial. */
    public abstract void refreshAd();

    /** Loads a rewarded video. */
    public abstract void prepareAd();

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public final AdManager getCoordinator() {
        return (AdManager) host.host;
    }

    public Activity getActivity() {
        return getCoordinator().activity;
    }

    /** The interstitial was not ready when asked for: it is loaded again. */
    public void notifyLoadFailed(AdNetwork network) {
        refreshAd();
    }

    /** The rewarded video was not ready when asked for: it is loaded again. */
    public void notifyFailed(AdNetwork network) {
        prepareAd();
    }

    /**
     * The SDK starts over: until it has initialized again the network is not offered for
     * rewarded videos.
     */
    public void notifyReinit(AdNetwork network) {
        initialized = false;
        HashSet rewardedTypes = getCoordinator().allowedRewardedTypes;
        if (rewardedTypes != null) {
            rewardedTypes.remove(network);
        }
    }

    /** A shown ad was closed: the next ones are loaded. */
    public void markClosed(AdNetwork network) {
        refreshAd();
        if (enabled) {
            prepareAd();
        }
    }

    /**
     * A rewarded video was watched to the end: the host grants the reward of the video's request
     * code (the reward kind). notifyHost carries the failures only.
     */
    public void rewardGranted(AdNetwork network) {
        AdManager coordinator = getCoordinator();
        ((MainActivity) coordinator.activityHost).onRewardedVideoCompleted(coordinator.statusCode);
    }

    /**
     * The SDK is let go: the adapter neither loads nor shows until it is set up again, and the
     * network is not offered for rewarded videos until then.
     */
    public void shutdown(AdNetwork network) {
        enabled = false;
        notifyReinit(network);
    }
}
