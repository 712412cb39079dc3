/*
 * Chooses, paces and starts interstitial and rewarded-video ads for the game, taking the choice of
 * ad source from ad.manager.AdManager.pickAdPart and leaving the display to show tasks posted on
 * its templateHolder. showInterstitial and loadRewardedVideo each start a chain: a part is picked,
 * SITE and self-promo cases are handled inline, and network ads are handed off, after which the
 * Unity listeners report back through onInterstitialFailed, onRewardedFailed and the shared timing
 * fields. A failure retries with the failed source added to an exclusion set until a configured
 * attempt limit, where the chain stops and is reported. The call-interstitial limits (level count
 * and time window) and the minimum gaps since the last ad start and stop live in fields that
 * resetCallInterstitialLimits and the listeners refresh. The destroyed and initialized flags gate
 * most entry points, so the order of initialization and destroy decides what still runs.
 */
package ads.manager;

import android.app.Activity;
import android.os.Handler;

import strings.StringSource;
import app.ftdunlim.dispatch.DispatchTask;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdRewardedVideoPart;
import com.jalvono.common.advar.data.AdSelfPromoInterstitialToDialogPart;
import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.MarkerInterface;
import com.jalvono.ftdunlim.template.AdTemplate;

import ad.manager.ActivityHost;
import ad.manager.AdCallbackRunnable;
import ad.manager.AdLifecycleCallback;
import ad.manager.AdRequestHelper;
import ad.manager.ReadyCallback;
import ad.manager.StringHolder;

import ads.AdNetwork;
import ads.PackageIdProvider;
import ads.PreloadTrigger;
import ads.PromoPlacement;
import listeners.CompletionListener;
import ads.host.RewardedHost;
import ads.unit.AdUnit;
import ads.privacy.StorageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Implements ReadyCallback so the shared ad manager can signal readiness, and RewardedHost for the
 * rewarded flow; the Unity listeners reach this object by casting their session's host to this
 * class, so the session must hold this instance.
 */
public final class AdManager implements ReadyCallback, RewardedHost {
    public final ad.manager.AdManager adManager;
    public Activity activity;
    public final MarkerInterface gameState;
    public final DispatchTask placementProvider;
    public final AdStatTracker interstitialStats;
    public final AdLifecycleCallback interstitialTracker;
    public AdRequestHelper adRequestHelper;
    public HashMap adCache;
    /**
     * False until set outside the constructor; while false the rewarded path only notifies the
     * host with status 1, and isRewardedTypeAllowed returns false.
     */
    public boolean initialized;
    /**
     * Set by destroy; methods that check it return early, and the listeners skip their timing
     * updates.
     */
    public boolean destroyed;
    /**
     * Not assigned by the constructor; showInterstitial posts to it whenever it draws a positive
     * delay.
     */
    public Handler mainHandler;
    public final Random random;
    /**
     * Sources that failed in the current interstitial chain; passed to pickAdPart as the exclusion
     * set and cleared when a chain restarts or reaches the attempt limit.
     */
    public final HashSet interstitialFailedTypes;
    public AdPart currentInterstitialPart;
    public CompletionListener interstitialCallback;
    public AdRewardedVideoPart currentRewardedPart;
    /**
     * The show-failure listener forwards a Unity failure only when this equals UNITY;
     * loadInterstitial and the show callbacks set it back to null.
     */
    public AdNetwork pendingInterstitialType;
    public AdNetwork pendingRewardedType;
    public final HashMap placementControllers;
    public final HashMap pendingPlacements;
    /**
     * Null until the first pick of a chain; true makes the retries use the coefficients configured
     * for after a monetary ad.
     */
    public Boolean lastWasMonetary;
    public StringSource callback;
    public AdStatTracker rewardedStats;
    public final HashSet allowedInterstitialTypes;
    /**
     * Not created by the constructor, so it must be assigned before isRewardedTypeAllowed reads
     * it.
     */
    public HashSet allowedRewardedTypes;
    public ActivityHost activityHost;
    public AdSession session;
    /**
     * Wall-clock time before which the time-period call limit blocks interstitials;
     * resetCallInterstitialLimits sets it to now plus the configured period.
     */
    public long callInterstitialUntilMs;
    /**
     * Level ends still to pass before the level-count limit stops blocking; only first attempts
     * consume it, in isCallInterstitialBlocked.
     */
    public int callInterstitialLevelsLeft;
    /**
     * Zero means no ad has started yet, so the start-gap check in canShowInterstitial passes.
     */
    public long lastAdStartMs = 0;
    public long lastAdStopMs = 0;
    /**
     * Passed unchanged as the code argument of every notifyHost call in this class.
     */
    public int statusCode;
    public PromoPlacement rewardedPlacement;
    /**
     * Not created by the constructor; onRewardedFailed adds to it, so it must be assigned before a
     * rewarded failure arrives.
     */
    public HashSet rewardedFailedTypes;
    public int failedLoadAttempts = 0;
    public int failedRewardedAttempts = 0;
    /**
     * When true and isPrvtIntstInGp is on, canShowInterstitial refuses calls that do not come from
     * the timer; showInterstitial clears it.
     */
    public boolean interstitialLimitHit = false;
    /**
     * Set by onReady when the shared manager is not yet initialized.
     */
    public boolean showPendingAfterLoad = false;

    /**
     * Assigns adManager before calling resetCallInterstitialLimits, which reads its config. The
     * random generator is seeded with the time and drives the show delay. Rewarded-side fields
     * such as rewardedStats, rewardedFailedTypes and allowedRewardedTypes stay null here.
     */
    public AdManager(ad.manager.AdManager adManager, MarkerInterface gameState, DispatchTask placementProvider, AdStatTracker stats, AdLifecycleCallback tracker, Activity activity) {
        this.adManager = adManager;
        this.placementProvider = placementProvider;
        this.gameState = gameState;
        this.interstitialStats = stats;
        this.interstitialTracker = tracker;
        this.destroyed = false;
        this.random = new Random(System.currentTimeMillis());
        this.interstitialFailedTypes = new HashSet();
        this.placementControllers = new HashMap();
        this.pendingPlacements = new HashMap();
        this.lastWasMonetary = null;
        this.allowedInterstitialTypes = new HashSet();
        resetCallInterstitialLimits();
        this.initialized = false;
        this.activity = activity;
    }

    /**
     * Also copied into each SelfPromoDialogPresenter created afterwards; presenters already cached
     * keep the resolver they were built with.
     */
    @Override
    public final void setResourceResolver(StringSource adCallback) {
        this.callback = adCallback;
    }

    /**
     * Ignores readiness signals from any other manager instance. When this one is ready, the
     * session's adapters are cleared, then either refreshed now or, if the shared manager is not
     * initialized, flagged through showPendingAfterLoad. Exceptions are swallowed.
     */
    @Override
    public final void onReady(ad.manager.AdManager adManager) {
        try {
            if (this.adManager == adManager) {
                if (this.session != null) {
                    this.session.clearAdapters();
                }
                if (this.adManager.initialized) {
                    this.refreshAdStates();
                } else {
                    this.showPendingAfterLoad = true;
                }
            }
        } catch(Exception ex) {}
    }

    /**
     * Starts a fresh interstitial chain: resets the retry counter, the failed sources, the limit
     * flag and the monetary memory, then waits a random delay between the configured minimum and
     * maximum pause before loading.
     */
    public final void showInterstitial(AdTemplate callback) {
        if (destroyed) {
            return;
        }
        interstitialCallback = callback;
        try {
            interstitialLimitHit = false;
            failedLoadAttempts = 0;
            lastWasMonetary = null;
            interstitialFailedTypes.clear();
            // Example: min 1000 and max 3000 with nextFloat 0.5 give 1000 + (int)(0.5 * 2000) =
            // 2000 ms; equal min and max always give the minimum.
            int delay = adManager.getAdVarData().getPauseShowInterstitialMin() + (int) (random.nextFloat() * (adManager.getAdVarData().getPauseShowInterstitialMax() - adManager.getAdVarData().getPauseShowInterstitialMin()));
            // A zero or negative delay loads at once with attempt 0 and no exclusions, without
            // using mainHandler.
            if (delay > 0) {
                Runnable deferredTask = new AdCallbackRunnable(this, 2);
                mainHandler.postDelayed(deferredTask, delay);
            } else {
                loadInterstitial(failedLoadAttempts, null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when every gate passes. A non-null marker receives a short code for the
     * first gate that failed: pig for the in-gameplay limit, lrt for too soon after the last
     * start, lop for too soon after the last stop. A null marker still gets false.
     */
    public final boolean canShowInterstitial(StringHolder marker, boolean callFromTimer) {
        // The in-gameplay gate applies only to calls not from the timer, with isPrvtIntstInGp on
        // and interstitialLimitHit set.
        if (callFromTimer || !adManager.getAdVarData().isPrvtIntstInGp() || !interstitialLimitHit) {
            // Example: a minimum gap of 30000 ms and a last start 10000 ms ago give 10000 < 30000,
            // so the result is false with lrt, even if the stop gap would pass.
            if (System.currentTimeMillis() - lastAdStartMs < adManager.getAdVarData().getMinDelayFromLastAdStartMs()) {
                if (marker != null) {
                    marker.text = "lrt";
                    return false;
                }
            } else if (System.currentTimeMillis() - lastAdStopMs < adManager.getAdVarData().getMinDelayFromLastAdStopMs()) {
                if (marker == null) {
                    return false;
                }
                marker.text = "lop";
                return false;
            } else {
                return true;
            }
        } else if (marker != null) {
            marker.text = "pig";
            return false;
        }
        return false;
    }

    /**
     * Decides whether the configured call-interstitial limits block this source; with limits off
     * it always returns false.
     */
    public final boolean isCallInterstitialBlocked(AdNetwork type, boolean consume) {
        if (adManager.getAdVarData().isCallInterstitialLimitsOn()) {
            // Starts as blocked while fewer levels have been played than the configured starting
            // level, whatever the trigger.
            boolean tooEarly = GameController.getPlayedCount(false) < adManager.getAdVarData().getCallInterstitialFromLevelNumber();
            String triggerName = adManager.getAdVarData().getInterstitialCallType();
            // The trigger comes from matching the configured call type, case-insensitively,
            // against each PreloadTrigger key; with no match the adManager default is kept.
            PreloadTrigger trigger = adManager.adEventListener;
            for (PreloadTrigger t : PreloadTrigger.values()) {
                if (t.key.equalsIgnoreCase(triggerName)) {
                    trigger = t;
                    break;
                }
            }
            // 1: time period limit, 2: level count limit, 3: both limits
            switch (trigger.ordinal()) {
                // Ordinal 0 adds no limit beyond the starting-level check.
                case 0:
                    adManager.activity.getClass();
                    break;
                case 1:
                    if (System.currentTimeMillis() < callInterstitialUntilMs) {
                        tooEarly = true;
                    }
                    break;
                case 2:
                    // Example: 2 levels left and consume true leave 1 and block; the next
                    // consuming call leaves 0 and blocks; the one after passes, provided the time
                    // window, where it is checked, has ended.
                    if (callInterstitialLevelsLeft > 0) {
                        if (consume) {
                            callInterstitialLevelsLeft--;
                        }
                        tooEarly = true;
                    }
                    break;
                case 3:
                    if (callInterstitialLevelsLeft > 0) {
                        if (consume) {
                            callInterstitialLevelsLeft--;
                        }
                        tooEarly = true;
                    }
                    if (System.currentTimeMillis() < callInterstitialUntilMs) {
                        tooEarly = true;
                    }
                    break;
            }
            // SELF_GAME sources escape the limit unless isPromoAffectedByCallInterstitialLimits is
            // on.
            return tooEarly && (type != AdNetwork.SELF_GAME || adManager.getAdVarData().isPromoAffectedByCallInterstitialLimits());
        }
        return false;
    }

    /**
     * Called by InterstitialShowListener when a pending Unity interstitial fails; it retries with
     * the failed source excluded until the attempt count exceeds getMaxAttemptsToLoadAnother.
     * Example with max 2: the first and second failures retry with attempts 1 and 2; the third
     * makes 3 > 2, so the counters reset and mxd is reported instead.
     */
    public final void onInterstitialFailed(AdNetwork type) {
        if (destroyed) {
            return;
        }
        try {
            pendingInterstitialType = null;
            // With load-another off, the failure is only reported as dnl.
            if (adManager.getAdVarData().isLoadAnthrAdIfFail()) {
                failedLoadAttempts++;
                interstitialFailedTypes.add(type);
                if (failedLoadAttempts > adManager.getAdVarData().getMaxAttemptsToLoadAnother()) {
                    failedLoadAttempts = 0;
                    interstitialFailedTypes.clear();
                    interstitialStats.reportSite(AdNetwork.SITE, "mxd", null);
                } else {
                    // The shared set is passed, not a copy, so any source that loadInterstitial
                    // excludes while falling back is added to interstitialFailedTypes too.
                    loadInterstitial(failedLoadAttempts, interstitialFailedTypes);
                }
            } else {
                interstitialStats.reportSite(AdNetwork.SITE, "dnl", null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Mirrors onInterstitialFailed for rewarded video, but sends a notifyHost status whenever the
     * chain stops: 0 or 1 when destroyed or not initialized, 1000 at the attempt limit, 1001 when
     * retries are off, 1002 on an exception. A single call can send both 0 and 1.
     */
    public final void onRewardedFailed(AdNetwork type) {
        if (destroyed || !initialized) {
            if (destroyed) {
                notifyHost(0, statusCode, "destroyed f");
            }
            if (!initialized) {
                notifyHost(1, statusCode, "not rvm f");
                return;
            }
            return;
        }
        try {
            pendingRewardedType = null;
            if (adManager.getAdVarData().isLoadAnotherRewardedVideoIfFail()) {
                failedRewardedAttempts++;
                rewardedFailedTypes.add(type);
                if (failedRewardedAttempts > adManager.getAdVarData().getMaxAttemptsToLoadAnotherRewardedVideo()) {
                    failedRewardedAttempts = 0;
                    rewardedFailedTypes.clear();
                    rewardedStats.reportSite(AdNetwork.SITE, "mxd", null);
                    notifyHost(1000, statusCode, "failToShowRV 1");
                    return;
                }
                // The exclusion set comes first and the attempt count second, the reverse of
                // loadInterstitial.
                loadRewardedVideo(rewardedFailedTypes, failedRewardedAttempts);
                return;
            }
            rewardedStats.reportSite(AdNetwork.SITE, "dnl", null);
            notifyHost(1001, statusCode, "failToShowRV 2");
        } catch (Exception ex) {
            notifyHost(1002, statusCode, "failToShowRV ex");
        }
    }

    /**
     * Builds one presenter per placement on first use and caches it in placementControllers; a
     * null placement yields null, which loadInterstitial treats as an unavailable promo.
     */
    public final SelfPromoDialogPresenter getPlacementController(PromoPlacement placement) {
        if (placement == null) {
            return null;
        }
        SelfPromoDialogPresenter presenter = (SelfPromoDialogPresenter) placementControllers.get(placement);
        if (presenter == null) {
            presenter = new SelfPromoDialogPresenter(placement, activity, adManager, gameState, placementProvider);
            presenter.resourceResolver = this.callback;
            this.placementControllers.put(placement, presenter);
            return presenter;
        }
        return presenter;
    }

    /**
     * The consent flow of the mediation (CAS) for the settings screen; null without a CAS adapter.
     */
    public final StorageInfo getConsentFlow() {
        AdUnit cas = session != null ? session.findAdapter(AdNetwork.CAS) : null;
        // An adapter that is not a CasAdapter also yields null.
        return cas instanceof CasAdapter ? ((CasAdapter) cas).createPrivacyInfo() : null;
    }

    /**
     * Enables an adapter only when this manager is initialized and the adapter's source is listed
     * in session.rewardedNetworks, so before initialization every adapter is disabled. Each
     * adapter has its own try, so one failure does not skip the rest.
     */
    public final void refreshAdStates() {
        if (destroyed || session == null) {
            return;
        }
        boolean ready = initialized;
        for (Object item : (ArrayList) session.adapters) {
            AdUnit client = (AdUnit) item;
            try {
                boolean isEnabled = ready && session.rewardedNetworks.contains(client.getAdSource());
                client.setEnabled(isEnabled);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * SITE and SELF_GAME always pass. Other types pass only once added to
     * allowedInterstitialTypes, which UnityInitListener does for UNITY.
     */
    public final boolean isInterstitialTypeAllowed(AdNetwork type) {
        if (type == AdNetwork.SITE || type == AdNetwork.SELF_GAME) {
            return true;
        }
        return allowedInterstitialTypes.contains(type);
    }

    /**
     * Before initialization nothing is allowed, not even SITE or SELF_GAME.
     */
    public final boolean isRewardedTypeAllowed(AdNetwork type) {
        if (!initialized) {
            return false;
        }
        if (type == AdNetwork.SITE || type == AdNetwork.SELF_GAME) {
            return true;
        }
        return allowedRewardedTypes.contains(type);
    }

    /**
     * Ready only when the rewarded placement currently picks a real network video part (not SITE
     * or SELF_GAME) and at least one session adapter reports ready; the ready adapter need not be
     * the picked source.
     */
    public final boolean isRewardedReady() {
        if (destroyed || !initialized || session == null) {
            return false;
        }
        // The picker gets no exclusion set and no marker, so this check records no reason.
        AdPart p = adManager.pickAdPart(rewardedPlacement, null, 1, true, 1.0f, 1.0f, this, null);
        if (p == null || p.getAdType() == null || p.getAdType() == AdNetwork.SITE || p.getAdType() == AdNetwork.SELF_GAME || !(p instanceof AdRewardedVideoPart)) {
            return false;
        }
        for (Object item : (ArrayList) session.adapters) {
            if (((AdUnit) item).isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks and starts one interstitial; attempt 0 is the first pick of a chain, and higher values
     * are retries after failures or after an unavailable self-promo. SITE ends the chain with an
     * ntc report, SELF_GAME is shown through a self-promo dialog presenter, and any other source
     * is handed to an InterstitialShowTask.
     */
    public final void loadInterstitial(int attempt, Set exclude) {
        if (destroyed) {
            return;
        }
        pendingInterstitialType = null;
        StringHolder note = new StringHolder("unk");
        if (attempt == 0) {
            currentInterstitialPart = adManager.pickAdPart(PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL, exclude, 2, true, 1.0f, 1.0f, this, note);
        } else {
            float monetaryCoeff = 1.0f;
            float nonMonetaryCoeff = 1.0f;
            // Retries after a monetary ad reweight the pick; Math.abs makes a negative configured
            // coefficient count as its magnitude.
            if (lastWasMonetary != null && lastWasMonetary.booleanValue() == true) {
                monetaryCoeff = Math.abs(adManager.getAdVarData().getMonetaryCoeffIfWasMonetary());
                nonMonetaryCoeff = Math.abs(adManager.getAdVarData().getNonmonetaryCoeffIfWasMonetary());
            }
            currentInterstitialPart = adManager.pickAdPart(PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL, exclude, 2, true, monetaryCoeff, nonMonetaryCoeff, this, note);
        }
        AdNetwork part = currentInterstitialPart.getAdType();
        if (part == null) {
            return;
        }
        // SITE never counts as blocked, and only the first attempt consumes a level from the call
        // limit, so the retries of one chain cost at most one level.
        boolean isBlocked = part != AdNetwork.SITE && isCallInterstitialBlocked(part, attempt == 0);
        // The statistics site and lastWasMonetary are recorded once per chain, on attempt 0; a
        // blocked first pick still sets the site when the limits are set to affect statistics.
        if (attempt == 0) {
            if (!isBlocked) {
                interstitialStats.setSite(currentInterstitialPart.getAdType());
            } else if (adManager.getAdVarData().isCallInterstitialLimitAffectAdsStatistic()) {
                interstitialStats.setSite(currentInterstitialPart.getAdType());
            }
            lastWasMonetary = currentInterstitialPart.getAdType().hasRevenue;
        }
        // A blocked pick ends the chain; the lim report is sent only when the limits affect
        // statistics.
        if (isBlocked) {
            if (adManager.getAdVarData().isCallInterstitialLimitAffectAdsStatistic()) {
                interstitialStats.reportSite(AdNetwork.SITE, "lim", null);
                return;
            }
            return;
        }
        switch (part) {
            case SITE:
                interstitialStats.reportSite(AdNetwork.SITE, "ntc", "ntc_" + note.text);
                return;
            case SELF_GAME:
                // Only dialog-style promo parts can be shown here; any other SELF_GAME part is
                // excluded and the pick is retried with attempt + 1.
                if (!(currentInterstitialPart instanceof AdSelfPromoInterstitialToDialogPart)) {
                    if (exclude == null) {
                        exclude = new HashSet();
                    }
                    exclude.add(part);
                    loadInterstitial(attempt + 1, exclude);
                    return;
                } else if (adManager.getAdVarData().isPromoLimitedLikeInterstitial()) {
                    StringHolder note2 = new StringHolder("ncs");
                    if (!canShowInterstitial(note2, false)) {
                        interstitialStats.reportSite(AdNetwork.SITE, note2.text, null);
                        return;
                    }
                }
                SelfPromoDialogPresenter presenter = getPlacementController(((AdSelfPromoInterstitialToDialogPart) currentInterstitialPart).getWhere());
                if (presenter != null) {
                    AdCallbackRunnable task = new AdCallbackRunnable(this, part);
                    // The same AdCallbackRunnable serves as both callbacks of requestPart. A SITE
                    // result means the promo cannot show, so SELF_GAME is excluded and the pick is
                    // retried.
                    AdPart selfPromo = presenter.requestPart(task, task);
                    if (selfPromo.getAdType() == AdNetwork.SITE) {
                        if (exclude == null) {
                            exclude = new HashSet();
                        }
                        exclude.add(part);
                        loadInterstitial(attempt + 1, exclude);
                        return;
                    } else if (selfPromo.getAdType() == AdNetwork.SELF_GAME) {
                        CompletionListener callback = interstitialCallback;
                        if (callback != null) {
                            try {
                                callback.onComplete(1);
                            } catch (Exception e) {
                            }
                        }
                        String pkg = selfPromo instanceof PackageIdProvider ? ((PackageIdProvider) selfPromo).getPackageId() : null;
                        interstitialStats.reportSite(AdNetwork.SELF_GAME, pkg == null ? "null" : pkg, null);
                        // When promo counts like an interstitial, lastAdStartMs is updated as a
                        // Unity show start would do, and the call limits reset only if configured;
                        // all of this is skipped once destroyed.
                        if (adManager.getAdVarData().isPromoCauseLimitLikeInterstitial()) {
                            boolean countLimit = adManager.getAdVarData().isPromoCauseCallInterstitialLimit();
                            if (!destroyed) {
                                lastAdStartMs = System.currentTimeMillis();
                                if (countLimit) {
                                    resetCallInterstitialLimits();
                                }
                                interstitialTracker.onAdHidden();
                                pendingInterstitialType = null;
                                return;
                            }
                            return;
                        }
                        // Otherwise only the call limits may reset, and onAdHidden still fires.
                        if (adManager.getAdVarData().isPromoCauseCallInterstitialLimit()) {
                            resetCallInterstitialLimits();
                        }
                        try {
                            interstitialTracker.onAdHidden();
                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    if (exclude == null) {
                        exclude = new HashSet();
                    }
                    exclude.add(part);
                    loadInterstitial(attempt + 1, exclude);
                    return;
                }
            // Network sources are displayed by an InterstitialShowTask posted to templateHolder,
            // so the show runs outside this call.
            default:
                AdPart ad = currentInterstitialPart;
                if (destroyed) {
                    return;
                }
                if (ad == null) {
                    return;
                }
                Runnable show = new InterstitialShowTask(ad, this);
                adManager.templateHolder.post(show);
                return;
        }
    }

    /**
     * Picks and starts a rewarded video for rewardedPlacement and reports each stopping point to
     * the host through notifyHost: 10 for a null source, 11 for a non-video part, 100 for SITE,
     * 101 for SELF_GAME.
     */
    public final void loadRewardedVideo(HashSet exclude, int depth) {
        if (destroyed || !initialized) {
            if (destroyed) {
                notifyHost(0, statusCode, "destroyed lasrv");
            }
            if (!initialized) {
                notifyHost(1, statusCode, "not rvm lasrv");
                return;
            }
            return;
        }
        pendingRewardedType = null;
        StringHolder note = new StringHolder("unk");
        AdPart item = adManager.pickAdPart(rewardedPlacement, exclude, 1, true, 1.0f, 1.0f, this, note);
        AdNetwork type = item.getAdType();
        if (type == null) {
            notifyHost(10, statusCode, "null ad type");
            return;
        }
        // As on the interstitial path, the statistics site is set only on the first attempt of a
        // chain.
        if (depth == 0) {
            rewardedStats.setSite(type);
        }
        // SITE parts pass this check; every other source must be an AdRewardedVideoPart for the
        // cast below.
        if (type != AdNetwork.SITE && !(item instanceof AdRewardedVideoPart)) {
            notifyHost(11, statusCode, "wrong ad part type");
            rewardedStats.reportSite(AdNetwork.SITE, "ntc", "ntc_er2");
            return;
        }
        switch (type) {
            case SITE:
                notifyHost(100, statusCode, "site");
                rewardedStats.reportSite(AdNetwork.SITE, "ntc", "ntc_" + note.text);
                return;
            case SELF_GAME:
                notifyHost(101, statusCode, "self_game");
                return;
            default:
                // The picked part is stored in currentRewardedPart and then shown by a
                // RewardedShowTask posted to templateHolder.
                AdRewardedVideoPart ad = currentRewardedPart = (AdRewardedVideoPart) item;
                if (destroyed || !initialized) {
                    if (destroyed) {
                        notifyHost(0, statusCode, "destroyed arv");
                    }
                    if (!initialized) {
                        notifyHost(1, statusCode, "not rvm arv");
                        return;
                    }
                    return;
                }
                Runnable showTask = new RewardedShowTask(ad, this);
                adManager.templateHolder.post(showTask);
                return;
        }
    }

    /**
     * Sets destroyed before releasing the presenters, then detaches each cached presenter from the
     * activity and releases its image loader; the presenters stay in placementControllers.
     */
    public final void destroy() {
        if (session != null) {
            for (Object item : (ArrayList) session.adapters) {
                AdUnit c = (AdUnit) item;
                try {
                    c.getClass();
                } catch (Exception ex) {
                }
            }
        }
        destroyed = true;
        try {
            for (SelfPromoDialogPresenter c : (Collection<SelfPromoDialogPresenter>) placementControllers.values()) {
                c.activity = null;
                c.imageLoader.release();
            }
        } catch (Exception ex2) {
        }
        activity = null;
    }

    public final void onPause() {
        if (session != null) {
            for (Object item : (ArrayList) session.adapters) {
                AdUnit c = (AdUnit) item;
                try {
                    c.getClass();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Restarts both call limits. Example: 3 levels and 60 s configured give
     * callInterstitialLevelsLeft 3 and callInterstitialUntilMs now + 60000.
     */
    public final void resetCallInterstitialLimits() {
        callInterstitialLevelsLeft = adManager.getAdVarData().getCallInterstitialByEndLevelOverCount();
        callInterstitialUntilMs = System.currentTimeMillis() + (adManager.getAdVarData().getCallInterstitialByTimePeriodSec() * 1000);
    }

    /**
     * Forwards status and code only when activityHost is set, casting it to MainActivity;
     * exceptions from the host are dropped.
     */
    public final void notifyHost(int status, int code, String reason) {
        if (activityHost != null) {
            try {
                ((MainActivity) activityHost).checkFragmentAndRun(status, code);
            } catch (Exception rethrow) {
            }
        }
    }
}
