/*
 * Runs one of three deferred actions against an ads.manager.AdManager owner, chosen by the type
 * code fixed at construction. Code 0 creates the owner's main Handler. Code 1 finishes an
 * interstitial: it notifies the owner's callback and tracker and resets call limits as the ad
 * config asks. Any other code retries an interstitial load, passing the owner's failed-attempt
 * count.
 */
package ad.manager;

import ads.AdNetwork;

import android.os.Handler;

import listeners.CompletionListener;

public final class AdCallbackRunnable implements Runnable {
    public final int type;
    public final ads.manager.AdManager owner;

    public AdCallbackRunnable(ads.manager.AdManager manager, int type) {
        this.type = type;
        this.owner = manager;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Handler init
                try {
                    ads.manager.AdManager manager = this.owner;
                    // new Handler() binds to the Looper of the thread running this runnable and
                    // throws when that thread has none; the catch then leaves mainHandler
                    // unchanged.
                    manager.mainHandler = new Handler();
                } catch (Exception ignored) { }
                break;
            case 1:
                ads.manager.AdManager manager = this.owner;
                AdLifecycleCallback interstitialTracker = manager.interstitialTracker;
                AdManager adManager = manager.adManager;
                CompletionListener interstitialCallback = manager.interstitialCallback;
                if (interstitialCallback != null) {
                    try {
                        // The callback is told 2 before the config flags are read. Its exceptions
                        // are swallowed, so the tracker still runs.
                        interstitialCallback.onComplete(2);
                    } catch (Exception ignored) { }
                }
                boolean showInParallel = adManager.getAdVarData().isPromoCauseLimitLikeInterstitial();
                boolean applyLimit = adManager.getAdVarData().isPromoCauseCallInterstitialLimit();
                if (showInParallel) {
                    // When the first config flag is set, a destroyed owner gets no stop time, no
                    // limit reset and no tracker call.
                    if (!manager.destroyed) {
                        manager.lastAdStopMs = System.currentTimeMillis();
                        if (applyLimit) {
                            manager.resetCallInterstitialLimits();
                        }
                        interstitialTracker.onAdShown();
                        manager.pendingInterstitialType = null;
                    }
                } else {
                    if (applyLimit) {
                        manager.resetCallInterstitialLimits();
                    }
                    try {
                        interstitialTracker.onAdShown();
                    } catch (Exception ignored) { }
                }
                break;
            default:
                ads.manager.AdManager adMgr = this.owner;
                adMgr.loadInterstitial(adMgr.failedLoadAttempts, null);
                break;
        }
    }

    /**
     * Always selects the code 1 branch of run, whatever network is passed.
     */
    public AdCallbackRunnable(ads.manager.AdManager owner, AdNetwork adType) {
        this.type = 1;
        this.owner = owner;
    }
}
