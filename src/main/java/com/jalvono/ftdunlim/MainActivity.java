package com.jalvono.ftdunlim;

import app.ads.rendering.TypedHolder;
import context.ActivityContextHolder;
import levels.LevelsCountTracker;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ActionProvider;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import ads.AdFormat;
import ads.AdNetwork;
import ads.manager.AdIdLoader;
import ads.manager.AdManager;
import ads.manager.BannerController;

import com.android.billingclient.api.Purchase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jalvono.android.impl.billing.v7.BillingDataSource;
import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.ApplicationBase;
import com.jalvono.ftdunlim.template.DataProvider;
import com.jalvono.ftdunlim.template.DownloadQueue;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;
import com.jalvono.ftdunlim.template.Filter;
import com.jalvono.ftdunlim.template.GameStateBase;
import com.jalvono.ftdunlim.template.LevelsMetaSet;
import com.jalvono.ftdunlim.template.Listener;
import com.jalvono.ftdunlim.template.Observer;
import com.jalvono.ftdunlim.template.ResultHandler;
import com.jalvono.ftdunlim.template.TimedTask;
import com.jalvono.ftdunlim.ui.fragment.AboutFragment;
import com.tenjin.android.TenjinSDK;

import app.dialog.DialogHelper;
import app.dialog.ShowDialogRunnable;
import app.dialog2.AccessDialog;
import app.dialog2.CountsEvent;
import app.dialog2.DialogHost;
import app.dialog2.FilterDialog;
import app.dialog2.LevelLockedDialog;
import app.dialog2.LevelStatsDialog;
import app.dialog2.OfferDialog;
import app.dialog2.PrivacyPolicyDialog;
import app.dialog2.RecoveryDialog;
import app.dialog2.RecoveryTimeDialog;
import app.dialog2.TutorialDialog;

import billing.ProductPrice;

import context.ContextProvider;

import dialogs.PromptSpec;

import enums.ChoiceMapper;

import files.StorageInfo;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import levels.LevelFileCache;
import levels.LevelFormat;
import stats.LevelMaxEvent;

import locale.LocaleProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import payloads.AccessInfo;
import payloads.EventPayload;
import payloads.LevelCounts;
import payloads.LevelData;
import payloads.OfferInfo;
import payloads.ResultData;
import payloads.TimerInfo;
import payloads.TutorialInfo;

import prefs.PrefsStore;

import store.AppHolder;

import purchases.AdSettings;

import revenue.AdRevenueInfo;

import com.jalvono.ftdunlim.template.AdSetupTask;

import v6.CoinsOffersFragment;
import v6.StatsFragment;

/**
 * Single activity that hosts every screen as a fragment tagged "<id>_f". It routes back presses
 * through the drawer, the back stack and exit offers, and it owns the billing and ad hooks.
 */
public class MainActivity extends FTDLikeMainActivity<GameController, GameData, GameApplication> implements NavigationView.OnNavigationItemSelectedListener,
        ResultHandler, DialogHost, Filter, Observer, Listener, IntCallback {
    public static SettingsFragment sharedFragmentHelper;
    public TimedTask currentFragment;
    public Menu optionsMenu;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public FloatingActionButton floatingButton;
    public Toolbar toolbar;
    public View toolbarContentView;
    public TutorialDialog tutorialPopup;
    public BillingDataSource billingDataSource;
    public AdManager showManager;
    public final MarketingStats marketingStats = new MarketingStats(this);
    public PurchaseListener purchaseFlow;
    public int currentFragmentId = -1;
    public boolean backPressPending = false;
    public boolean backArrowListenerSet = false;
    public boolean fabTooltipShown = false;
    public boolean startupDone = false;
    public volatile boolean refreshPending = false;
    public volatile boolean resumed = false;
    public boolean applyingPendingPurchases = false;
    public boolean ready = false;
    public final boolean allowStateLoss;
    public ArrayList pendingArgs;
    public HashSet pendingPurchases;
    public boolean contentReady;
    public final Object pendingLock;
    public final ArrayList pendingFragments;
    public boolean backPressed;
    public boolean resetPending;
    public boolean bannerHidden;

    /**
     * allowStateLoss is fixed to true for the object's lifetime, so fragment commits never fail on
     * a saved state.
     */
    public MainActivity() {
        allowStateLoss = true;
        pendingArgs = null;
        pendingPurchases = null;
        contentReady = false;
        pendingLock = new Object();
        pendingFragments = new ArrayList<>();
        new ArrayList<>();
        backPressed = false;
        new Random(System.currentTimeMillis());
        resetPending = false;
        bannerHidden = false;
    }

    /**
     * Reports each store purchase line to the attribution SDK with quantity 1. Purchases built
     * locally by addToPurchases are ProductPurchase instances with "{}" as JSON, so they are
     * excluded here. A purchase with no products reports nothing.
     */
    public static void sendPurchasesToTenjin(MainActivity activity, Purchase purchase) {
        if (!(purchase instanceof ProductPurchase)) {
            List productIds = purchase.getProducts();
            if (productIds != null && !productIds.isEmpty()) {
                ApplicationBase app = activity.getApp();
                if (app != null) {
                    for (String skuId : (List<String>) productIds) {
                        // The "nbo_user" product is never reported as a transaction.
                        if ("nbo_user".equals(skuId)) {
                            continue;
                        }
                        String currency;
                        double price;
                        String originalJson;
                        String signature;
                        TenjinSDK tenjin;
                        try {
                            ProductPrice skuData;
                            if (activity.getData() != null) {
                                skuData = (ProductPrice) ((GameController) activity.getData()).skuDetails.get(skuId);
                            } else {
                                skuData = null;
                            }
                            // When live SKU details are missing, fixed defaults from GameConstants
                            // are used for the known products. The "default_sku_data" event is
                            // sent whenever live details are missing, even if a default was found.
                            if (skuData == null) {
                                if ("all_features".equals(skuId)) {
                                    skuData = GameConstants.skuAllFeatures;
                                } else if ("ads_off".equals(skuId)) {
                                    skuData = GameConstants.skuAdsOff;
                                } else if ("unlim_hint".equals(skuId)) {
                                    skuData = GameConstants.skuUnlimHint;
                                } else if ("unlim_skip".equals(skuId)) {
                                    skuData = GameConstants.skuUnlimSkip;
                                } else if ("common_access_pack".equals(skuId)) {
                                    skuData = GameConstants.skuCommonAccessPack;
                                }
                                activity.sendSimpleEvent("stat_unexpected_behaviour", "send_tenjin_purchase", "default_sku_data", skuId);
                            }
                            // Only products with neither live nor default details reach this
                            // point. They are skipped with their own event, and the other products
                            // in the purchase are still processed.
                            if (skuData == null) {
                                activity.sendSimpleEvent("stat_unexpected_behaviour", "send_tenjin_purchase", "null_sku_data", skuId);
                                continue;
                            }
                            currency = skuData.currency;
                            // Store prices come in micros. 4,990,000 micros becomes 4.99 in the
                            // SKU's own currency.
                            price = skuData.micros / 1E06;
                            originalJson = purchase.getOriginalJson();
                            signature = purchase.getSignature();
                            tenjin = app.tenjin;
                            // With no SDK instance, the product is skipped silently and no stat is
                            // sent.
                            if (tenjin == null) {
                                continue;
                            }
                        } catch (Exception ignored) {
                            activity.sendSimpleEvent("stat_unexpected_behaviour", "send_tenjin_purchase", "exception", skuId);
                            continue;
                        }
                        // Failures inside the SDK call are swallowed, so one failing product does
                        // not stop the remaining ones.
                        try {
                            tenjin.transaction(skuId, currency, 1, price, originalJson, signature);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Without an application, one event covers the whole purchase. The label is
                    // the first product id plus the product count, for example "ads_off_2", with
                    // "some_sku_id" as the fallback.
                    String skuLabel = "some_sku_id";
                    try {
                        skuLabel = (String) productIds.get(0) + "_" + productIds.size();
                    } catch (Exception ignored) {
                    }
                    activity.sendSimpleEvent("stat_unexpected_behaviour", "send_tenjin_purchase", "null_app", skuLabel);
                }
            }
        }
    }

    /**
     * Calls the framework back handling directly, bypassing this class's onBackPressed override,
     * which would otherwise route back into onBackNavigation.
     */
    public static void defaultBackPressed(MainActivity activity) {
        activity.superOnBackPressed();
    }

    // Offers the rate or promo dialog before leaving; otherwise finishes unless a self-promo ad is shown
    public final void exitWithOffers() {
        MainActivityTasks exitTask = new MainActivityTasks(this, 4);
        if (((GameController) getData()).shouldShowRateDialog(false)) {
            ((GameController) getData()).showRateDialog(exitTask, true, buildRateDialogInfo());
            return;
        }
        if (((GameController) getData()).shouldShowPromoDialog(false)) {
            ((GameController) getData()).showPromoDialog(exitTask, true, buildMessageDialogInfo(), null);
            return;
        }
        // When the exit ad is a self-game promo, the activity is not finished here. Leaving is
        // left to exitTask, which is passed as both callbacks.
        if (selfPromoPresenter.requestPart(exitTask, exitTask).getAdType() != AdNetwork.SELF_GAME) {
            super.onBackPressed();
        }
    }

    public final void showLocalizedMessage() {
        try {
            GameController dataProvider = (GameController) getData();
            GameStateBase titleState = (GameApplication) ((GameController) getData()).gameState;
            String title = titleState.stringProvider.getString(R.string.promo_title);
            GameStateBase messageState = (GameApplication) ((GameController) getData()).gameState;
            titleState.secondaryAdSdk.showOneButton(title, messageState.stringProvider.getString(R.string.promo_thanks_message), null, messageState.stringProvider.getString(R.string.dialog_close));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the rationale dialog when the system asks for one. Otherwise the system prompt is
     * requested only while the stored request count for post_notification is zero. Nothing happens
     * when the helper reports index 2 as already handled.
     */
    public final void requestNotificationPermission(String explanation) {
        DialogHelper permissions = getApp().gameState.adSdk;
        if (!permissions.hasPermission(2)) {
            Object rationaleHost = permissions.dialogHost;
            int alreadyRequested = 0;
            boolean showRationale;
            if (rationaleHost != null) {
                try {
                    String permission = DialogHelper.permissionOf(2);
                    if (permission != null) {
                        showRationale = ((MainActivity) DialogHelper.contextOf(rationaleHost))
                                .shouldShowRequestPermissionRationale(permission);
                    } else {
                        showRationale = false;
                    }
                } catch (Exception ignored) {
                    showRationale = false;
                }
            } else {
                showRationale = false;
            }
            if (showRationale) {
                getApp().gameState.secondaryAdSdk.showOneButton(getString(R.string.permission_rationale_title), getString(R.string.permission_rationale_message) + explanation,
                        permissions::requestNotificationPermission, "Ok");
            } else {
                PrefsStore counters = (PrefsStore) permissions.callbackOrCounter;
                if (counters != null) {
                    try {
                        String key = "KEY_PREF_SUFFIX_PERM_REQ_COUNT_".concat("post_notification");
                        if (counters.preferences.getInt(key, 0) > 0) {
                            alreadyRequested = 1;
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (alreadyRequested == 0) {
                    permissions.requestNotificationPermission();
                }
            }
        }
    }

    /**
     * Only the home screen reacts to a fresh game config.
     */
    public final void onFreshGameConfig() {
        TimedTask task = currentFragment;
        if (task != null) {
            if (task.getState() == 345872987) {
                try {
                    ((HomeFragment) currentFragment).updateRemainingLevels();
                    ((HomeFragment) currentFragment).showPromoMessage();
                    ((HomeFragment) currentFragment).updateReviewPrompts();
                    return;
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                throw new Exception("while freshGameConfigReceived currentFragment == null");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The home screen reloads its level list. The game screen reposts level counts only while it
     * is in state 4.
     */
    public final void onFreshLevelsConfig() {
        TimedTask task = currentFragment;
        if (task != null) {
            int screenId = task.getState();
            try {
                if (screenId == 345872987) {
                    ((HomeFragment) currentFragment).updateRemainingLevels();
                    return;
                }
                GameFragment gameFragment = findGameFragment();
                if (gameFragment != null) {
                    if (gameFragment.stepState == 4) {
                        LevelCounts counts = gameFragment.buildLevelCounts();
                        EventBus bus = EventBus.getDefault();
                        CountsEvent event = new CountsEvent();
                        event.counts = counts;
                        bus.post(event);
                    }
                    return;
                }
            } catch (Exception ignored) {
            }
        } else {
            try {
                throw new Exception("while freshLevelsConfigReceived currentFragment == null");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Created lazily and reused, so billing and local grants share one listener.
     */
    public final PurchaseListener getPurchaseFlow() {
        if (purchaseFlow == null) {
            purchaseFlow = new PurchaseListener(this);
        }
        return purchaseFlow;
    }

    /**
     * The lookup uses the current screen id's tag. On any other screen the cast fails or nothing
     * is found, and the result is null, so callers must null-check.
     */
    public final GameFragment findGameFragment() {
        try {
            int id = currentFragmentId;
            return (GameFragment) getSupportFragmentManager().findFragmentByTag(id + "_f");
        } catch (Exception ignored) {
            return null;
        }
    }

    public final PromptSpec buildRateDialogInfo() {
        GameStateBase likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String titleText = likeGameState.stringProvider.getString(R.string.rate_title);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String messageText = likeGameState.stringProvider.getString(R.string.rate_message);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String positiveText = likeGameState.stringProvider.getString(R.string.rate_positive);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String negativeText = likeGameState.stringProvider.getString(R.string.dialog_later);

        PromptSpec info = new PromptSpec();
        info.title = titleText;
        info.message = messageText;
        info.confirmText = positiveText;
        info.cancelText = negativeText;
        return info;
    }

    public final PromptSpec buildMessageDialogInfo() {
        GameStateBase likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String title = likeGameState.stringProvider.getString(R.string.promo_title);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String message = likeGameState.stringProvider.getString(R.string.promo_message);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String positiveText = likeGameState.stringProvider.getString(R.string.promo_positive);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String negativeText = likeGameState.stringProvider.getString(R.string.dialog_later);
        String secondTitle = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.promo_title);
        likeGameState = (GameApplication) ((GameController) getData()).gameState;
        String secondMessage = likeGameState.stringProvider.getString(R.string.promo_thanks_message);
        return new PromptSpec(title, message, positiveText, negativeText, secondTitle, secondMessage);
    }

    /**
     * Tutorial state -1 is moved to 100 only when the interactive variant closes.
     * "how_to_play_shown" is stored even when no game screen is open.
     */
    public final void onHowToPlayClosed(boolean offerInteractive, boolean byBack) {
        GameFragment gameFragment = findGameFragment();
        if (gameFragment != null) {
            if (offerInteractive) {
                if (((GameParamsSTO) AppHolder.gameParams.getSto()).getTutorialState() == -1) {
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(100);
                    ((GameApplication) gameFragment.getData().gameState).saveGameParams();
                }
                try {
                    ((MainActivity) gameFragment.getActivity())
                            .sendSimpleEvent("stat_user_behaviour", "tutorialCall", "offerInteractive",
                                    byBack ? "close_back" : "close_all_clear");
                } catch (Exception ignored) {
                }
            } else {
                try {
                    ((MainActivity) gameFragment.getActivity())
                            .sendSimpleEvent("stat_user_behaviour", "tutorialCall", "textOnlyClose", byBack ? "by_back" : "by_ok");
                } catch (Exception ignored) {
                }
            }
        }
        try {
            PrefsStore prefsStore = (PrefsStore) getApp().gameState.prefProvider;
            prefsStore.putBoolean("how_to_play_shown", true);
            prefsStore.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * The game screen keeps and rebuilds its own menu. Every other screen starts from an empty
     * menu.
     */
    public final void updateToolbarForFragment() {
        if (currentFragmentId != R.id.nav_play) {
            Menu menu = optionsMenu;
            if (menu != null) {
                menu.clear();
            }
        }
        switch (currentFragmentId) {
            case 345872987:
                getSupportActionBar().setHomeButtonEnabled(true);
                setTitle(R.string.title_home);
                toolbarContentView.setVisibility(View.INVISIBLE);
                return;
            case R.id.screen_stats:
                setTitle(R.string.title_stats);
                return;
            case R.id.screen_coins_offers:
                getSupportActionBar().setHomeButtonEnabled(true);
                setTitle(R.string.title_more_games);
                toolbarContentView.setVisibility(View.INVISIBLE);
                return;
            case R.id.nav_play:
                getSupportActionBar().setHomeButtonEnabled(false);
                toolbarContentView.setVisibility(View.VISIBLE);
                updateTimerView(new TimerInfo(0, 10,
                        ChoiceMapper.toSeconds(((GameController) getData()).getTimeLimit())));
                // The game menu is filled only after onCreateOptionsMenu has supplied optionsMenu.
                // Until then only the title, arrow and timer are updated.
                if (optionsMenu != null) {
                    getMenuInflater().inflate(R.menu.menu_game, optionsMenu);
                    MenuItem menuItemShare = optionsMenu.findItem(R.id.action_share);
                    // The share provider is reachable only through the support menu item type.
                    // Otherwise it is null.
                    ActionProvider shareActionProvider = MenuItemCompat.getActionProvider(menuItemShare);
                    ShareActionProvider provider = (ShareActionProvider) shareActionProvider;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    GameStateBase gameState = (GameApplication) ((GameController) getData()).gameState;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, gameState.stringProvider.getString(R.string.share_text));
                    provider.setShareIntent(sharingIntent);
                    ImageView helpIconView = (ImageView) optionsMenu.findItem(R.id.action_hint).getActionView().findViewById(R.id.menu_counter_icon);
                    helpIconView.getDrawable().setTint(getColor(R.color.toolbar_icon_tint));
                    helpIconView.setOnClickListener(new GameButtonClickListener(this, 0));
                    ImageView skipIconView = (ImageView) optionsMenu.findItem(R.id.action_skip).getActionView().findViewById(R.id.menu_counter_icon);
                    skipIconView.getDrawable().setTint(getColor(R.color.toolbar_icon_tint));
                    skipIconView.setOnClickListener(new GameButtonClickListener(this, 1));
                    GameFragment gameFragment = findGameFragment();
                    if (gameFragment != null) {
                        gameFragment.updateHintCounterMenu(optionsMenu);
                        gameFragment.updateSkipCounterMenu(optionsMenu);
                    }
                    MenuItem menuItemZoom = optionsMenu.findItem(R.id.action_zoom);
                    Drawable zoomIcon = menuItemZoom.getIcon();
                    zoomIcon.setTint(getColor(R.color.toolbar_icon_tint));
                    menuItemZoom.setIcon(zoomIcon);
                }
                return;
            case R.id.action_purchaseFragment:
                setTitle(R.string.title_settings);
                toolbarContentView.setVisibility(View.INVISIBLE);
                return;
            case R.id.nav_about:
                setTitle(R.string.title_about);
                return;
            default:
                setTitle("");
                toolbarContentView.setVisibility(View.INVISIBLE);
                return;
        }
    }

    /**
     * The banner is allowed only on the home screen and only for users who are not nbo users.
     * Every other case hides it.
     */
    public final void updateGameState() {
        try {
            if (currentFragmentId == 345872987) {
                if (!GameController.isNboUser()) {
                    ((GameController) getData()).bannerAllowed = true;
                    ((GameController) getData()).showBanner();
                    return;
                }
                ((GameController) getData()).bannerAllowed = false;
                ((GameController) getData()).hideBanner();
                return;
            }
            ((GameController) getData()).bannerAllowed = false;
            ((GameController) getData()).hideBanner();
        } catch (Exception ignored) {
        }
    }

    /**
     * If the start drawer is open, back only closes it. The real back action then runs only when
     * backPressPending was set. backPressed is cleared afterwards, so the game-exit bookkeeping in
     * handleBackPress applies only to the press that set it.
     */
    public final void onBackNavigation() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
                if (backPressPending) {
                    backPressPending = false;
                    try {
                        handleBackPress();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    handleBackPress();
                } catch (Exception ignored) {
                }
            }
            backPressed = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Home screen: the first back press shows a snackbar instead of exiting, and only once
     * fabTooltipShown is true does back lead to exitWithOffers. fabTooltipShown is not changed in
     * this method.
     */
    public final void handleBackPress() {
        int fragmentId = currentFragmentId;
        if (fragmentId == 345872987) {
            if (!fabTooltipShown) {
                FloatingActionButton fab = floatingButton;
                GameStateBase gameState = (GameApplication) ((GameController) getData()).gameState;
                Snackbar snackBar = Snackbar.make(fab, gameState.stringProvider.getString(R.string.press_back_again), Snackbar.LENGTH_LONG);
                snackBar.addCallback(new MainActivityStateListener(this));
                gameState = (GameApplication) ((GameController) getData()).gameState;
                snackBar.setAction(gameState.stringProvider.getString(R.string.action_exit), new GameButtonClickListener(this, 2));
                snackBar.show();
                return;
            }
            exitWithOffers();
            return;
        }
        // Exit bookkeeping for the game screen runs only for a hardware back press.
        if (backPressed && fragmentId == R.id.nav_play) {
            GameFragment gameFragment = findGameFragment();
            if (gameFragment != null) {
                try {
                    int state = gameFragment.stepState;
                    // States 7, 5 and 6 record the exit with the timer's seconds. States 3 and 2
                    // save progress for the next level, which is the completed count plus one, and
                    // tag the exit "_load" for 3 or "_dwnl" for 2.
                    if (state != 7 && state != 5 && state != 6) {
                        if (state == 3 || state == 2) {
                            int levelNumber = GameController.getCompletedLevelCount(false) + 1;
                            gameFragment.logLevelEnter(levelNumber, false, true);
                            gameFragment.logLevelResult(levelNumber, "exit_br".concat(gameFragment.stepState == 3 ? "_load" : "_dwnl"), false);
                        }
                    } else {
                        gameFragment.logLevelResult(gameFragment.statsTracker.currentLevel, "exit", false);
                    }
                } catch (Exception ignored) {
                }
                if (gameFragment.stepState == 9) {
                    try {
                        if (gameFragment.isTutorialContext()) {
                            gameFragment.logLevelEnd(gameFragment.level.getFoundCount(), "exit");
                        }
                        gameFragment.logLevelHowEvent("exit", true);
                    } catch (Exception ignored) {
                    }
                }
                int state = gameFragment.stepState;
                // Unless the fragment is in state 8, 9 or 10, the level's stats stay in play and
                // their timing is started if it is not already running.
                if (state != 10 && state != 9 && state != 8) {
                    GameSessionStats timer = gameFragment.statsTracker;
                    timer.ready = true;
                    if (!timer.started) {
                        timer.resetSession(true);
                    }
                }
                int finalState = gameFragment.stepState;
                // The end-level interstitial after leaving a finished level (states 9 and 10)
                // depends on a config switch.
                if ((finalState == 9 || finalState == 10)
                        && gameFragment.getData().getConfig().isCallEndLevelInterstitialAfterClickNextBttn()) {
                    gameFragment.showExitOffer();
                }
            }
        }
        int size = getSupportFragmentManager().getBackStackEntryCount();
        // A non-empty back stack is popped by one entry. Popping the last entry returns to the
        // root screen, so the back arrow is turned off and the banner is shown again. An empty
        // back stack falls through to the framework, which finishes the activity.
        if (size >= 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
            if (size == 1) {
                setBackArrowMode(false);
                ((GameController) getData()).showBanner();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismissal clears the popup reference before notifying the game screen: result 2 when closed,
     * 3 otherwise.
     */
    public final void onTutorialPopupDismissed(TutorialInfo info, boolean closed) {
        tutorialPopup = null;
        GameFragment gameFragment = findGameFragment();
        if (gameFragment != null) {
            if (closed) {
                gameFragment.handleTutorialAction(info, 2);
                return;
            }
            gameFragment.handleTutorialAction(info, 3);
        }
    }

    /**
     * Tutorial step 6 advances to step 7 and stores tutorial state 99. In hide mode (3), the
     * timestamps of existing marks are reset under marksLock, so their timing restarts from now.
     */
    public final void onTutorialPopupAction(TutorialInfo info) {
        tutorialPopup = null;
        GameFragment gameFragment = findGameFragment();
        if (gameFragment != null) {
            if (GameFragment.getTutorialState() == 6) {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(99);
                ((GameApplication) gameFragment.getData().gameState).saveGameParams();
                gameFragment.trackTutorialStep(TutorialStep.GOTO_SETTINGS, "gotoSett");
                gameFragment.setState(7);
                if (gameFragment.appearingMode == 3) {
                    Object marksLock = gameFragment.trailLock;
                    synchronized (marksLock) {
                        Iterator iterator = gameFragment.trailEntries.iterator();
                        while (iterator.hasNext()) {
                            ((LevelRecord) iterator.next()).timestamp = System.currentTimeMillis();
                        }
                    }
                }
                ResultHandler resultHandler = gameFragment.listener;
                if (resultHandler != null) {
                    resultHandler.onResult(7, null);
                }
            }
            if (info != null) {
                int kind = info.kind;
                // Kind 11 accepts the offer and switches to found-diff mode 3. Kind 12 declines
                // and switches to mode 1, clearing marks and making them visible. Both flag the
                // settings stat for resending.
                if (kind == 11) {
                    gameFragment.inFoundOffer = false;
                    try {
                        gameFragment.getData().setNeedSendSettingsStat(true);
                        gameFragment.getData().setFoundDiffMode(3);
                        gameFragment.appearingMode = gameFragment.getData().getFoundDiffMode();
                        gameFragment.addFoundItemsToTrail(gameFragment.getItemRadius());
                        ((GameApplication) gameFragment.getData().gameState).setTruth("hide_found_agreed_to_try");
                        HashMap map = new HashMap<>();
                        map.put("hideFoundTry", "agree");
                        if (gameFragment.isTutorialContext()) {
                            map.put("hideFoundTryTutorState", GameFragment.getTutorialStateLabel());
                        }
                        ((MainActivity) gameFragment.getActivity())
                                .sendNestedEvent("stat_user_behaviour", map, "hideFoundOffer");
                    } catch (Exception ignored) {
                    }
                    if (gameFragment.isTutorialContext()) {
                        gameFragment.trackTutorialStep(TutorialStep.HIDE_FOUND_ACCEPTED, "yes");
                    }
                } else if (kind == 12) {
                    gameFragment.inFoundOffer = false;
                    try {
                        gameFragment.getData().setNeedSendSettingsStat(true);
                        gameFragment.getData().setFoundDiffMode(1);
                        gameFragment.appearingMode = gameFragment.getData().getFoundDiffMode();
                        gameFragment.clearTrail();
                        gameFragment.drawFoundItemsOnBack(true);
                        gameFragment.drawAllItems(true, true);
                        HashMap map = new HashMap<>();
                        map.put("hideFoundContinue", "decline");
                        if (gameFragment.isTutorialContext()) {
                            map.put("hideFoundContinueTutorState", GameFragment.getTutorialStateLabel());
                        }
                        ((MainActivity) gameFragment.getActivity())
                                .sendNestedEvent("stat_user_behaviour", map, "hideFoundOffer");
                    } catch (Exception ignored) {
                    }
                    if (gameFragment.isTutorialContext()) {
                        gameFragment.trackTutorialStep(TutorialStep.HIDE_FOUND_DECLINED, "no");
                    }
                }
            }
        }
    }

    /**
     * Metrica is activated before reporting. Revenue is always reported in USD, and formats other
     * than interstitial, rewarded and banner are reported as OTHER.
     */
    public final void onAdRevenuePaid(AdRevenueInfo info) {
        ApplicationBase app = getApp();
        if (app != null) {
            ApplicationBase.initAppMetrica(app);
            try {
                HashMap<String, String> payload = new HashMap<>();
                payload.put("adMediatedNetwork", info.mediatedNetwork);
                AdRevenue.Builder builder = AdRevenue.newBuilder(info.revenue, Currency.getInstance("USD")).withAdNetwork(info.network)
                        .withAdPlacementId(info.placementId);
                AdFormat format = info.format;
                AppMetrica.reportAdRevenue(builder.withAdType(format == AdFormat.INTERSTITIAL ? AdType.INTERSTITIAL
                        : format == AdFormat.REWARDED_VIDEO ? AdType.REWARDED
                        : format == AdFormat.BANNER ? AdType.BANNER : AdType.OTHER).withAdUnitId(info.adUnitId).withPayload(payload)
                        .build());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The ad coordinator's report that a rewarded video could not be had: status tells why, code
     * is the reward kind the video was asked for. A watched video goes to onRewardedVideoCompleted.
     */
    public final void checkFragmentAndRun(int status, int code) {
        runOnUiThread(() -> onRewardedVideoResult(code, status));
    }

    /**
     * The ad adapter's report that a rewarded video was watched to end: the video of the skip
     * recovery dialog (request code 1) gives the skips, the hint recovery dialog's (0) the hints
     * that the game data promises for a video, and the player is told what was received.
     */
    public final void onRewardedVideoCompleted(int rewardType) {
        runOnUiThread(() -> {
            GameController game = (GameController) getData();
            GameFragment gameFragment = findGameFragment();
            int count;
            if (rewardType == 1) {
                count = game.getGameData().getSkipsRecoveryCountByRewardedVideo();
                game.addSkips(count, 3);
                if (gameFragment != null) gameFragment.updateSkipCounterMenu(gameFragment.menu);
            } else {
                count = game.getGameData().getHintsRecoveryCountByRewardedVideo();
                game.addHints(count, 3);
                if (gameFragment != null) gameFragment.updateHintCounterMenu(gameFragment.menu);
            }
            new MessageRunnable(this, count, gameFragment, 0).run();
        });
    }

    /**
     * The status is matched against the helper's values. Only the value 3 hands the reward to the
     * game screen on the UI thread. Every other status, including an unmatched one that stays 0,
     * shows the failure toast.
     */
    public final void onRewardedVideoResult(int rewardType, int status) {
        int[] values = ChoiceMapper.values(3);
        int result = 0;
        for (int value : values) {
            if (ChoiceMapper.code(value) == status) {
                result = value;
                break;
            }
        }
        if (result == 3) {
            GameFragment gameFragment = findGameFragment();
            if (gameFragment != null) {
                runOnUiThread(new MessageRunnable(this, rewardType, gameFragment, 1));
            }
            return;
        }
        GameStateBase gameState = getApp().gameState;
        GameStateBase localizerState = getApp().gameState;
        gameState.sendMessage(localizerState.stringProvider.getString(R.string.rewarded_video_failed));
    }

    /**
     * The funnel parameters go in fixed slots: slot 1 is "how" set to key0, and slot 2 is key1 set
     * to value.
     */
    public final void sendFunnelEvent(AppConstants constants, String key0, String key1, String value) {
        HashMap keysAndValues = new HashMap<>();
        FunnelTracker.putParam("how", 1, key0, keysAndValues);
        FunnelTracker.putParam(key1, 2, value, keysAndValues);
        sendFunnelWithMap(constants, keysAndValues);
    }

    public final void sendFunnelWithMap(AppConstants constants, HashMap keysAndValues) {
        try {
            getApp().gameState.funnelTracker.recordFunnelEvent(getApp().gameState.getPlayerId(), constants.funnelId, constants.stepName,
                    keysAndValues, null, null, constants.version);
        } catch (Exception ignored) {
        }
    }

    public final void sendPrivacyVisitStat(String value) {
        try {
            getApp().gameState.funnelTracker.recordStep(getApp().gameState.getPlayerId(), 35, "wdVisitPP", "how", value, null, null, 2);
        } catch (Exception ignored) {
        }
    }

    /**
     * @return whether the fragment transaction was committed
     */
    public final boolean showFragmentById(int fragmentId, boolean addToBackStack) {
        Fragment fragment;
        boolean shouldHandleToolbar;
        switch (fragmentId) {
            case 345872987: {
                fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "a");
                bundle.putString("param2", "bv");
                fragment.setArguments(bundle);
                // Opening home first pops the whole back stack, so home is always the root entry.
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception ignored) {
                }
                shouldHandleToolbar = false;
                break;
            }
            case R.id.screen_stats: {
                fragment = new StatsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "a");
                bundle.putString("param2", "1");
                fragment.setArguments(bundle);
                shouldHandleToolbar = true;
                break;
            }
            case R.id.screen_coins_offers: {
                fragment = new CoinsOffersFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "a");
                bundle.putString("param2", "1");
                fragment.setArguments(bundle);
                shouldHandleToolbar = true;
                break;
            }
            case R.id.nav_play:
                // The per-session level counter restarts each time the game screen is opened.
                try {
                    ((GameController) getData()).levelsSinceGameOpened = 0;
                } catch (Exception ignored) {
                }
                fragment = new GameFragment();
                fragment.setArguments(new Bundle());
                shouldHandleToolbar = true;
                break;
            case R.id.action_purchaseFragment: {
                fragment = new SettingsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromGamePlay", false);
                fragment.setArguments(bundle);
                shouldHandleToolbar = true;
                break;
            }
            case R.id.nav_about: {
                fragment = new AboutFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "a");
                bundle.putString("param2", "1");
                fragment.setArguments(bundle);
                shouldHandleToolbar = true;
                break;
            }
            default:
                fragment = null;
                shouldHandleToolbar = false;
                break;
        }
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fragment_container, fragment, fragmentId + "_f");
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            try {
                // allowStateLoss is final and set to true in the constructor, so the first branch
                // is the one taken.
                if (allowStateLoss) {
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commit();
                }
                // Every screen except home gets the back arrow. The arrow is set only if the
                // commit did not throw.
                if (shouldHandleToolbar) {
                    setBackArrowMode(true);
                }
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the main UI once startup data is ready. The order matters: the language is applied
     * before the layout is inflated, the toolbar is installed before the drawer toggle uses it,
     * and contentReady is set before any fragment is shown, because addTask ignores screens that
     * arrive earlier.
     */
    public final void initMainScreen(int lastFragmentId) {
        System.currentTimeMillis();
        PrefsStore counterStore = getApp().gameState.prefProvider;
        String shownCountKey = "k_p_u_int_".concat("hs_shown_count");
        SharedPreferences sharedPreferences = counterStore.preferences;
        int index = 0;
        int shownCount = sharedPreferences.getInt(shownCountKey, 0);
        // This is a first launch only if the welcome flag was never stored and the counter behind
        // shownCountKey is still zero.
        boolean firstLaunch;
        if (((PrefsStore) getApp().gameState.prefProvider).preferences.getBoolean("wcom_shown", false)) {
            firstLaunch = false;
        } else {
            firstLaunch = shownCount == 0;
        }
        System.currentTimeMillis();
        try {
            // First launch enables both stat categories and sets the migration flag checked below,
            // so the seconds conversion never runs for a new install.
            if (firstLaunch) {
                PrefsStore lfePrefs = (PrefsStore) getApp().gameState.prefProvider;
                lfePrefs.putBoolean("key_pref_allow_to_stat_lfe", true);
                lfePrefs.apply();
                PrefsStore mktePrefs = (PrefsStore) getApp().gameState.prefProvider;
                mktePrefs.putBoolean("key_pref_allow_to_stat_mkte", true);
                mktePrefs.apply();
                getApp().gameState.setTruth("k_p_t_t_s_i_a_l");
                getApp().gameState.setTruth("k_p_u_s_s_t_i_g");
                getApp().gameState.setTruth("do_p_l_by_s");
                PrefsStore featureStore = getApp().gameState.prefProvider;
                String featureKey = "k_p_u_int_".concat("k_p_f_f_e_v");
                PrefsStore featurePrefs = featureStore;
                featurePrefs.putInt(3, featureKey);
                featurePrefs.apply();
                PrefsStore tutorialStore = getApp().gameState.prefProvider;
                String tutorialKey = "k_p_u_int_".concat("k_p_f_tut_v");
                PrefsStore tutorialPrefs = tutorialStore;
                tutorialPrefs.putInt(3, tutorialKey);
                tutorialPrefs.apply();
                sendFunnelWithMap(AppConstants.NEW, null);
                sendFunnelWithMap(AppConstants.WELCOME_CALL, null);
                sendFunnelWithMap(AppConstants.FIRST_START, null);
                sendPrivacyVisitStat("emul_nw");
                sendFunnelEvent(AppConstants.EMULATOR_NEW, "emul_nw", "byPlay", "false");
            } else if (!getApp().gameState.isTruthSet("k_p_u_s_s_t_i_g")) {
                GameSessionStats sessionStats = getApp().gameState.sessionStats;
                long spentSeconds = sessionStats.storage.preferences.getLong("stat_all_spend_time", 0L) / 1000L;
                PrefsStore store = sessionStats.storage;
                store.putLong(spentSeconds, "stat_all_sec_ticks");
                store.apply();
                getApp().gameState.setTruth("k_p_u_s_s_t_i_g");
            }
        } catch (Exception ignored) {
        }
        try {
            if (((PrefsStore) getApp().gameState.prefProvider).preferences.getBoolean("key_pref_allow_to_stat_mkte", false)) {
                marketingStats.start();
            }
        } catch (Exception ignored) {
        }
        try {
            // The purchase event is sent once, guarded by "a_l_f_f_ev". It waits until a currency
            // is stored and the device is online, so it is retried on later starts until both
            // hold.
            if (getApp().gameState.isTruthSet("k_p_t_t_s_i_a_l") && !getApp().gameState.isTruthSet("a_l_f_f_ev")) {
                GameStateBase likeGameState = getApp().gameState;
                // The currency and user id are loaded lazily from prefs on first use and then
                // cached on the game state.
                if (likeGameState.playerCountry == null) {
                    PrefsStore store = likeGameState.prefProvider;
                    String key = "k_p_u_str_".concat("a_l_p_u_cy");
                    likeGameState.playerCountry = store.preferences.getString(key, null);
                }
                if (likeGameState.playerCountry != null && isConnected()) {
                    AdStatTracker tracker = ((GameController) getData()).getAdsModule().interstitialStats;
                    AdNetwork kind = AdNetwork.__FAKE;
                    GameStateBase userState = getApp().gameState;
                    if (userState.playerId == null) {
                        PrefsStore store = userState.prefProvider;
                        String key = "k_p_u_str_".concat("a_l_p_u_id");
                        userState.playerId = store.preferences.getString(key, null);
                    }
                    String userId = userState.playerId;
                    GameStateBase currencyState = getApp().gameState;
                    if (currencyState.playerCountry == null) {
                        PrefsStore store = currencyState.prefProvider;
                        String key = "k_p_u_str_".concat("a_l_p_u_cy");
                        currencyState.playerCountry = store.preferences.getString(key, null);
                    }
                    tracker.reportAdClose(kind, null, null, userId, currencyState.playerCountry);
                    getApp().gameState.setTruth("a_l_f_f_ev");
                }
            }
        } catch (Exception ignored) {
        }
        System.currentTimeMillis();
        try {
            // The language must be applied before setContentView, so the layout is inflated with
            // the chosen locale.
            SettingsFragment.applyLocale(((GameApplication) ((GameController) getData()).gameState).stringProvider.getLanguage(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.currentTimeMillis();
        setContentView(R.layout.activity_main_drawer);
        System.currentTimeMillis();
        try {
            // The banner container exists only after setContentView.
            BannerController bannerHolder = ((GameController) getData()).bannerHolder;
            if (bannerHolder != null) {
                bannerHolder.container = getViewContainer();
            }
        } catch (Exception ignored) {
        }
        System.currentTimeMillis();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        System.currentTimeMillis();
        setSupportActionBar(toolbar);
        System.currentTimeMillis();
        DrawerLayout layout = drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = drawerToggle = new ActionBarDrawerToggle(this, layout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sync the toggle indicator with the current drawer state
        drawerToggle.syncState();
        System.currentTimeMillis();
        // On a first launch the navigation drawer opens by itself.
        if (firstLaunch) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        System.currentTimeMillis();
        hideNboMenuItem();
        System.currentTimeMillis();
        (navigationView = (NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_home).setVisible(false);
        System.currentTimeMillis();
        View contentView = toolbarContentView = LayoutInflater.from(this).inflate(R.layout.toolbar_game_counter, null);
        toolbar.addView(contentView, 0);
        // From here on, addTask and onResult accept work. Both return early while this is false.
        contentReady = true;
        System.currentTimeMillis();
        // The saved screen is restored only if home was committed first. It is pushed onto the
        // back stack so that back returns to home. Restoring home itself or -1 is skipped.
        if (showFragmentById(345872987, false) && lastFragmentId != -1 && lastFragmentId != 345872987) {
            showFragmentById(lastFragmentId, true);
        }
        // A first launch greets the player with the welcome dialog (code 6).
        if (firstLaunch) {
            onResult(6, null);
        }
        System.currentTimeMillis();
        (floatingButton = (FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new GameButtonClickListener(this, 4));
        System.currentTimeMillis();
        runOnUiThreadSafely();
        System.currentTimeMillis();
        ArrayList copy;
        // Screens reported before contentReady are drained under pendingLock. The copy lets
        // addTask run outside the lock.
        synchronized (pendingLock) {
            copy = new ArrayList<>(pendingFragments);
            pendingFragments.clear();
        }
        int size = copy.size();
        while (index < size) {
            Object task = copy.get(index);
            index++;
            addTask((TimedTask) task);
        }
        // onResume checks ready before running its resume task directly.
        ready = true;
        try {
            ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, new InsetsPaddingListener(25));
        } catch (Exception ignored) {
        }
        try {
            // The advertising id is read off the main thread, where the platform call may block.
            AdIdLoader idProvider = adIdLoader;
            if (idProvider != null) {
                new EmptyAsyncTask(() -> AdIdLoader.loadAdIdAndSendStat(idProvider, false), null).start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The back-arrow listener is installed once, guarded by backArrowListenerSet, and removed when
     * the drawer icon returns.
     */
    public final void setBackArrowMode(boolean enabled) {
        try {
            if (enabled) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (!backArrowListenerSet) {
                    drawerToggle.setToolbarNavigationClickListener(new GameButtonClickListener(this, 3));
                    backArrowListenerSet = true;
                }
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.setToolbarNavigationClickListener(null);
                backArrowListenerSet = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the context with the app language plus the system country. For example, app "de" with
     * system country "AT" gives de_AT. If the app context is not yet set, the stored language is
     * used. Any failure leaves the base context unwrapped.
     */
    @Override
    public final void attachBaseContext(Context base) {
        Locale locale = null;
        try {
            if (ApplicationBase.instance != null) {
                Locale systemLocale = LocaleProvider.getLocale(base);
                Locale appLocale = LocaleProvider.getLocale(ApplicationBase.instance);
                if (appLocale.getCountry().equals(systemLocale.getCountry())) {
                    locale = appLocale;
                } else {
                    locale = new Locale(appLocale.getLanguage(), systemLocale.getCountry());
                }
            } else if (getApp().gameState != null) {
                locale = LocaleProvider.resolveLocale(base, getApp().gameState.stringProvider.getLanguage().locale);
            }
        } catch (Exception ignored) {
        }
        if (locale != null) {
            super.attachBaseContext(LocaleProvider.wrapContext(base, locale));
        } else {
            super.attachBaseContext(base);
        }
    }

    /**
     * One-time startup, guarded by startupDone, so repeated calls do nothing. It clears the
     * restart receiver's reference to this activity.
     */
    @Override
    public final void accept(int lastFragmentId) {
        System.currentTimeMillis();
        GameRestartReceiver.activity = null;
        if (!startupDone) {
            startupDone = true;
            System.currentTimeMillis();
            System.currentTimeMillis();
            try {
                if (GameController.isNboUser()) {
                    sendSimpleEvent("stat_user_behaviour", "nbo", "mainActOnCreate", "nbo_user_start_app");
                }
            } catch (Exception ignored) {
            }
            System.currentTimeMillis();
            try {
                LevelFileCache eventSink = LevelFileCache.get();
                GameStateBase likeGameState = getApp().gameState;
                int maxFromMeta = -1;
                int maxFromStatus = -1;
                try {
                    maxFromStatus = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getMaxLevelId();
                } catch (Exception ignored) {
                }
                try {
                    maxFromMeta = likeGameState.getLevelsMeta().getMaxLevelId();
                } catch (Exception ignored) {
                }
                // Both sources default to -1, so if both reads fail the event carries -1.
                int max = Math.max(maxFromStatus, maxFromMeta);
                eventSink.post(new LevelMaxEvent(1, max));
            } catch (Exception ignored) {
            }
            try {
                String preferencesName = "Pref_Provider_Settings_Pref_Name";
                // Preference defaults are applied once per install. A separate preferences file
                // records that this was done.
                SharedPreferences preferences = getSharedPreferences("_has_set_default_values", MODE_PRIVATE);
                if (!preferences.getBoolean("_has_set_default_values", false)) {
                    PreferenceManager loader = new PreferenceManager(this);
                    loader.setSharedPreferencesName(preferencesName);
                    loader.inflateFromResource(this, R.xml.settings_preferences, null);
                    preferences.edit().putBoolean("_has_set_default_values", true).apply();
                }
            } catch (Exception ignored) {
            }
            MainActivityTasks task = new MainActivityTasks(this, 5);
            // Before the activity is shown, the init and the screen build run through TaskRunner.
            // Afterwards, the task and initMainScreen run inline on this thread.
            if (!shown) {
                System.currentTimeMillis();
                tasks.TaskConfig initTask = result -> initMainScreen(lastFragmentId);
                // The holder leads runTasks to the resume work queued meanwhile (slot 4).
                tasks.TaskHost dispatchTask = () -> runTasks(taggedHolder, false, task);
                new EmptyAsyncTask(dispatchTask, initTask).start();
            } else {
                try {
                    task.run();
                    initMainScreen(lastFragmentId);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Grants products locally by wrapping the ids in a ProductPurchase with "{}" as JSON.
     * sendPurchasesToTenjin does not report such purchases.
     */
    public final void addToPurchases(ArrayList productIdList) {
        try {
            ProductPurchase purchase = new ProductPurchase("{}", null);
            (purchase.products = new ArrayList<>()).addAll(productIdList);
            getPurchaseFlow().handlePurchase(purchase);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAdShown() {
        if (currentFragmentId == R.id.nav_play) {
            GameFragment gameFragment = findGameFragment();
            if (gameFragment != null) {
                gameFragment.run();
            }
        }
    }

    /**
     * Sends the settings snapshot once per need flag, which defaults to true. The flag is cleared
     * before the values are read. A mode outside 1 to 3 leaves through the catch, so nothing is
     * sent for that request.
     */
    public final void sendGameSettingsStat() {
        try {
            GameController dataProvider = (GameController) getData();
            boolean needSend = false;
            try {
                needSend = ((PrefsStore) ((GameApplication) dataProvider.gameState).prefProvider).preferences.getBoolean("k_p_u_n_s_s_e_a_u_s", true);
            } catch (Exception ignored) {
            }
            if (needSend) {
                ((GameController) getData()).setNeedSendSettingsStat(false);
                GameApplication likeGameState = (GameApplication) ((GameController) getData()).gameState;
                PrefsStore counterStore = likeGameState.getPrefSettings();
                boolean soundOn = counterStore.preferences.getBoolean("key_pref_setting_sounds_enable", true);
                int time = ChoiceMapper.toSeconds(((GameController) getData()).getTimeLimit());
                int diffMode = ((GameController) getData()).getFoundDiffMode();
                int resolution = ((GameController) getData()).getResolution();
                GameApplication picturesState = (GameApplication) ((GameController) getData()).gameState;
                PrefsStore picturesStore = picturesState.getPrefSettings();
                boolean betterPicturesFirst = picturesStore.preferences.getBoolean("key_pref_setting_beautiful_pictures_at_first", true);
                HashMap params = new HashMap<>();
                params.put("soundOn", "" + soundOn);
                params.put("time", "" + time);
                String foundDiffMode;
                if (diffMode != 1) {
                    if (diffMode != 2) {
                        if (diffMode != 3) {
                            throw null;
                        }
                        foundDiffMode = "hide";
                    } else {
                        foundDiffMode = "small";
                    }
                } else {
                    foundDiffMode = "normal";
                }
                params.put("foundDiffMode", foundDiffMode);
                params.put("resolution", "" + LevelFormat.canvasWidth(resolution));
                params.put("betterFirst", "" + betterPicturesFirst);
                sendNestedEvent("stat_user_behaviour", params, "gameSettings");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The info dialog opens only when the level and its level, author, site and license metadata
     * are all present. Otherwise nothing is shown.
     */
    public final void showLevelInfoDialog() {
        GameFragment gameFragment = findGameFragment();
        if (gameFragment != null) {
            Level level = gameFragment.level;
            int levelId = gameFragment.levelId;
            GameController dataProvider = (GameController) getData();
            GameStateBase metaState = dataProvider.gameState;
            LevelsMeta.LevelMeta levelMeta = ((GameApplication) metaState).getLevelsMeta().getLevelMeta(levelId);
            UserNameRunnable noLicenseAction = null;
            LevelsMeta.AuthorMeta authorMeta;
            if (levelMeta != null) {
                int authorId = levelMeta.getAuthorId();
                authorMeta = ((GameApplication) dataProvider.gameState).getLevelsMeta().getAuthorMeta(authorId);
            } else {
                authorMeta = null;
            }
            LevelsMeta.SiteMeta siteMeta;
            if (levelMeta != null) {
                int siteId = levelMeta.getSiteId();
                siteMeta = ((GameApplication) metaState).getLevelsMeta().getSiteMeta(siteId);
            } else {
                siteMeta = null;
            }
            LevelsMeta.LicenseMeta licenseMeta;
            if (levelMeta != null) {
                int licenseId = levelMeta.getLicenseId();
                licenseMeta = ((GameApplication) metaState).getLevelsMeta().getLicenseMeta(licenseId);
            } else {
                licenseMeta = null;
            }
            LevelsMeta.ForcedMeta forcedMeta = ((GameApplication) metaState).getLevelsMeta().getForcedMeta(levelId);
            LevelsMetaSet levelsMetaSet = new LevelsMetaSet();
            levelsMetaSet.levelMeta = levelMeta;
            levelsMetaSet.authorMeta = authorMeta;
            levelsMetaSet.siteMeta = siteMeta;
            levelsMetaSet.licenseMeta = licenseMeta;
            levelsMetaSet.forcedMeta = forcedMeta;
            if (level != null && levelMeta != null && authorMeta != null && siteMeta != null && licenseMeta != null) {
                // Closing the dialog needs no action of its own.
                Runnable dismissAction = () -> {
                };
                int licenseId = levelMeta.getLicenseId();
                // License ids 0 and 404 get no license button, and the plain two-button dialog is
                // used instead.
                UserNameRunnable licenseAction = licenseId != 0 && licenseId != 404 ? new UserNameRunnable(this, levelsMetaSet) : noLicenseAction;
                PictureLinkAction shareAction = new PictureLinkAction(this, level, levelsMetaSet);
                String title = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_title);
                String sourceLabel = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_source);
                String siteName = siteMeta.getN();
                String authorLabel = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_author);
                // The message reads "<source> <site>", then "<author> <name>", an optional note
                // line, then the concern label and the configured email.
                String message = sourceLabel + " " + siteName + "\n" + authorLabel + " " + authorMeta.getN() + "\n";
                int levelLicenseId = levelMeta.getLicenseId();
                int[] licenses = ChoiceMapper.values(12);
                int license = 0;
                // Maps each enum candidate to its license id, for example candidate 1 to id 404
                // and candidate 3 to id 1. The first match is used, and 0 means no match.
                for (int candidate : licenses) {
                    int candidateId;
                    switch (candidate) {
                        case 1:
                            candidateId = 404;
                            break;
                        case 2:
                            candidateId = 0;
                            break;
                        case 3:
                            candidateId = 1;
                            break;
                        case 4:
                            candidateId = 2;
                            break;
                        case 5:
                            candidateId = 3;
                            break;
                        case 6:
                            candidateId = 4;
                            break;
                        case 7:
                            candidateId = 5;
                            break;
                        case 8:
                            candidateId = 6;
                            break;
                        case 9:
                            candidateId = 7;
                            break;
                        case 10:
                            candidateId = 8;
                            break;
                        case 11:
                            candidateId = 9;
                            break;
                        case 12:
                            candidateId = 10;
                            break;
                        default:
                            throw null;
                    }
                    if (candidateId == levelLicenseId) {
                        license = candidate;
                        break;
                    }
                }
                if (license != 0) {
                    int ordinal = ChoiceMapper.ordinal(license);
                    // The extra license note is added only for these ordinals.
                    if (ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 7) {
                        String licenseNote = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_license_note);
                        message = new StringBuilder(message).append(licenseNote).append("\n").toString();
                    }
                }
                String concernLabel = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_concern);
                String fullMessage = new StringBuilder(message).append(concernLabel).append("\n")
                        .append(((GameController) getData()).getConfig().getConcernEmail()).toString();
                if (licenseAction != null) {
                    DialogHelper dialogs = getApp().gameState.secondaryAdSdk;
                    String okText = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_open_source);
                    String licenseText = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_license);
                    String closeText = ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.dialog_close);
                    ContextProvider presenter = (ContextProvider) dialogs.dialogHost;
                    DialogCallback callback = (DialogCallback) dialogs.callbackOrCounter;
                    ShowDialogRunnable dialogTask = new ShowDialogRunnable(presenter, title, fullMessage, okText, shareAction, licenseText,
                            licenseAction, closeText, dismissAction, callback);
                    DialogHelper.runOnUi(dialogTask);
                    return;
                }
                getApp().gameState.secondaryAdSdk.showThreeButton(title, fullMessage, shareAction, dismissAction,
                        ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.level_info_open_source),
                        ((GameApplication) ((GameController) getData()).gameState).stringProvider.getString(R.string.dialog_close), null);
                return;
            }
        }
    }

    /**
     * Dispatches requests from screens and dialogs by code. All of them are dropped until the main
     * UI is built.
     */
    @Override
    public final void onResult(int requestCode, EventPayload data) {
        if (contentReady) {
            // -101 and -100 come from the DisableBanners toggle. -100 grants "unlim_skip" through
            // the local purchase path, and -101 passes an empty product list.
            if (requestCode == -101) {
                getPurchaseFlow().applyRestoredPurchases(new ArrayList<>());
                return;
            }
            if (requestCode != -100) {
                switch (requestCode) {
                    case 1: {
                        Runnable handler = null;
                        try {
                            StorageInfo storageInfo = ((GameApplication) ((GameController) getData()).gameState).storageInfo;
                            if (storageInfo != null) {
                                handler = (Runnable) storageInfo.handler;
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            handler.run();
                        } catch (Exception ignored) {
                        }
                        // The home-accept funnel step is recorded only for players with no
                        // completed levels.
                        try {
                            if (GameController.getCompletedLevelCount(false) == 0) {
                                sendFunnelEvent(AppConstants.HOME_ACCEPT, "home", "accept", "true");
                            }
                        } catch (Exception ignored) {
                        }
                        showFragmentById(R.id.nav_play, true);
                        sendGameSettingsStat();
                        break;
                    }
                    case 4: {
                        ResultData resultData = (ResultData) data;
                        try {
                            Fragment fragment = findGameFragment();
                            // The dialog is told whether the game fragment's state is saved, so it
                            // can adapt how it is shown.
                            LevelStatsDialog.newInstance(resultData, fragment != null ? fragment.isStateSaved() : false)
                                    .show(getSupportFragmentManager(), "CNADF");
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 5:
                        updateTimerView((TimerInfo) data);
                        return;
                    case 6: {
                        boolean isNboUser = false;
                        try {
                            isNboUser = GameController.isNboUser();
                        } catch (Exception ignored) {
                        }
                        sendFunnelWithMap(AppConstants.WELCOME_CALL, null);
                        try {
                            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("byPlayButton", false);
                            bundle.putBoolean("isNboUser", isNboUser);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "WeDF");
                            try {
                                HashMap keysAndValues = new HashMap<>();
                                // The stats are sent with the count as it was before this show.
                                // "show_0" marks the very first welcome dialog.
                                keysAndValues.put("show", "" + ((PrefsStore) getApp().gameState.prefProvider).preferences.getInt("k_w_d_s_c", 0));
                                keysAndValues.put("show_w_reject", "" + ((PrefsStore) getApp().gameState.prefProvider).preferences.getInt("u_o_n_p_i_r_c", 0));
                                if (((PrefsStore) getApp().gameState.prefProvider).preferences.getInt("k_w_d_s_c", 0) == 0) {
                                    keysAndValues.put("show_0", "home_start");
                                }
                                sendNestedEvent("stat_user_behaviour", keysAndValues, "usageNonPersonalInfo");
                            } catch (Exception ignored) {
                            }
                            // The welcome counter is incremented only after the dialog's show call
                            // returned without throwing.
                            PrefsStore counterStore = getApp().gameState.prefProvider;
                            int shownCount = counterStore.preferences.getInt("k_w_d_s_c", 0) + 1;
                            PrefsStore prefsStore = counterStore;
                            prefsStore.putInt(shownCount, "k_w_d_s_c");
                            prefsStore.apply();
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 7: {
                        Intent settingsIntent = new Intent(this, SettingsActivity.class);
                        try {
                            startActivity(settingsIntent);
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                    case 8:
                        try {
                            boolean isAvailableByRV = ((GameController) getData()).getConfig()
                                    .isGameFeatureRecoveryHintsByRewardedVideoOn();
                            // Remaining recovery time is the period minus the elapsed time,
                            // clamped at zero and truncated to whole seconds. For example, a 600 s
                            // period started 150,000 ms ago gives 600000 - 150000 = 450000 ms, so
                            // 450 s. If the start time lies in the future, the elapsed time is
                            // clamped to 0 and the full period is shown.
                            int recoverOverSec = (int) (Math.max(0L,
                                    ((GameController) getData()).getConfig().getHintRecoveryPeriodSec() * 1000L - Math.max(0L,
                                            System.currentTimeMillis()
                                                    - ((GameParamsSTO) AppHolder.gameParams.getSto()).getHintRecoveryStartedOnTimeMsec()))
                                    / 1000L);
                            boolean isNboUser = GameController.isNboUser();
                            RecoveryTimeDialog dialog = new RecoveryTimeDialog();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRecoveryAvailableByRV", isAvailableByRV);
                            bundle.putInt("recoverOverSec", recoverOverSec);
                            bundle.putBoolean("isNboUser", isNboUser);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "HiRDF");
                        } catch (Exception ignored) {
                        }
                        break;
                    case 9:
                        try {
                            boolean isAvailableByRV = ((GameController) getData()).getConfig()
                                    .isGameFeatureRecoverySkipsByRewardedVideoOn();
                            // Same clamped countdown as the hint recovery above, using the skip
                            // period and skip start time.
                            int recoverOverSec = (int) (Math.max(0L,
                                    ((GameController) getData()).getConfig().getSkipRecoveryPeriodSec() * 1000L - Math.max(0L,
                                            System.currentTimeMillis()
                                                    - ((GameParamsSTO) AppHolder.gameParams.getSto()).getSkipRecoveryStartedOnTimeMsec()))
                                    / 1000L);
                            boolean isNboUser = GameController.isNboUser();
                            RecoveryDialog dialog = new RecoveryDialog();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRecoveryAvailableByRV", isAvailableByRV);
                            bundle.putInt("recoverOverSec", recoverOverSec);
                            bundle.putBoolean("isNboUser", isNboUser);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "SkRDF");
                        } catch (Exception ignored) {
                        }
                        break;
                    case 10:
                        try {
                            new FilterDialog().show(getSupportFragmentManager(), "PoDF");
                        } catch (Exception ignored) {
                        }
                        break;
                    case 11:
                        showLevelInfoDialog();
                        return;
                    case 12:
                        showLocalizedMessage();
                        return;
                    case 13:
                        try {
                            ((GameController) getData()).showPromoDialog(null, false, buildMessageDialogInfo(), null);
                        } catch (Exception ignored) {
                        }
                        break;
                    case 14: {
                        OfferInfo offerInfo = (OfferInfo) data;
                        try {
                            OfferDialog dialog = new OfferDialog();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("offerInteractive", offerInfo.offerInteractive);
                            bundle.putBoolean("old", offerInfo.old);
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "HTPDF");
                            // On success this returns; on failure it breaks. Both end the method.
                            return;
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 15:
                        showFragmentById(R.id.action_purchaseFragment, true);
                        return;
                    case 16:
                        updateTimerView((TimerInfo) data);
                        return;
                    case 17:
                        updateTimerView(new TimerInfo(0, 10, ChoiceMapper.toSeconds(((GameController) getData()).getTimeLimit())));
                        return;
                    case 18: {
                        MainActivityTasks restartTask = new MainActivityTasks(this, 0);
                        MainActivityTasks leaveTask = new MainActivityTasks(this, 1);
                        DialogHelper dialogs = getApp().gameState.secondaryAdSdk;
                        String leaveTitle = getApp().gameState.stringProvider.getString(R.string.level_leave_title);
                        String leaveMessage = getApp().gameState.stringProvider.getString(R.string.level_leave_message);
                        String restartText = getApp().gameState.stringProvider.getString(R.string.level_leave_restart);
                        String close = getApp().gameState.stringProvider.getString(R.string.action_exit);
                        dialogs.showThreeButton(leaveTitle, leaveMessage, restartTask, leaveTask, restartText, close, null);
                        return;
                    }
                    case 21: {
                        LevelData levelData = (LevelData) data;
                        try {
                            Fragment fragment = findGameFragment();
                            LevelLockedDialog.newInstance(levelData, fragment != null ? fragment.isStateSaved() : false)
                                    .show(getSupportFragmentManager(), "UAWSDDF");
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 22: {
                        try {
                            ((GameController) getData()).onAccessDialogShown();
                        } catch (Exception ignored) {
                        }
                        AccessInfo info = (AccessInfo) data;
                        try {
                            Fragment fragment = findGameFragment();
                            AccessDialog.newInstance(info, fragment != null ? fragment.isStateSaved() : false)
                                    .show(getSupportFragmentManager(), "GADF");
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 23: {
                        TutorialInfo info = (TutorialInfo) data;
                        try {
                            int kind = info.kind;
                            // Positions the tutorial popup. Kind 1 points a quarter of the way
                            // into the toolbar content. Kinds 3 to 6 sit at 80% of the toolbar
                            // height, so a 160 px toolbar gives y = 128. Kind 2 uses its own
                            // target, and kinds 11 and 12 keep the coordinates they came with.
                            if (kind == 1) {
                                Rect pos = new Rect();
                                toolbarContentView.getGlobalVisibleRect(pos);
                                info.x = pos.left + pos.width() / 4;
                                info.y = (int) (toolbar.getHeight() * 0.8F);
                            } else if (kind == 2) {
                                info.x = info.targetX;
                                info.y = info.targetY;
                            } else if (kind == 3) {
                                info.y = (int) (toolbar.getHeight() * 0.8F);
                            } else if (kind != 12 && kind != 11) {
                                if (kind == 4) {
                                    MenuItem icon = optionsMenu.findItem(R.id.action_hint);
                                    Rect rect = new Rect();
                                    icon.getActionView().getGlobalVisibleRect(rect);
                                    info.x = rect.left;
                                    info.y = (int) (toolbar.getHeight() * 0.8F);
                                } else if (kind == 5) {
                                    MenuItem icon = optionsMenu.findItem(R.id.action_skip);
                                    Rect rect = new Rect();
                                    icon.getActionView().getGlobalVisibleRect(rect);
                                    info.x = rect.left;
                                    info.y = (int) (toolbar.getHeight() * 0.8F);
                                } else if (kind == 6) {
                                    MenuItem zoomItem = optionsMenu.findItem(R.id.action_zoom);
                                    // Kind 6 falls back to the sound icon when the zoom item or
                                    // its action view is missing, and points a quarter icon-width
                                    // past its right edge.
                                    MenuItem icon = zoomItem == null || zoomItem.getActionView() == null
                                            ? optionsMenu.findItem(R.id.action_skip) : zoomItem;
                                    Rect rect = new Rect();
                                    icon.getActionView().getGlobalVisibleRect(rect);
                                    info.x = rect.right + rect.width() / 4;
                                    info.y = (int) (toolbar.getHeight() * 0.8F);
                                }
                            }
                            TutorialDialog dialog = TutorialDialog.newInstance(info);
                            dialog.show(getSupportFragmentManager(), "TPDF");
                            // The popup is kept so that codes 24 and 25 and the dismiss callbacks
                            // can reach it.
                            tutorialPopup = dialog;
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case 24: {
                        if (tutorialPopup != null) {
                            tutorialPopup.dismiss();
                            tutorialPopup = null;
                            return;
                        }
                        break;
                    }
                    case 25: {
                        TutorialDialog popup = tutorialPopup;
                        if (popup != null) {
                            try {
                                // Only a kind 3 popup has its image and text swapped.
                                if (popup.step.kind == 3) {
                                    ((ImageView) popup.view.findViewById(R.id.tutorial_image))
                                            .setImageResource(R.drawable.tutorial_doubletap_zoomed);
                                    ((TextView) popup.view.findViewById(R.id.tutorial_message)).setText(R.string.tutorial_zoomed_text);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    }
                    case 26: {
                        MainActivityTasks tutorialYesTask = new MainActivityTasks(this, 2);
                        MainActivityTasks tutorialNoTask = new MainActivityTasks(this, 3);
                        DialogHelper dialogs = getApp().gameState.secondaryAdSdk;
                        String tutorialOfferMessage = getApp().gameState.stringProvider.getString(R.string.tutorial_offer_message);
                        String yesText = getApp().gameState.stringProvider.getString(R.string.dialog_yes);
                        String noText = getApp().gameState.stringProvider.getString(R.string.dialog_no);
                        dialogs.showThreeButton(null, tutorialOfferMessage, tutorialYesTask, tutorialNoTask, yesText, noText, new AppHolder(28));
                        return;
                    }
                    case 27:
                        requestNotificationPermission(getApp().gameState.stringProvider.getString(R.string.notification_permission_explanation));
                        return;
                    case 28:
                        try {
                            if (((PrefsStore) getApp().gameState.prefProvider).preferences.getBoolean("key_pref_allow_to_stat_mkte", false)) {
                                marketingStats.track();
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ArrayList productIds = new ArrayList<>();
                try {
                    productIds.add("unlim_skip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getPurchaseFlow().applyRestoredPurchases(productIds);
            }
        }
    }

    public final void updateTimerView(TimerInfo tm) {
        TextView counterRemainsView = (TextView) toolbarContentView.findViewById(R.id.counter_remains);
        View counterWarningView = (TextView) toolbarContentView.findViewById(R.id.counter_warning);
        final String strCurrTimer;
        // A negative seconds value means no time limit: the clock line is left out and only "found
        // / total" is shown.
        if (tm.seconds < 0) {
            strCurrTimer = null;
        } else {
            int rem = tm.seconds;
            int minutes = 0;
            // Splits seconds into minutes and seconds. For example, 125 gives 2 and 5 and is shown
            // as "02:05". Minutes are not capped, so 6000 gives "100:00".
            if (rem >= 60) {
                minutes = rem / 60;
                rem += -60 * (minutes);
            }

            String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
            String secondsText = rem < 10 ? "0" + rem : "" + rem;

            strCurrTimer = minutesText + ":" + secondsText;
        }

        // The counter text has the form "found / total", and a second line with mm:ss when a limit
        // exists.
        counterRemainsView.setText(tm.found + (" / ") + tm.total + (strCurrTimer != null ? "\n" + strCurrTimer : ""));

        // 4 is View.INVISIBLE and 0 is View.VISIBLE. The warning view is hidden while a countdown
        // is shown and visible when there is none.
        byte visibility = strCurrTimer != null ? (byte) 4 : 0;

        counterWarningView.setVisibility(visibility);
    }

    /**
     * Called when a screen becomes current. It is ignored before contentReady and queued in
     * pendingFragments instead by the caller path.
     */
    @Override
    public final void addTask(TimedTask task) {
        if (!contentReady) {
            return;
        }
        currentFragment = task;
        if ((currentFragmentId = task.getState()) == 345872987) {
            // DrawerLayout lock mode 3 (LOCK_MODE_UNDEFINED) keeps the drawer usable on home. Mode
            // 1 (LOCK_MODE_LOCKED_CLOSED) keeps it shut on other screens.
            drawerLayout.setDrawerLockMode(3);
            // The home item is checked and then unchecked, so no drawer entry appears selected.
            navigationView.setCheckedItem(R.id.nav_home);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
        } else {
            drawerLayout.setDrawerLockMode(1);
        }
        switch (currentFragmentId) {
            case 345872987:
                floatingButton.setImageResource(R.drawable.ic_fab_home);
                floatingButton.show();
                break;
            case R.id.screen_stats:
            case R.id.screen_coins_offers:
            case R.id.action_purchaseFragment:
            case R.id.nav_about:
                floatingButton.hide();
                break;
            case R.id.nav_play:
                floatingButton.hide();
                break;
            default:
                break;
        }
        try {
            updateToolbarForFragment();
        } catch (Exception ignored) {
        }
        updateGameState();
    }

    /**
     * A drawer entry shows its screen on top of home, so back returns there; the drawer closes.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            return showFragmentById(345872987, false);
        }
        if (id == R.id.nav_play) {
            // Play starts the game the same way as the home screen's play button.
            onResult(1, null);
            return true;
        }
        if (id == currentFragmentId) {
            return true;
        }
        return showFragmentById(id, true);
    }

    /**
     * nbo users do not see the no-ads entry in the drawer submenu.
     */
    public final void hideNboMenuItem() {
        try {
            if (GameController.isNboUser()) {
                ((NavigationView) drawerLayout.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_submenu_more).getSubMenu()
                        .removeItem(R.id.screen_coins_offers);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false when billing is not set up or the launch throws.
     */
    @Override
    public final boolean accept(AdSettings request) {
        try {
            BillingDataSource dataSource = billingDataSource;
            if (dataSource != null) {
                return dataSource.launchBillingFlow(this, request.skus);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public final void runOnUiThreadSafely() {
        try {
            runOnUiThread(new MainActivityTasks(this, 7));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAdHidden() {
        if (currentFragmentId == R.id.nav_play) {
            GameFragment gameFragment = findGameFragment();
            if (gameFragment != null) {
                gameFragment.run();
            }
        }
    }

    public final void clearHandlerRef() {
        try {
            fm.getClass();
        } catch (Exception ignored) {
        }
    }

    /**
     * The hardware back button sets backPressed before routing. The toolbar home arrow calls
     * onBackNavigation without it, so it skips the game-exit tracking.
     */
    @Override
    public final void onBackPressed() {
        backPressed = true;
        onBackNavigation();
    }

    /**
     * Setup runs in this order: the theme swap happens before super.onCreate so it takes effect,
     * then the permission helper is bound to this activity, then the layout is set, the event bus
     * is registered, and billing is set up.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean launcherTheme = false;
        try {
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(2130969016, value, true);
            launcherTheme = "launcher".equalsIgnoreCase(value.string.toString());
        } catch (Exception ignored) {
        }
        if (launcherTheme) {
            setTheme(R.style.AppTheme_Main);
        }
        try {
            DialogHelper permissions = getApp().gameState.adSdk;
            permissions.dialogHost = this;
            permissions.callbackOrCounter = getApp().gameState.prefProvider;
        } catch (Exception ignored) {
        }
        System.currentTimeMillis();
        // The saved screen id is read here because super.onCreate receives null. The framework
        // then restores no fragments, and initMainScreen rebuilds the screen from this id.
        int lastFragmentId = savedInstanceState != null ? savedInstanceState.getInt("last_fragment_id", -1) : -1;
        System.currentTimeMillis();
        super.onCreate(null);
        System.currentTimeMillis();
        try {
            try {
                SettingsFragment.applyLocale(getApp().gameState.stringProvider.getLanguage(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentView(R.layout.activity_main_loading);
        } catch (Throwable ignored) {
        }
        System.currentTimeMillis();
        EventBus.getDefault().register(this);
        System.currentTimeMillis();
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys control game sound.
        setVolumeControlStream(3);
        System.currentTimeMillis();
        System.currentTimeMillis();
        Application application = getApplication();
        String[] knownSkus = GameConstants.featureNames;
        String[] autoConsumeSkus = GameConstants.defaultFeatures;
        PurchaseListener purchaseListener = getPurchaseFlow();
        String[] keyParts = GameConstants.encodedStrings;
        // Each key part is XOR-masked with its own length
        String baseKey = "";
        for (String part : keyParts) {
            int length = part.length();
            char[] chars = part.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] ^= length;
            }
            baseKey = baseKey + String.valueOf(chars);
        }
        // Double-checked lock: one BillingDataSource is shared by all instances of this activity.
        // The listener and key of the first creator are kept after a recreate.
        if (BillingDataSource.instance == null) {
            synchronized (BillingDataSource.class) {
                if (BillingDataSource.instance == null) {
                    BillingDataSource.instance = new BillingDataSource(application, knownSkus, autoConsumeSkus, purchaseListener, baseKey);
                }
            }
        }
        billingDataSource = BillingDataSource.instance;
        GameRestartReceiver.activity = this;
        // Startup continues here only if the application has finished initializing.
        if ((FTDAndroidApplication) ApplicationBase.getInstance(this) != null
                && ((FTDAndroidApplication) ApplicationBase.getInstance(this)).isReady) {
            ((FTDAndroidApplication) ApplicationBase.getInstance(this)).getApplicationContext();
            accept(lastFragmentId);
        }
    }

    /**
     * The menu is kept for updateToolbarForFragment, which also runs when screens change.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        try {
            updateToolbarForFragment();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Ad resources are released before the framework teardown. The event bus registration from
     * onCreate is removed afterwards.
     */
    @Override
    public final void onDestroy() {
        AdManager adManager = showManager;
        if (adManager != null) {
            try {
                adManager.destroy();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyMarker event) {
        try {
            BillingDataSource dataSource = billingDataSource;
            if (dataSource != null) {
                try {
                    dataSource.resume();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The zoom button cycles 2.15, then 3.3, then back to 1.0, taking the first level the view can
     * still reach. It works only while the game is in state 7.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            try {
                startActivity(settingsIntent);
            } catch (Exception ignored) {
            }
        } else if (id == android.R.id.home) {
            onBackNavigation();
        } else if (id == R.id.action_zoom) {
            GameFragment gameFragment = findGameFragment();
            if (gameFragment != null && gameFragment.stepState == 7) {
                if (gameFragment.isZoomBelow(2.15F)) {
                    gameFragment.frontZoomAttacher.zoomTo(2.15F, true);
                } else if (gameFragment.isZoomBelow(3.3F)) {
                    gameFragment.frontZoomAttacher.zoomTo(3.3F, true);
                } else {
                    gameFragment.frontZoomAttacher.zoomTo(1.0F, true);
                }
            }
        } else if (id == R.id.action_level_info) {
            showLevelInfoDialog();
        } else if (id == R.id.action_how_to_play) {
            try {
                OfferDialog dialog = new OfferDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("offerInteractive", false);
                bundle.putBoolean("old", false);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "HTPDF");
            } catch (Exception ignored) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Only request code 100 is counted. The attempt number is the stored count before this result,
     * or -1 if it could not be read.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            return;
        }
        int attempt;
        try {
            PrefsStore prefsStore = (PrefsStore) ((GameApplication) ((GameController) getData()).gameState).prefProvider;
            attempt = prefsStore.preferences.getInt("k_p_u_r_ntfc_num", 0);
            prefsStore.putInt(attempt + 1, "k_p_u_r_ntfc_num");
            prefsStore.apply();
        } catch (Exception ignored) {
            attempt = -1;
        }
        // 0 is PackageManager.PERMISSION_GRANTED. An empty result array, as from a cancelled
        // dialog, counts as not granted.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == 0;
        sendSimpleEvent("stat_user_behaviour", "requestNotifications", "attempt_" + attempt, "" + isGranted);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Once the application is initialized, the activity shown and the screen built, the resume
     * work runs on the shared thread pool. Otherwise it is queued with slot 4.
     */
    @Override
    public final void onResume() {
        System.currentTimeMillis();
        super.onResume();
        resumed = true;
        MainActivityTasks resumeTask = new MainActivityTasks(this, 6);
        if (((FTDAndroidApplication) ApplicationBase.getInstance(this)).isReady && shown && ready) {
            new EmptyAsyncTask(() -> runTasks(null, false, resumeTask), null).start();
            return;
        }
        queueTask(4, resumeTask, false);
        // From now on the activity counts as shown: later resumes run their work at once.
        shown = true;
    }

    /**
     * Saves the current screen so onCreate can restore it.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("last_fragment_id", currentFragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Each new controller also becomes GameController.instance, replacing any earlier one.
     */
    @Override
    public final GameController createGame(GameStateBase state, AdSetupTask taskRunner) {
        GameApplication application = (GameApplication) state;
        GameController gameController = new GameController();
        gameController.destroyed = false;
        gameController.levelsSinceGameOpened = 0;
        gameController.gameState = application;
        gameController.taskRunner = taskRunner;
        long now = System.currentTimeMillis();
        gameController.random = new Random(now);
        gameController.skuDetails = new ConcurrentHashMap<>();
        ServerListProvider provider = new ServerListProvider(application, 1);
        DownloadQueue queue = new DownloadQueue();
        queue.fileResolver = application.downloader;
        queue.host = gameController;
        queue.handler = provider;
        queue.taskList = new ArrayList<>();
        gameController.downloadQueue = queue;
        gameController.container = new LevelsCountTracker(application);
        // The share chooser of the tell-a-friend prompt starts from this activity.
        gameController.shareHost = new TypedHolder(new ActivityContextHolder(this), 27);
        GameController.instance = gameController;
        return gameController;
    }

    /**
     * Every VIEW intent whose data equals the privacy URL is counted as a click before starting
     * it, including the ones opened from dialogs.
     */
    @Override
    public final void startActivity(Intent intent) {
        try {
            if (intent != null && TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")
                    && intent.getDataString() != null
                    && intent.getDataString().equals(((GameData) getApp().gameState.getGameData()).getPrivacyUrl())) {
                sendPrivacyVisitStat("click");
            }
        } catch (Exception ignored) {
        }
        super.startActivity(intent);
    }

    @Override
    public final ViewGroup getViewContainer() {
        try {
            return (ViewGroup) findViewById(R.id.banner_container);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfigHolder event) {
        accept(event.config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanguageChangedMessage event) {
        recreate();
    }

    /**
     * A reset during play is only flagged here, and the stat is sent as a share of available
     * levels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultHolder event) {
        if (currentFragmentId == R.id.nav_play) {
            resetPending = true;
        }
        try {
            // The divisor is at least 1, so zero available levels cannot divide by zero. Integer
            // division truncates: 7 reset levels of 20 available gives 35.
            int max = Math.max(1, ((GameController) getData()).getAvailableLevelCount(true));
            sendSimpleEvent("stat_user_behaviour", "gameReseted", "percentOfAvailable", "" + event.value * 100 / max);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each event flips bannerHidden. Hiding sends -100 and showing again sends -101 through
     * onResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisableBanners event) {
        try {
            boolean value = bannerHidden;
            bannerHidden = !value;
            onResult(!value ? -100 : -101, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Gives defaultBackPressed access to the framework implementation without re-entering the
     * override below.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
