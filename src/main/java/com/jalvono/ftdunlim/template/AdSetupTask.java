package com.jalvono.ftdunlim.template;

import android.os.Handler;
import android.os.Looper;

import ad.manager.AdCallbackRunnable;
import ad.manager.AdIdLoadTask;
import ads.AdFormat;
import ads.AdNetwork;
import ads.CacheMode;
import ads.PreloadTrigger;
import ads.PromoPlacement;
import ads.manager.AdIdLoader;
import ads.manager.AdManager;
import ads.manager.AdSession;
import ads.manager.BannerController;
import ads.manager.SelfPromoDialogPresenter;
import app.ads.rendering.TypedHolder;
import imaging.ImageLoader;
import prefs.PrefStoreFactory;
import prefs.PrefsStore;
import servers.ServerListSource;
import servers.ServerSelector;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdBlockDeserializer;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdRewardedVideoPart;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.common.coins.RewardData;
import com.jalvono.common.coins.RewardManager;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.GameConstants;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Wires the game's ads once the game is created (the main activity runs it after createGame): the
 * coins manager, the ad config manager with the built-in default config and the one stored from the
 * server, the banner controller, the interstitial and rewarded coordinator with its stats, the ad
 * session of the networks, and the exit dialog; then registers the listeners of the config.
 */
public final class AdSetupTask implements Runnable {
    public final GameStateBase gameState;
    public final FTDLikeMainActivity activity;

    public AdSetupTask(GameStateBase gameState, FTDLikeMainActivity activity) {
        this.gameState = gameState;
        this.activity = activity;
    }

    @Override
    public void run() {
        CacheMode managerType = CacheMode.AUTO_CACHE;
        PromoPlacement rewardedPlacement = PromoPlacement.GAME_DEFAULT_REWARDED_VIDEO;
        PromoPlacement winInterstitialPlacement = PromoPlacement.GAME_WIN_SCREEN_INTERSTITIAL;
        final FTDLikeMainActivity activity = this.activity;
        GameController controller = (GameController) activity.game;
        PrefStoreFactory storage = gameState.prefFactory;

        // Coins manager with the reward data stored in preferences
        RewardManager coins = new RewardManager();
        coins.activity = activity;
        Gson gson = new Gson();
        coins.gson = gson;
        PrefsStore rewardPrefs = storage.getStore("advar_reward_prefs");
        coins.storage = rewardPrefs;
        coins.rewardData = new RewardData();
        try {
            // A missing or unparseable value leaves the empty RewardData assigned above.
            String string = rewardPrefs.preferences.getString("reward_data_key", null);
            if (string != null) {
                coins.rewardData = gson.fromJson(string, RewardData.class);
            }
        } catch (Exception e) {
        }
        activity.coins = coins;

        // Ad config manager
        PreloadTrigger showPolicy = PreloadTrigger.BY_TIME;
        final AdIdLoader adManager = new AdIdLoader();
        adManager.fallbackPart = new AdPart(AdNetwork.SITE, null, "ad_si", 1, null, null, null);
        adManager.activity = activity;
        PrefsStore adPrefs = storage.getStore("advar_prefs");
        adManager.prefs = adPrefs;
        adManager.coinManager = coins;
        adManager.requestClient = gameState.secondaryQueue;
        adManager.appState = activity.config;
        adManager.adEventListener = showPolicy;
        adManager.initialized = true;
        adManager.adInfoHolder = gameState.stringProvider;
        adManager.timer = activity::getApplicationContext;
        adManager.templateHolder = new Handler(Looper.getMainLooper());
        adManager.pendingParts = new ArrayList();
        adManager.excludedTypes = new HashSet();
        coins.listener = adManager;
        // Seeded with the current time, so the sequence differs between launches.
        adManager.random = new Random(System.currentTimeMillis());
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(AdBlock.class, new AdBlockDeserializer());
        Gson adGson = builder.create();
        adManager.gson = adGson;
        String packageId = activity.getPackageId();
        List<ServerInfo> servers = new ArrayList<>();
        // The last value is the server weight, 100000000 for the first entry and 1 for the second,
        // so the first is heavily favoured.
        servers.add(new ServerInfo("srv1.adserver.example", "80", "/AdVarServer/rest/", 100000000));
        servers.add(new ServerInfo("srv2.adserver.example", "80", "/AdVarServer/rest/", 1));
        HashMap<AdNetwork, AdAppKey> appKeys = new HashMap<>();
        // The CAS id of an app is its package name.
        appKeys.put(AdNetwork.CAS, new AdAppKey(packageId, null, null, 23, 0, null, null));
        HashMap<PromoPlacement, AdBlock> blocks = new HashMap<>();
        ArrayList<AdPart> interstitialParts = new ArrayList<>();
        interstitialParts.add(new AdPart(AdNetwork.CAS, null, null, 100, null, null, null));
        // Every block uses weight 100; the banner block has no parts.
        blocks.put(winInterstitialPlacement, new AdBlock(100, AdFormat.INTERSTITIAL, interstitialParts, null));
        ArrayList<AdPart> rewardedParts = new ArrayList<>();
        rewardedParts.add(new AdRewardedVideoPart(AdNetwork.CAS, null, null, 100, null, null, 0, 0, 0, null, null));
        blocks.put(rewardedPlacement, new AdBlock(100, AdFormat.REWARDED_VIDEO, rewardedParts, null));
        blocks.put(PromoPlacement.GAME_WIN_SCREEN_BANNER, new AdBlock(100, AdFormat.BANNER, new ArrayList<AdPart>(), null));
        AdVarData defaults = new AdVarData(
                packageId, 0, servers, servers, managerType, showPolicy, true, 1, 90, 0, true,
                true, true, true, true, true, 5, 5, 30000, 20000, 15000, 15000, 30000, 10.0f, 1.0f, appKeys,
                blocks, true, true, true, 0, 0, "none", null, false);
        adManager.defaultAdVarData = defaults;

        // Saved data: dropped if it can't be parsed, kept if only the merge with defaults fails
        String savedJson = adPrefs.preferences.getString("k_s_av_d", null);
        AdVarData savedData = null;
        if (savedJson != null) {
            try {
                AdVarData parsed = adGson.fromJson(savedJson, AdVarData.class);
                // Aliases are resolved before defaults fill missing values.
                parsed.resolveAliases();
                savedData = parsed;
                try {
                    parsed.setLostValues(defaults);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        adManager.remoteAdVarData = savedData;
        ServerListSource adServers = () -> adManager.getAdVarData().getAdVarServers();
        adManager.deviceDataManager = new ServerSelector(adServers);
        adManager.deviceInfo = adManager.deviceDataManager;
        // Reads the advertising id, sends the first-start stat and fetches the server's config.
        new Thread(new AdIdLoadTask(adManager, true)).start();
        activity.adManager = adManager;
        activity.adIdLoader = adManager;
        controller.adManager = adManager;
        controller.coins = coins;

        // Banner controller
        BannerController bannerController = new BannerController();
        bannerController.activity = activity;
        bannerController.container = activity.getViewContainer();
        bannerController.loader = adManager;
        bannerController.appContext = activity.config;
        bannerController.settings = gameState.secondaryQueue;
        bannerController.imageLoader = new ImageLoader(activity.getApplicationContext(), null);
        bannerController.bannerState = new TypedHolder(10, false);
        bannerController.listener = gameState.stringProvider;
        activity.bannerController = bannerController;
        controller.bannerHolder = bannerController;

        // Interstitial and rewarded coordinator
        AdStatTracker statsReporter = new AdStatTracker(packageId, gameState.secondaryQueue, activity, activity, (GameConstants) activity.config, false, activity);
        activity.adStatTracker = statsReporter;
        // Matched case-insensitively against the enum keys; when nothing matches, managerType
        // stays AUTO_CACHE. Both managers work alike.
        String interstitialMgrType = String.valueOf(adManager.getAdVarData().getInterstitialMgrType());
        for (CacheMode type : CacheMode.values()) {
            if (type.key.equalsIgnoreCase(interstitialMgrType) || type.name().equalsIgnoreCase(interstitialMgrType)) {
                managerType = type;
                break;
            }
        }
        AdManager showManager = new AdManager(adManager, activity.config, gameState.secondaryQueue, statsReporter, activity, activity);
        AdStatTracker rewardedStats = new AdStatTracker(packageId, gameState.secondaryQueue, activity, activity, (GameConstants) activity.config, true, activity);
        showManager.initialized = true;
        showManager.rewardedPlacement = rewardedPlacement;
        showManager.activityHost = activity;
        showManager.rewardedStats = rewardedStats;
        showManager.adRequestHelper = activity;
        showManager.allowedRewardedTypes = new HashSet();
        showManager.adCache = new HashMap();
        showManager.rewardedFailedTypes = new HashSet();
        showManager.setResourceResolver(gameState.stringProvider);
        // The main handler of the coordinator is bound to the main looper.
        new Handler(Looper.getMainLooper()).post(new AdCallbackRunnable(showManager, 0));
        ((MainActivity) activity).showManager = showManager;
        controller.crossView = showManager;

        // Ad session of the networks with the stored user id and country
        AdSession session = new AdSession();
        session.host = showManager;
        session.networks = AdConfig2.providerOrder;
        session.adapters = new ArrayList<>();
        session.initSets();
        session.userId = gameState.playerId;
        session.userCountry = gameState.playerCountry;
        showManager.session = session;
        adManager.adTypeFilter = session;
        session.refreshAdapters();
        showManager.refreshAdStates();

        // Config listeners: each registered at most once even if this runs more than once
        ArrayList listeners = adManager.pendingParts;
        if (!listeners.contains(bannerController)) {
            listeners.add(bannerController);
        }
        if (!listeners.contains(showManager)) {
            listeners.add(showManager);
        }
        if (!listeners.contains(controller)) {
            listeners.add(controller);
        }

        // Exit dialog
        SelfPromoDialogPresenter exitDialog = new SelfPromoDialogPresenter(PromoPlacement.EXIT_GAME_TEXT_DIALOG, activity, adManager, activity.config, gameState.secondaryQueue);
        exitDialog.setResourceResolver(gameState.stringProvider);
        activity.selfPromoPresenter = exitDialog;
        controller.selfPromo = exitDialog;
    }
}
