/*
 * Abstract base for the game controller's ad and promo logic: it decides whether interstitials,
 * self-promo dialogs and promo messages may appear, shows and hides the banner, opens prompt
 * dialogs and the share chooser, and relays mode changes. Many methods cast this to GameController
 * and reach the GameApplication through its gameState, so every concrete instance must be a
 * GameController. The crossView manager drives the rewarded-video and interstitial checks, while
 * adManager supplies pickAdPart, ad variables and coin tracking. pendingCount, mode and listeners
 * are shared state changed through the callback methods.
 */
package com.jalvono.ftdunlim.template;

import android.content.Context;
import android.content.Intent;

import dialogs.PromptSpec;

import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdPartLoc;
import com.jalvono.common.advar.data.AdSelfPromoInterstitialToDialogPart;
import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.PromoMessage;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivityTasks;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;

import ads.manager.AdManager;
import ads.manager.BannerController;
import ads.manager.BannerTask;
import ads.manager.SelfPromoDialogPresenter;
import ad.manager.ReadyCallback;
import ad.manager.StringHolder;
import ads.AdNetwork;
import ads.PromoPlacement;
import ads.unit.AdUnit;
import store.AppHolder;
import enums.ChoiceMapper;
import listeners.CompletionListener;
import context.ContextProvider;
import dialogaction.DialogAction;
import app.ads.rendering.TypedHolder;
import lang.Language;
import listener.ModeListener;
import listeners.NetworkChangeListener;
import ads.manager.AdSession;
import app.tasks.TellConfirmRunnable;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdTemplate
        implements NetworkChangeListener, ReadyCallback,
        CompletionListener {
    public TypedHolder shareHost;
    public ConcurrentHashMap pendingRequests;
    /**
     * Counter changed by updatePending; decrements stop at zero so it never goes negative, while
     * increments have no upper bound.
     */
    public int pendingCount;
    public ad.manager.AdManager adManager;
    /**
     * Holds ModeListener objects; setMode casts each element, so anything else stored here throws
     * ClassCastException on the next mode change.
     */
    public ArrayList listeners;
    /**
     * Last mode passed to setMode; setting the same value again notifies no one.
     */
    public int mode;
    public AdSetupTask taskRunner;
    public Random random;
    public GameStateBase gameState;
    public SelfPromoDialogPresenter selfPromo;
    public RewardManager coins;
    /**
     * Manager used by dismissCrossView and shouldShowInterstitial; when it is null both report
     * false.
     */
    public AdManager crossView;
    public boolean ready;
    /**
     * Target of the banner tasks; when null, showBanner and hideBanner do nothing.
     */
    public BannerController bannerHolder;
    public DownloadQueue downloadQueue;

    /**
     * Builds a slash-joined key from the site's u value, the author's i value and the level's site
     * picture id, only for levels whose site id is 0; any other site id yields null, so callers
     * must handle a missing key.
     */
    public static String buildPictureKey(LevelsMetaSet levelsMetaSet) {
        LevelsMeta.LevelMeta levelMeta = levelsMetaSet.levelMeta;
        if (levelMeta.getSiteId() != 0) {
            return null;
        } else {
            return levelsMetaSet.siteMeta.getU() + "/" + levelsMetaSet.authorMeta.getI() + "/" + levelMeta.getSitePictureId();
        }
    }

    @Override
    public final void updatePending(int i) {
        // The raw argument is mapped through ChoiceMapper first: mapped 0 increments, mapped 1
        // decrements only while the count is positive, and any other mapped value leaves the count
        // unchanged.
        int d = ChoiceMapper.ordinal(i);
        if (d != 0) {
            if (d == 1 && this.pendingCount > 0) {
                this.pendingCount--;
                return;
            }
            return;
        }
        this.pendingCount++;
    }

    @Override
    public final void onReady(ad.manager.AdManager adManager) {
        // The banner is requested only if the controller still allows it; showBanner repeats the
        // same check before posting.
        if (((GameController) this).bannerAllowed) {
            showBanner();
        }
    }

    public abstract boolean isAdAllowed(int i);

    public abstract void refreshAds();

    /**
     * Shows a three-button dialog whose title, message and button labels come from the spec; the
     * confirm button runs a DialogAction, the other a DialogCallbackRunnable carrying isExit, no
     * template and code 0.
     */
    public final void requestAd(final MainActivityTasks mainActivity, final boolean isExit, PromptSpec requestExecutor) {
        ((GameApplication) ((GameController) this).gameState).adSdk.showThreeButton((String) requestExecutor.title, (String) requestExecutor.message,
                new DialogAction(this, mainActivity, null, 14),
                new DialogCallbackRunnable(this, mainActivity, isExit, null, 0),
                (String) requestExecutor.confirmText, (String) requestExecutor.cancelText, null);
    }

    /**
     * Returns false when there is no cross view or reading its state throws. A destroyed or
     * uninitialized manager is reported to its host with codes 0 or 1 and still counts as handled,
     * so the result is true.
     */
    public final boolean dismissCrossView(int i) {
        AdManager controller = this.crossView;
        if (controller != null) {
            try {
                if (controller.destroyed) {
                    controller.notifyHost(0, i, "destroyed crv");
                    return true;
                }
                if (!controller.initialized) {
                    controller.notifyHost(1, i, "not rvm crv");
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Retry state is reset before loading so earlier failures do not carry into this
                // request, which starts from attempt 0; exceptions here are swallowed and the
                // method still returns true.
                controller.statusCode = i;
                controller.failedRewardedAttempts = 0;
                controller.rewardedFailedTypes.clear();
                controller.loadRewardedVideo(null, controller.failedRewardedAttempts);
            } catch (Exception e) {
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like requestAd, but the confirm button runs a TellConfirmRunnable for the spec and template,
     * and the other callback carries the template with code 1.
     */
    public final void requestAdForPart(final MainActivityTasks mainActivity, final boolean isExit, PromptSpec adCallback, final AdTemplate adTemplate) {
        ((GameApplication) ((GameController) this).gameState).adSdk
                .showThreeButton((String) adCallback.title, (String) adCallback.message, new TellConfirmRunnable(this, mainActivity, adCallback, adTemplate),
                        new DialogCallbackRunnable(this, mainActivity, isExit, adTemplate, 1),
                        (String) adCallback.confirmText, (String) adCallback.cancelText, null);
        // After the dialog is shown, the given template's counter is updated with argument 1,
        // which passes through the same ChoiceMapper mapping as any other updatePending call.
        if (adTemplate != null) {
            adTemplate.updatePending(1);
        }
    }

    @Override
    public final void setMode(int i) {
        // Listeners are notified only on a real change, each with the new mode in list order; the
        // size is read once before the loop.
        if (i != this.mode) {
            this.mode = i;
            ArrayList list = this.listeners;
            int size = list.size();
            int position = 0;
            do {
                if (position >= size) {
                    return;
                }
                Object object = list.get(position);
                ++position;
                ((ModeListener) object).onModeChanged(this.mode);
            } while (true);
        }
    }

    public final ad.manager.AdManager getAdHelper() {
        return this.adManager;
    }

    // Returns 0 when the message is filtered out by its location rules or an installed package
    public final int getMessageWeight(PromoMessage message, Language language) {
        if (message != null) {
            AdPartLoc loc = message.getLoc();
            if (loc != null) {
                try {
                    // Location rules compare the lowercased language code with the message's locs:
                    // type in keeps the message only if the code is listed, type out drops it if
                    // listed, and any other type, or an exception while reading the rule, leaves
                    // it eligible.
                    if (loc.getLocType().equalsIgnoreCase("in")) {
                        if (!loc.getLocs().contains(language.code.toLowerCase())) {
                            return 0;
                        }
                    } else if (loc.getLocType().equalsIgnoreCase("out") && loc.getLocs().contains(language.code.toLowerCase())) {
                        return 0;
                    }
                } catch (Exception e) {
                }
            }

            String packageId = message.getPackageId();
            if (packageId != null && !packageId.isEmpty()) {
                if (((GameApplication) ((GameController) this).gameState).isInstalled(packageId)) {
                    return 0;
                }

                try {
                    // For a package the coin manager does not track, the weight depends on
                    // ChoiceMapper.ordinal(2): 0 gives 0, 2 gives the full weight and any other
                    // value gives a sixth by integer division, e.g. weight 30 becomes 5 and weight
                    // 5 becomes 0. A tracked package, or an exception here, falls through to the
                    // full weight.
                    if (!this.adManager.coinManager.isTracked(packageId)) {
                        int d = ChoiceMapper.ordinal(2);
                        if (d != 0) {
                            if (d != 1) {
                                if (d == 2) {
                                    return message.getWeight();
                                }

                                return message.getWeight() / 6;
                            }

                            return message.getWeight() / 6;
                        }

                        return 0;
                    }
                } catch (Exception e) {
                }
            }

            return message.getWeight();
        }

        return 0;
    }

    /**
     * Returns true if either of two independent checks passes: a self-game promo that would open
     * as a dialog, or a revenue-earning interstitial with at least one ready adapter. A missing
     * cross view, a destroyed one or a null session gives false.
     */
    public final boolean shouldShowInterstitial() {
        AdManager controller = this.crossView;
        if (controller != null) {
            ad.manager.AdManager adManager = controller.adManager;
            if (!controller.destroyed) {
                AdSession session = controller.session;
                if (session != null) {
                    AdPart selfGameInterstitialToDialogPart;
                    // This first pick excludes the session's registered networks; the second
                    // pick below excludes its own promo networks instead.
                    selfGameInterstitialToDialogPart = adManager.pickAdPart(
                            PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL,
                            session.registeredNetworks,
                            2,
                            true,
                            1.0f,
                            1.0f,
                            controller,
                            null);
                    // The self-promo path needs the first pick to be a SELF_GAME
                    // AdSelfPromoInterstitialToDialogPart not blocked for SELF_GAME; when promos
                    // are limited like interstitials, canShowInterstitial must also agree.
                    boolean selfGameInterstitialsEnabledNow = false;
                    if (selfGameInterstitialToDialogPart != null) {
                        if (selfGameInterstitialToDialogPart.getAdType()
                                == AdNetwork.SELF_GAME
                                && selfGameInterstitialToDialogPart instanceof AdSelfPromoInterstitialToDialogPart
                                && !controller.isCallInterstitialBlocked(
                                AdNetwork.SELF_GAME,
                                false)) {
                            if (adManager.getAdVarData().isPromoLimitedLikeInterstitial()
                                    && !controller.canShowInterstitial(
                                    null,
                                    true)) {
                                selfGameInterstitialsEnabledNow = false;
                            } else {
                                selfGameInterstitialsEnabledNow = true;
                            }
                            if (selfGameInterstitialsEnabledNow) {
                                // The placement's own presenter must pick SELF_GAME as well; if it
                                // would pick another network the self-promo path is turned off,
                                // while a missing presenter leaves it on.
                                SelfPromoDialogPresenter presenter = controller.getPlacementController(
                                        ((AdSelfPromoInterstitialToDialogPart) selfGameInterstitialToDialogPart).getWhere());
                                if (presenter != null && presenter.adContext.pickAdPart(presenter.adConfig, null, 2, false,
                                        1.0f, 1.0f, null, null).getAdType() != AdNetwork.SELF_GAME) {
                                    selfGameInterstitialsEnabledNow = false;
                                }
                            }
                        } else {
                            selfGameInterstitialsEnabledNow = false;
                        }
                    } else {
                        selfGameInterstitialsEnabledNow = false;
                    }
                    selfGameInterstitialToDialogPart = adManager.pickAdPart(
                            PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL,
                            controller.session.ownPromoNetworks,
                            2,
                            true,
                            1.0f,
                            1.0f,
                            controller,
                            null);
                    boolean isOtherInterstitialsAllowed = false;
                    // The second pick must be a non-null, non-SITE network with revenue that is
                    // neither blocked nor refused by canShowInterstitial, and then some adapter in
                    // the session must report ready; without a ready adapter this path stays
                    // false.
                    if (selfGameInterstitialToDialogPart != null && selfGameInterstitialToDialogPart.getAdType() != AdNetwork.SITE && selfGameInterstitialToDialogPart.getAdType() != null && selfGameInterstitialToDialogPart.getAdType().hasRevenue && !controller.isCallInterstitialBlocked(selfGameInterstitialToDialogPart.getAdType(), false) && controller.canShowInterstitial(null, true)) {
                        isOtherInterstitialsAllowed = false;

                        for (AdUnit adUnit : ((ArrayList<AdUnit>) controller.session.adapters)) {
                            if (adUnit.isReady()) {
                                isOtherInterstitialsAllowed = true;
                                break;
                            }
                        }
                    }
                    if (selfGameInterstitialsEnabledNow || isOtherInterstitialsAllowed) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isReady() {
        return ((GameApplication) ((GameController) this).gameState).appContext.isReady;
    }

    /**
     * Returns true when the placement should be skipped and, if a holder is given, writes a reason
     * key into it. For the exit dialog and the main menu notice the answer comes from isAdAllowed
     * with codes 1 and 2; a refusal skips even with a null holder, because control falls through
     * to the final return.
     */
    public final boolean shouldSkipAd(PromoPlacement promoPlacement, StringHolder stringHolder) {
        PromoPlacement exitDialog = PromoPlacement.EXIT_GAME_TEXT_DIALOG;
        if (promoPlacement == exitDialog && !isAdAllowed(1)) {
            if (stringHolder != null) {
                stringHolder.text = "fo_egd";
                return true;
            }
        } else if (promoPlacement == PromoPlacement.MAIN_MENU_NOTICE && !isAdAllowed(2)) {
            if (stringHolder != null) {
                stringHolder.text = "fo_mmm";
                return true;
            }
        } else {
            // This test also covers the exit dialog once isAdAllowed(1) passed. Ordinals 2, 5, 6
            // and 7 are skipped only when the interstitial-off purchase is not suspended and
            // either all features are bought or interstitial-off is purchased; for the exit dialog
            // the ignore flag must also be false. Example: ordinal 5, not suspended,
            // interstitial-off purchased, so the result is true.
            int ordinal = promoPlacement.ordinal();
            // Only these placements are blocked while interstitials are switched off
            if (ordinal != 2 && ordinal != 5 && ordinal != 6 && ordinal != 7 || (promoPlacement == exitDialog
                    ? getAdHelper().getAdVarData().isExitPromoIgnoreInterstitialAdsOff()
                    || ((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchaseSuspended()
                    || !GameController.isAllFeaturesBought()
                    && !((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchased()
                    && !GameController.isAllFeaturesBought()
                    : ((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchaseSuspended()
                    || !GameController.isAllFeaturesBought()
                    && !((GameParamsSTO) AppHolder.gameParams.getSto()).isInterstitialOffPurchased()
                    && !GameController.isAllFeaturesBought())) {
                return false;
            }
            if (stringHolder != null) {
                stringHolder.text = "laf";
            }
        }
        return true;
    }

    /**
     * Posts a BannerTask with code 1 to the banner loader's holder so the work runs through that
     * holder; a missing holder or an exception while posting is ignored.
     */
    public final void showBanner() {
        GameController controller = (GameController) this;
        if (controller.bannerAllowed) {
            BannerController banner = this.bannerHolder;
            if (banner != null) {
                BannerTask task = new BannerTask(banner, 1);

                try {
                    banner.loader.templateHolder.post(task);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends the text through an ACTION_SEND chooser with the given title, started from the context
     * of the shareHost target, which must be a ContextProvider whose context is a Context. Nothing
     * happens when shareHost is null, and a failed start, such as no app to handle the chooser, is
     * swallowed.
     */
    public final void shareText(String title, String text) {
        if (this.shareHost != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);

            try {
                ((Context) ((ContextProvider) this.shareHost.target).getContext()).startActivity(Intent.createChooser(intent, title));
            } catch (Exception e) {
                return;
            }

        }
    }

    /** The tell prompt counts its points only while the config offers it at all. */
    public final boolean shouldCountTell() {
        return ((GameController) this).getGameData().isTellAvailable();
    }

    /** Tell a friend: the share chooser with the prompt's share text. */
    public final void openFeedback(String title, String text) {
        shareText(title, text);
    }

    /**
     * Posts a BannerTask with code 0 unless the banner's activity is finishing; unlike showBanner
     * it does not check bannerAllowed.
     */
    public final void hideBanner() {
        if (this.bannerHolder != null && !this.bannerHolder.activity.isFinishing()) {
            try {
                this.bannerHolder.loader.templateHolder.post(new BannerTask(this.bannerHolder, 0));
            } catch (Exception ignored) {
            }
        }
    }
}
