/*
 * Holds the application-wide state shared by the game: the preference store, storages, downloader,
 * server selector and game configs. It also drives remote requests for the config and the level
 * list. requestConfig and requestLevels stamp their attempt time in preferences before sending,
 * and onStateChanged and refreshConfigIfStale read the config stamp to throttle retries.
 * saveGameConfig persists a received config, makes it the active one, and reschedules the update
 * alarm when its sleep period changed. A set of ids is reloaded lazily from idSource under setLock
 * whenever setDirty is true. Several methods cast this object to GameApplication, so the concrete
 * subclass must be one.
 */
package com.jalvono.ftdunlim.template;

import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.dialog.DialogHelper;
import app.ftdunlim.dispatch.DispatchTask;
import codec.ColorConverter;
import connectivity.ConfigProvider;
import consent.ConsentManager;
import context.ContextProvider;
import download.Downloader;
import enums.ChoiceMapper;
import files.StorageInfo;
import listeners.NetworkChangeListener;
import prefs.ConfigStore;
import prefs.PrefStoreFactory;
import prefs.PrefsStore;
import servers.ServerSelector;
import store.AppHolder;
import strings.StringSource;
import app.update.UpdateScheduler;
import urls.RequestFactory;
import ads.StorageUtils;

import com.google.gson.Gson;
import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.IGameData;
import com.jalvono.common.storage.MarketingGoalParams;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.common.storage.Storage;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameConstants;
import com.jalvono.ftdunlim.GameData;
import com.jalvono.ftdunlim.MilestoneConfig;
import com.jalvono.ftdunlim.AdStatTracker;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameConfigsSTO;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

public abstract class GameStateBase implements NetworkChangeListener {
    public static GameApplication instance;
    /**
     * Static counter incremented once per config or levels request, shared by all instances.
     */
    public static long requestCounter;
    public ArrayList queuedItems;
    public ArrayList pendingItems;
    /**
     * Marks idSet as stale. refreshIdSet reloads the set on the next read and clears this flag
     * only after a load succeeds.
     */
    public boolean setDirty;
    /**
     * Monitor guarding idSet; it must be non-null before any id lookup, since synchronizing on
     * null throws.
     */
    public Object setLock;
    public HashSet idSet;
    public UpdateScheduler updateScheduler;
    public ApplicationBase listenerHolder;
    public AdStatTracker settingsSync;
    public FunnelTracker funnelTracker;
    public ApplicationBase appContext;
    public ConsentManager consentManager;
    /**
     * Storage directory cached by getCacheFile, together with cacheDirTime, the millisecond time
     * it was resolved.
     */
    public File cacheDir;
    public long cacheDirTime;
    public String playerId;
    public String playerCountry;
    public Storage primaryStorage;
    public Storage gameStorage;
    public Storage statusStorage;
    public Storage secondaryStorage;
    public PrefsStore prefProvider;
    public PrefStoreFactory prefFactory;
    public ConfigStore idSource;
    public ConfigProvider timeTracker;
    public DispatchTask requestQueue;
    public DispatchTask secondaryQueue;
    public DialogHelper adSdk;
    public FTDLikeMainActivity activity;
    public ApplicationBase handlerHolder;
    public Downloader downloader;
    public StorageInfo storageInfo;
    public StringSource stringProvider;
    public Gson gson;
    public ServerSelector deviceManager;
    public Random random;
    public DialogHelper secondaryAdSdk;
    /**
     * Built-in defaults, created lazily by getGameConfig. loadedConfig and activeGameConfig are
     * replaced by saveGameConfig when a received config is saved.
     */
    public GameConfig defaultConfig;
    public GameConfig gameConfig;
    public GameConfig loadedConfig;
    public GameConfig activeGameConfig;
    /**
     * Parsed from the cache file by loadLevelsMeta; when cachedLevelsMeta is set, getLevelsMeta
     * returns it instead.
     */
    public LevelsMeta levelsMeta;
    public LevelsMeta cachedLevelsMeta;

    /**
     * Saves the received JSON through the gameConfigs store. Only when the save succeeds does
     * gameConfig become both loadedConfig and activeGameConfig.
     */
    public static void saveGameConfig(GameStateBase host, GameConfig gameConfig, String jsonData) {
        UpdateScheduler scheduler = host.updateScheduler;
        if (scheduler != null) {
            // The current period is recorded before the config is swapped, so the check below can
            // see whether the new config changed it.
            scheduler.sleepPeriod = ((GameData) scheduler.game.activeGameConfig.getGameData()).getUpdateSleepPeriod();
        }
        GameStateBase application = (GameApplication) host;
        boolean saved = false;
        try {
            ((GameConfigsSTO) AppHolder.gameConfigs.getSto()).setGameConfigJsonData(jsonData);
            // Any exception counts as a failed save, and the active config then stays as it was.
            saved = application.gameStorage.save(AppHolder.gameConfigs);
        } catch (Exception e) {
        }

        if (saved) {
            host.loadedConfig = gameConfig;
            host.activeGameConfig = gameConfig;
        }

        UpdateScheduler current = host.updateScheduler;
        if (current != null && current.sleepPeriod != ((GameData) current.game.activeGameConfig.getGameData()).getUpdateSleepPeriod()) {
            UpdateScheduler mgr = host.updateScheduler;
            long delay = mgr.getSleepPeriod();
            int startHour = mgr.getMinHour();
            int endHour = mgr.getMaxHour();
            // The next alarm time is now plus the sleep period, passed to alignToHourWindow with
            // the scheduler's min and max hours and its random source.
            mgr.scheduleUpdateAlarm(UpdateScheduler.alignToHourWindow(System.currentTimeMillis() + delay, startHour, endHour, mgr.random));
        }
    }

    @Override
    public final void onStateChanged(int newState) {
        // Stamp written by requestConfig, or 0 if no request was ever made, so the first call
        // passes the time check.
        long lastAttempt = prefProvider.preferences.getLong("k_l_r_g_c_ontime", 0L);
        timeTracker.getClass();
        // Without a loaded config, retry at most every 30 seconds
        if (newState == 2 && loadedConfig == null && System.currentTimeMillis() - lastAttempt > 30000L) {
            requestConfig();
        }
    }

    public final void sendMessage(String message) {
        // The field is copied once so the null check and the use see the same activity; with no
        // activity the message is dropped. It is sent as message code 1 carrying the string as
        // obj.
        FTDLikeMainActivity activeActivity = activity;
        if (activeActivity != null) {
            Message msg = activeActivity.fm.obtainMessage(1);
            msg.obj = message;
            activeActivity.fm.sendMessage(msg);
        }
    }

    /**
     * Double-checked reload: the unlocked check skips the lock when the set is clean, and the
     * check is repeated under setLock so two threads do not both reload.
     */
    public final void refreshIdSet() {
        if (!this.setDirty && this.idSet != null) {
            return;
        }
        synchronized (this.setLock) {
            if (!this.setDirty && this.idSet != null) {
                return;
            }
            try {
                HashSet set = this.idSet;
                if (set == null) {
                    this.idSet = new HashSet<>();
                } else {
                    // The existing set is cleared and refilled in place rather than replaced.
                    set.clear();
                }
                this.idSet.addAll(this.idSource.loadIds());
                // Cleared only after loadIds succeeds. A throw leaves the set empty or partial and
                // still dirty, so the next call tries again.
                setDirty = false;
            } catch (Throwable error) {

            }
        }
    }

    public final void flushSettings() {
        this.settingsSync.getClass();
    }

    /**
     * Builds the built-in default config once and returns the same instance afterwards;
     * loadedConfig and activeGameConfig are never consulted here.
     */
    public final GameConfig getGameConfig() {
        if (this.defaultConfig == null) {
            this.defaultConfig = new GameConfig();
            GameApplication application = (GameApplication) this;
            MilestoneConfig appConfig = application.adConfig;
            appConfig.getClass();
            this.defaultConfig.setServerVersion(1);
            appConfig.getClass();
            this.defaultConfig.setGameVersion(1);
            appConfig.getClass();
            this.defaultConfig.setLevelsVersion(0);
            this.defaultConfig.setDi(false);
            this.defaultConfig.setFeOffBeRe(true);
            ArrayList configServers = application.getMultyGameServers();
            ArrayList downloadServers = application.getDownloadServers();
            ArrayList statServers = application.getStatisticServers();
            ArrayList<ServerInfo> rewardServers = new ArrayList<>();
            // The reward server list is fixed here with a single entry, while the other server
            // lists come from the application.
            rewardServers.add(new ServerInfo("srv1.server.example", "80", "/RewardServer/rest/", 100000000));
            ArrayList updateServers = application.getUpdateServers();
            ArrayList callLikeItRateItAfterLevels = appConfig.primaryMilestones;
            ArrayList callTellAfterLevels = appConfig.secondaryMilestones;
            ArrayList qualityWeights = MilestoneConfig.qualityWeights;
            Integer tutorialType = ChoiceMapper.indexOf(GameConstants.seedO);
            int[] levels = GameConstants.levelSequence;
            ArrayList<Integer> levelSequence;
            // A null level sequence stays null rather than becoming an empty list; otherwise each
            // int is boxed in order.
            if (levels == null) {
                levelSequence = null;
            } else {
                levelSequence = new ArrayList<>();
                for (int level : levels) {
                    levelSequence.add(Integer.valueOf(level));
                }
            }
            this.defaultConfig.setGameData(GameData.createInitial(1800,
                    configServers,
                    downloadServers,
                    statServers,
                    rewardServers,
                    updateServers,
                    86400000L,
                    8,
                    23,
                    null,
                    true,
                    false,
                    true,
                    true,
                    callLikeItRateItAfterLevels,
                    true,
                    true,
                    callTellAfterLevels,
                    true,
                    "contact@mail.example",
                    true,
                    false,
                    false,
                    "DEVELOPER_ID",
                    5,
                    5,
                    600,
                    3,
                    3,
                    900,
                    2,
                    1,
                    10,
                    true,
                    qualityWeights,
                    false,
                    false,
                    false,
                    true,
                    true,
                    true,
                    20,
                    true,
                    true,
                    1,
                    null,
                    true,
                    0,
                    false,
                    true,
                    true,
                    false,
                    3,
                    1,
                    100,
                    tutorialType,
                    true,
                    false,
                    0,
                    false,
                    3841,
                    8,
                    1,
                    levelSequence,
                    new MarketingGoalParams(5, 10, 1, 6)));
        }
        return this.defaultConfig;
    }

    /**
     * Reads the built-in defaults through getGameConfig, not the active config.
     */
    public final IGameData getGameData() {
        return getGameConfig().getGameData();
    }

    /**
     * Parsed at most once: after the first call the cached object is returned, even if the file
     * changes.
     */
    public final LevelsMeta loadLevelsMeta() {
        if (this.levelsMeta == null) {
            try {
                byte[] levelsData = this.storageInfo.readBytes(getCacheFileName());
                ((GameApplication) this).adConfig.getClass();
                String levelsJson = new String(levelsData, "UTF8");
                (this.levelsMeta = this.gson.fromJson(levelsJson, LevelsMeta.class)).parseLevelsMeta();
            } catch (Exception e) {
                // Any failure falls back to an empty LevelsMeta: a missing file, bad JSON, a null
                // parse result, or a throw from parseLevelsMeta.
                this.levelsMeta = new LevelsMeta();
            }
        }
        return this.levelsMeta;
    }

    /**
     * Returns a fresh copy that callers can use without holding setLock. It is never null and is
     * empty when the set is missing or copying throws.
     */
    public final HashSet getIdSetCopy() {
        refreshIdSet();
        HashSet hashSet;
        synchronized (this.setLock) {
            hashSet = null;
            try {
                if (this.idSet != null) {
                    hashSet = new HashSet<>(this.idSet);
                }
            } catch (Throwable th) {
            }
        }
        return hashSet == null ? new HashSet() : hashSet;
    }

    /**
     * cachedLevelsMeta is returned when set; otherwise the parsed file is loaded.
     */
    public final LevelsMeta getLevelsMeta() {
        LevelsMeta levelsMeta = this.cachedLevelsMeta;
        return levelsMeta != null ? levelsMeta : loadLevelsMeta();
    }

    public final File getCacheFile(String urlOrKey) {
        // The storage directory is resolved again at most every 3.3 seconds
        if (this.cacheDir == null || System.currentTimeMillis() - this.cacheDirTime > 3300L) {
            StorageInfo info = this.storageInfo;
            Context context = (Context) info.holder.getContext();
            File storageDir;
            resolve: {
                // Resolution order: a set override, then the external files directory when
                // useExternal is true and it exists, otherwise the internal files directory.
                if (info.override != null) {
                    storageDir = info.override;
                    break resolve;
                }
                if (!info.useExternal || (storageDir = context.getExternalFilesDir(null)) == null || !storageDir.exists()) {
                    storageDir = context.getFilesDir();
                }
            }
            this.cacheDir = storageDir;
            this.cacheDirTime = System.currentTimeMillis();
        }
        // The returned File is only a path; nothing is created here.
        return new File(this.cacheDir, urlOrKey);
    }

    /** The player's id, read from the preferences on first use ("a_l_p_u_id"); null while unknown. */
    public final String getPlayerId() {
        if (this.playerId == null) {
            try {
                // Reads the same key that initPlayerId writes. A read failure leaves null, and the
                // next call tries again.
                this.playerId = this.prefProvider.preferences.getString("k_p_u_str_".concat("a_l_p_u_id"), null);
            } catch (Exception e) {
            }
        }
        return this.playerId;
    }

    public final PrefsStore getPrefSettings() {
        return prefFactory.getStore("Pref_Provider_Settings_Pref_Name");
    }

    public final String getString(Integer resId) {
        return stringProvider.getString(resId);
    }

    public final String getFormattedString(Integer resId, Object... args) {
        StringSource table = this.stringProvider;
        String fallback = table.missedText;
        String template = table.getString(resId);
        // Reference comparison: only the table's own missedText object counts as missing, and it
        // is returned unformatted.
        if (template == null || template == fallback) return fallback;
        try {
            // Example: template "%d levels" with the argument "x" throws a format exception, so
            // "%d levels" is returned as it is.
            return String.format(template, args);
        } catch (Exception e) {
            return template;
        }
    }

    public final boolean containsId(String id) {
        if (id == null) {
            return false;
        }
        // A null id is rejected before refreshIdSet. The lookup then runs under setLock, and a
        // missing set or a throw gives false.
        refreshIdSet();
        synchronized (this.setLock) {
            try {
                HashSet set = this.idSet;
                if (set != null) {
                    return set.contains(id);
                }
            } catch (Throwable th) {
            }
            return false;
        }
    }

    /**
     * Flags share the "k_p_u_truth_" prefix with setTruth; an unset flag reads as false.
     */
    public final boolean isTruthSet(String key) {
        PrefsStore pref = this.prefProvider;
        String prefKey = "k_p_u_truth_".concat(key);
        return pref.preferences.getBoolean(prefKey, false);
    }

    public final void requestConfig() {
        long now = System.currentTimeMillis();
        PrefsStore pref = this.prefProvider;
        // The attempt time is committed before the request goes out, so the 30 second and 2 hour
        // checks count this attempt even if no response arrives.
        pref.putLong(now, "k_l_r_g_c_ontime");
        pref.commit();

        AdConfig2 appConfig = ((GameApplication) this).adConfig;
        appConfig.getClass();

        appConfig.getClass();
        String fileName = ColorConverter.convert("iloveftd");
        appConfig.getClass();
        String path = "config/" + fileName + "?zipb64=true";
        ServerSelector manager = this.deviceManager;
        requestCounter++;
        // activeGameConfig must be set before this runs, since it is dereferenced here.
        activeGameConfig.isDi();
        String url = RequestFactory.buildUrl("", path, manager);
        DispatchTask queue = this.requestQueue;
        ConfigResponseHandler callback = new ConfigResponseHandler(this);
        appConfig.getClass();
        queue.loadRequest(url, callback, true, true);
    }

    public final void requestLevels() {
        long now = System.currentTimeMillis();
        PrefsStore pref = this.prefProvider;
        // Uses its own timestamp key, separate from the config stamp, so level requests do not
        // affect config throttling.
        pref.putLong(now, "k_l_r_l_c_ontime");
        pref.commit();

        AdConfig2 appConfig = ((GameApplication) this).adConfig;
        appConfig.getClass();

        appConfig.getClass();
        String fileName = ColorConverter.convert("iloveftd-levels");
        appConfig.getClass();
        String path = "config/" + fileName + "?zipb64=true";
        ServerSelector manager = this.deviceManager;
        requestCounter++;
        activeGameConfig.isDi();
        String url = RequestFactory.buildUrl("", path, manager);
        DispatchTask queue = this.requestQueue;
        LevelsResponseHandler callback = new LevelsResponseHandler(this);
        appConfig.getClass();
        queue.loadRequest(url, callback, true, true);
    }

    /**
     * Writes true and commits at once; no method shown here writes false.
     */
    public final void setTruth(String key) {
        PrefsStore pref = this.prefProvider;
        String prefKey = "k_p_u_truth_".concat(key);
        PrefsStore store = pref;
        store.putBoolean(prefKey, true);
        store.commit();
    }

    public final void initPlayerId() {
        // Runs once: the flag is stored before any work, so if no country is found nothing is
        // saved and later calls still return here.
        if (isTruthSet("a_l_p_d_st") || appContext == null) {
            return;
        }
        setTruth("a_l_p_d_st");
        System.currentTimeMillis();
        // Math.abs leaves Long.MIN_VALUE negative, so in that one case the id starts with a minus
        // sign.
        String playerId = "" + Math.abs(random.nextLong());

        Context context = appContext;
        context.getClass();
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            String simCountry = tm.getSimCountryIso();
            // The SIM country is used when it has two letters. Otherwise the network country is
            // used, except when the phone type is 2, which Android defines as CDMA.
            if (simCountry != null && simCountry.length() == 2) {
                country = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != 2) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    country = networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Throwable th2) {
        }

        // The id and the country are stored and cached only together, so a missing country means
        // no player id is written.
        if (playerId != null && country != null) {
            PrefsStore pref = this.prefProvider;
            String prefKey = "k_p_u_str_".concat("a_l_p_u_id");
            PrefsStore store = pref;
            store.putString(prefKey, playerId);
            store.commit();

            PrefsStore pref2 = this.prefProvider;
            String prefKey2 = "k_p_u_str_".concat("a_l_p_u_cy");
            PrefsStore store2 = pref2;
            store2.putString(prefKey2, country);
            store2.commit();

            this.playerId = playerId;
            this.playerCountry = country;
        }
    }

    public final void refreshConfigIfStale(boolean forceRetry) {
        long lastCheck = prefProvider.preferences.getLong("k_l_r_g_c_ontime", 0L);
        long elapsed = System.currentTimeMillis() - lastCheck;

        // Requests when there is no config or forceRetry is set and more than 30 seconds have
        // passed, or when more than 2 hours (7,200,000 ms) have passed in any case, and only while
        // timeTracker reports available. Example: with a config loaded and forceRetry false, a
        // last attempt 10 minutes ago sends nothing, while one 2 hours 1 minute ago sends a
        // request.
        if (((loadedConfig == null || forceRetry) && elapsed > 30000L || elapsed > 7200000L) && timeTracker.isAvailable()) {
            requestConfig();
        }
    }

    public abstract void onEvent(int eventType);

    public abstract Type getJsonType();

    /**
     * File name passed to storageInfo.readBytes by loadLevelsMeta.
     */
    public abstract String getCacheFileName();

    public abstract void onInit();
}
