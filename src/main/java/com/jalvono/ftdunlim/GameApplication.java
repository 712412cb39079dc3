/*
 * Holds application-wide game state. onInit opens four preference-backed Storage objects,
 * registers their STO wrappers in AppHolder's static fields and loads them. It then picks the
 * active game config, which is the cached JSON copy if it parses and the built-in one otherwise,
 * along with the cached levels catalogue. Later calls read that state: the level file and status
 * helpers work on per-level folders in the download cache, isDeprecatedLevel filters levels by the
 * active game data, and onEvent grows the stored level status when the catalogue gains levels.
 * Methods that use adConfig need it set, and the game data ones need onInit to have run.
 */
package com.jalvono.ftdunlim;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvono.common.locale.StringResources;
import com.jalvono.common.locale.StringResourcesDeserializer;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.STOWrapper;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.common.storage.Storage;
import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameConfigsSTO;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsProgressSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.ApplicationBase;
import com.jalvono.ftdunlim.template.DownloadQueue;
import com.jalvono.ftdunlim.template.GameStateBase;
import com.jalvono.ftdunlim.template.IntRange;
import com.jalvono.ftdunlim.template.Levels;
import com.jalvono.ftdunlim.template.Tagged;

import ads.StorageUtils;
import app.ads.rendering.TypedHolder;
import strings.StringConcat;
import store.AppHolder;
import levels.LevelRange;
import levels.LevelStats;
import levels.LevelFileCache;
import levels.LevelFormat;
import prefs.PrefsStore;
import servers.ServerSelector;
import app.update.UpdateScheduler;

import com.jalvono.ftdunlim.storage.sto.GameParamsDefaultValuesProvider;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class GameApplication extends GameStateBase implements Tagged {

    /**
     * Supplies the level file prefix and the download server paths. The getClass() calls on it
     * below make those methods throw NullPointerException while it is unset.
     */
    public AdConfig2 adConfig;
    /**
     * Cached suffix for getExperimentKey. It is null until the first read and then kept for the
     * life of the object.
     */
    public String experimentSuffix;
    /**
     * Cached suffix for getTutorialKey, kept the same way.
     */
    public String tutorialSuffix;
    /**
     * Built lazily by getSaveFileName.
     */
    public String saveFileName;
    /**
     * Created at the end of onInit from the utils preferences and handlerHolder.
     */
    public GameSessionStats sessionStats;
    public TypedHolder typedHolder;

    /**
     * Maps a code to a separator string. Negative codes fail the odd test in Java, since -1 % 2 is
     * -1, and fall through to "-".
     */
    public static String getSeparator(int version) {
        String separator = "\\";
        // Odd codes are first mapped onto an even code.
        if (version % 2 == 1) {
            int v = (version - 1);
            v += (v % 3);
            version = v;
        }
        switch (version) {
            case 0:
                return separator;
            case 1:
                return "\\\\";
            case 2:
                return ".";
            case 3:
                return ":";
            case 4:
                return "/";
            case 5:
                return "//";
            default:
        }
        return "-";
    }

    /**
     * Builds the base asset folder name from short fragments through StorageUtils.reverse and
     * StringConcat. Since 4 % 2 == 0, the branch with the extra fragment is taken.
     */
    public final String getBaseUrl() {
        adConfig.getClass();
        String prefix = StorageUtils.reverse("me");
        String tail = StringConcat.concat("d", "ed");
        return StringConcat.concat(prefix, StringConcat.concat("b", 4 % 2 == 0 ? StringConcat.concat("ed", tail) : tail));
    }

    /**
     * The asset folder of the embedded levels: the same folder as the embedded levels catalogue
     * (getCacheFileName).
     */
    public final String getEmbeddedLevelsPath() {
        return getBaseUrl();
    }

    /**
     * Returns "experiment" plus a suffix read once from the utils preferences. A stored 3 gives
     * "experiment_3", 0 or no entry gives "experiment", and any failed read, including a null
     * prefProvider before onInit, gives "experiment_?".
     */
    public final String getExperimentKey() {
        final String keyName = "experiment";
        if (this.experimentSuffix == null) {
            try {
                final PrefsStore prefs = this.prefProvider;
                final String key = "k_p_u_int_".concat("k_p_f_f_e_v");
                int value = prefs.preferences.getInt(key, 0);
                if (value != 0) {
                    this.experimentSuffix = "_" + value;
                } else {
                    this.experimentSuffix = "";
                }
            } catch (Exception ex) {
                this.experimentSuffix = "_?";
            }
        }
        return StringConcat.concat(keyName, this.experimentSuffix);
    }

    /**
     * activeGameConfig is set only in onInit, so this needs onInit to have run.
     */
    public final GameData getActiveGameData() {
        return (GameData) this.activeGameConfig.getGameData();
    }

    /**
     * Built on first call and cached. The parts are joined with getSeparator(2), which is ".", and
     * the result names the save file that loadLevelStatus looks for inside each level folder.
     */
    public final String getSaveFileName() {
        final String str = this.saveFileName;
        if (str != null) {
            return str;
        }
        String tail = StringConcat.concat("", StorageUtils.reverse("of"));
        this.saveFileName = StringConcat.concatAll(StringConcat.concat(StorageUtils.reverse("ni"), tail), getSeparator(2), StorageUtils.reverse("sj"), StorageUtils.reverse("no"));
        return this.saveFileName;
    }

    /**
     * Each server getter builds a new list on every call, with port "80" and the same last
     * argument for every entry.
     */
    public final ArrayList<ServerInfo> getAdStatisticServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        this.adConfig.getClass();
        servers.add(new ServerInfo("srv2.example", "80", "/AdVarStatisticServer/rest/", 100000000));
        return servers;
    }

    public final ArrayList<ServerInfo> getMultyGameServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        this.adConfig.getClass();
        servers.add(new ServerInfo("srv1.example", "80", "/MultyGameServer/rest/", 100000000));
        servers.add(new ServerInfo("srv2.example", "80", "/MultyGameServer/rest/", 100000000));
        return servers;
    }

    /**
     * Here each server's path argument comes from an adConfig field: the app id, then the
     * interstitial, reward and banner unit ids.
     */
    public final ArrayList<ServerInfo> getDownloadServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        AdConfig2 adConfig2 = this.adConfig;
        adConfig2.getClass();
        servers.add(new ServerInfo("download1.example", "80", adConfig2.adAppId, 100000000));
        servers.add(new ServerInfo("download4.example", "80", adConfig2.interstitialUnitId, 100000000));
        servers.add(new ServerInfo("srv1.example", "80", adConfig2.rewardUnitId, 100000000));
        servers.add(new ServerInfo("srv2.example", "80", adConfig2.bannerUnitId, 100000000));
        return servers;
    }

    public final ArrayList<ServerInfo> getStatisticServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        this.adConfig.getClass();
        servers.add(new ServerInfo("srv2.example", "80", "/StatisticServer/rest/", 100000000));
        return servers;
    }

    public final ArrayList<ServerInfo> getUpdateServers() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        this.adConfig.getClass();
        servers.add(new ServerInfo("srv1.example", "80", "/UpdateServer/rest/", 100000000));
        servers.add(new ServerInfo("srv2.example", "80", "/UpdateServer/rest/", 100000000));
        return servers;
    }

    /**
     * Memoized per level id in LevelFileCache's shared statusByLevel map. On a miss the status is
     * loaded from disk and stored, and later calls here return the stored entry without checking
     * the files again.
     */
    public final LevelStats getCachedLevelStatus(int levelId) {
        LevelStats status = (LevelStats) LevelFileCache.get().statusByLevel
                .get(levelId);
        if (status != null) {
            return status;
        }
        LevelStats status2 = loadLevelStatus(levelId);
        LevelFileCache.get().statusByLevel.put(levelId, status2);
        return status2;
    }

    /**
     * The level's folder in the download cache, named from levelFilePrefix, the id and the
     * LevelFormat suffix for lang. For example, level 12 with lang 1 gives prefix + "12" +
     * suffix(1).
     */
    public final File getLevelFile(int levelId, int lang) {
        return new File(getCacheFile(DownloadQueue.CACHE_DIR_NAME),
                adConfig.levelFilePrefix + levelId + LevelFormat.suffix(lang));
    }

    /**
     * Works like getExperimentKey with the tutorial preference, so a stored 2 gives "tutorial_2".
     */
    public final String getTutorialKey() {
        final String keyName = "tutorial";
        if (this.tutorialSuffix == null) {
            try {
                final PrefsStore prefs = this.prefProvider;
                final String key = "k_p_u_int_".concat("k_p_f_tut_v");
                int value = prefs.preferences.getInt(key, 0);
                if (value != 0) {
                    this.tutorialSuffix = "_" + value;
                } else {
                    this.tutorialSuffix = "";
                }
            } catch (Exception ex) {
                this.tutorialSuffix = "_?";
            }
        }
        return StringConcat.concat(keyName, this.tutorialSuffix);
    }

    public final int getTutorialLevelId() {return getActiveGameData().getTutorialLevelId();}

    /**
     * Checks, in order, the listed level ids, the id ranges and then, only when the catalogue has
     * meta for the level, its license, author, site and quality lists. Null lists are skipped, and
     * the first match returns true.
     */
    public final boolean isDeprecatedLevel(int levelId) {
        GameData gameData = (GameData) this.activeGameConfig.getGameData();
        List<Integer> ids = gameData.getDeprecatedByLevelId();
        if (ids != null && ids.contains(levelId)) {
            return true;
        }
        List<IntRange> ranges = gameData.getDeprecatedByLevelIdRangeParced();
        if (ranges != null) {
            Iterator<IntRange> it = ranges.iterator();
            while (it.hasNext()) {
                IntRange range = it.next();
                // Both ends count, so a range 10..20 covers levels 10 and 20.
                if (levelId >= range.start && levelId <= range.end) {
                    return true;
                }
            }
        }
        // Without meta, a level can be deprecated only by id or range.
        LevelsMeta.LevelMeta lm = getLevelsMeta().getLevelMeta(levelId);
        if (lm != null) {
            List<Integer> list = gameData.getDeprecatedByLicId();
            if (list != null && list.contains(lm.getLicenseId())) {
                return true;
            }
            List<Integer> list2 = gameData.getDeprecatedByAuthorId();
            if (list2 != null && list2.contains(lm.getAuthorId())) {
                return true;
            }
            List<Integer> list3 = gameData.getDeprecatedBySiteId();
            if (list3 != null && list3.contains(lm.getSiteId())) {
                return true;
            }
            List<Integer> list4 = gameData.getDeprecatedByQuality();
            if (list4 != null && list4.contains(lm.getQuality())) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasLevel(int levelId) {
        // Reads loadLevelsMeta, while isDeprecatedLevel reads getLevelsMeta.
        return loadLevelsMeta().isExists(levelId);
    }

    /** True when the app with this package id is installed on the device. */
    public final boolean isInstalled(String packageId) {
        try {
            this.appContext.getPackageManager().getPackageInfo(packageId, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the gameParams wrapper through primaryStorage. A thrown error is reported as false,
     * like a failed save.
     */
    public final boolean saveGameParams() {
        try {
            return this.primaryStorage.save(AppHolder.gameParams);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the level status through secondaryStorage, with the same error handling.
     */
    public final boolean saveLevelsStatus() {
        try {
            return this.secondaryStorage.save(AppHolder.levelsStatus);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Syncs the stored level status with the catalogue, and onInit sends 1 on first start. Nothing
     * happens unless the catalogue's highest level id is above the status's. A failed read leaves
     * -1, so a missing status lags any catalogue that has levels.
     */
    @Override
    public final void onEvent(int eventType) {
        int metaMaxAfter = -1;
        int statusMax = -1;
        try {
            statusMax = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getMaxLevelId();
        } catch (Exception e) {
        }
        int metaMax = -1;
        try {
            metaMax = getLevelsMeta().getMaxLevelId();
        } catch (Exception e2) {
        }
        if (metaMax > statusMax) {
            // For any type but 1, raises the update scheduler's stored "count" to the catalogue's
            // level count. It never lowers it.
            if (eventType != 1) {
                try {
                    UpdateScheduler probe = this.updateScheduler;
                    if (probe != null) {
                        int meta = probe.game.getLevelsMeta().getLevelsCount();
                        SharedPreferences prefs = probe.getPrefs();
                        ArrayList list = AdConfig2.providerOrder;
                        if (meta > prefs.getInt("count", -1)) {
                            probe.getPrefs().edit().putInt("count", meta).commit();
                        }
                    }
                } catch (Exception e3) {
                }
            }
            // Grows the status up to the catalogue's highest id, and saves only when it actually
            // grew.
            if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).extendTillLevelId(metaMax)) {
                saveLevelsStatus();
                // Only type 2 posts the new id range to LevelFileCache. A status of 40 and a
                // catalogue of 55 give 41..55, while a status of -1 starts at max(1, 0) = 1.
                if (eventType != 1 && eventType == 2) {
                    try {
                        int newFirst = Math.max(1, statusMax + 1);
                        int newMax = -1;
                        try {
                            newMax = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getMaxLevelId();
                        } catch (Exception e4) {
                        }
                        try {
                            metaMaxAfter = getLevelsMeta().getMaxLevelId();
                        } catch (Exception e5) {
                        }
                        // The upper end is the larger of the re-read status and catalogue maxima,
                        // each -1 if its read fails.
                        int lastLevel = Math.max(newMax, metaMaxAfter);
                        LevelFileCache.get().post(new LevelRange(newFirst, lastLevel));
                    } catch (Exception e6) {
                    }
                }
            }
        }
    }

    @Override
    public final Type getJsonType() {
        // The TypeToken subclass keeps the generic argument, so Gson builds GameData
        // instead of a plain map.
        return new GameConfigType().getType();
    }

    @Override
    public final String getCacheFileName() {
        // The embedded catalogue name is the base folder, then "/" from getSeparator(3), then
        // elevels, then "." from getSeparator(2), then the same ending fragments that
        // getSaveFileName uses.
        String baseUrl = getBaseUrl();
        String separator = getSeparator(3);
        adConfig.getClass();
        return baseUrl + separator + "elevels" + getSeparator(2) + StorageUtils.reverse("sj") + StorageUtils.reverse("no");
    }

    /**
     * Must run before the other stateful methods: it sets the static instance, the storages,
     * prefProvider, the AppHolder wrappers, gson and the active config.
     */
    @Override
    public final void onInit() {
        GameStateBase.instance = this;
        // Each of the four files is named after the package id and backs one Storage. The fifth,
        // the utils file, becomes prefProvider for keys and flags.
        PrefsStore paramsPrefs = this.prefFactory.getStore(this.idSource.getPackageId() + "_preferences_game_prefs.xml");
        PrefsStore configsPrefs = this.prefFactory.getStore(this.idSource.getPackageId() + "_preferences_game_configs.xml");
        PrefsStore statusPrefs = this.prefFactory.getStore(this.idSource.getPackageId() + "_preferences_levels_status.xml");
        PrefsStore progressPrefs = this.prefFactory.getStore(this.idSource.getPackageId() + "_preferences_levels_progress.xml");
        this.primaryStorage = new Storage(paramsPrefs);
        this.gameStorage = new Storage(configsPrefs);
        this.secondaryStorage = new Storage(statusPrefs);
        this.statusStorage = new Storage(progressPrefs);
        PrefsStore utilsPrefs = this.prefProvider = this.prefFactory.getStore(this.idSource.getPackageId() + "_preferences_game_utils.xml");
        // The defaults of the game params: the starting hint and skip counts are the built-in
        // maxima; onUpdate writes the params straight back through saveGameParams.
        GameParamsDefaultValuesProvider listener = new GameParamsDefaultValuesProvider() {
            public void onUpdate() {
                saveGameParams();
            }

            @Override
            public int getInitialSkipsCount() {
                return ((GameData) getGameData()).getMaxSkipsCount();
            }

            @Override
            public int getInitialHintsCount() {
                return ((GameData) getGameData()).getMaxHintsCount();
            }
        };
        // The wrappers are put into AppHolder before the loads below, which read them from there.
        AppHolder.defaultGameParams = listener;
        GameParamsSTO gameParamsSTO = new GameParamsSTO("game_params_stkey", listener);
        AppHolder.gameParams = new STOWrapper<>(gameParamsSTO);
        GameConfigsSTO gameConfigSTO = new GameConfigsSTO("game_configs_stkey");
        AppHolder.gameConfigs = new STOWrapper<>(gameConfigSTO);
        LevelsStatusSTO levelStatusSTO = new LevelsStatusSTO("levels_status_stkey", this);
        AppHolder.levelsStatus = new STOWrapper<>(levelStatusSTO);
        LevelsProgressSTO levelProgressSTO = new LevelsProgressSTO("levels_progress_stkey");
        AppHolder.levelsProgress = new STOWrapper<>(levelProgressSTO);
        AppHolder holder = new AppHolder(25);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(StringResources.class, new StringResourcesDeserializer());
        gsonBuilder.create();
        AppHolder.current = holder;
        // Loads each wrapper from its own storage, with the same flags for all four.
        this.primaryStorage.load(AppHolder.gameParams, false, true, true);
        AppHolder.current.getClass();
        this.gameStorage.load(AppHolder.gameConfigs, false, true, true);
        AppHolder.current.getClass();
        this.secondaryStorage.load(AppHolder.levelsStatus, false, true, true);
        AppHolder.current.getClass();
        this.statusStorage.load(AppHolder.levelsProgress, false, true, true);
        // gson, with the StringResources adapter, must exist before the cached JSON below is
        // parsed.
        gson = gsonBuilder.create();
        this.gameConfig = getGameConfig();
        GameConfig gameConfigTemp = null;
        // A cached config is used when it parses. A parse error leaves null, and the built-in
        // gameConfig is used instead.
        String json = ((GameConfigsSTO) AppHolder.gameConfigs.getSto()).getGameConfigJsonData();
        if (json != null) {
            try {
                gameConfigTemp = (GameConfig) gson.fromJson(json, getJsonType());
            } catch (Exception e3) {
            }
            this.activeGameConfig = gameConfigTemp;
        }
        if (this.activeGameConfig == null) {
            this.activeGameConfig = this.gameConfig;
        } else if (this.activeGameConfig.getGameData() != null) {
            try {
                this.activeGameConfig.getGameData().setLostValues(getGameData());
            } catch (Exception e4) {
            }
            try {
                this.activeGameConfig.getGameData().postProcess();
            } catch (Exception e5) {
            }
        } else {
            this.activeGameConfig.setGameData(getGameData());
        }
        LevelsMeta cachedLevels = null;
        String json2 = ((GameConfigsSTO) AppHolder.gameConfigs.getSto()).getLevelsConfigJsonData();
        // cachedLevelsMeta is replaced only when JSON is stored, and a parse error then leaves it
        // null.
        if (json2 != null) {
            try {
                LevelsMeta parsedLevels = gson.fromJson(json2, LevelsMeta.class);
                parsedLevels.parseLevelsMeta();
                cachedLevels = parsedLevels;
            } catch (Exception e6) {
            }
            cachedLevelsMeta = cachedLevels;
        }
        // Server choice draws its lists through a ServerListProvider over this object.
        deviceManager = new ServerSelector(new ServerListProvider(this, 0));
        long nowMs = System.currentTimeMillis();
        // Seeded with the current time, so each start gets a different sequence.
        this.random = new Random(nowMs);
        try {
            // On first start only, onEvent(1) grows the status without the count update or range
            // post, and then the flag is stored. A failure before the flag write means the next
            // start tries again.
            boolean firstEvent = this.prefProvider.preferences.getBoolean("f_e_v_s", false);
            if (!firstEvent) {
                onEvent(1);
                PrefsStore store = this.prefProvider;
                store.putBoolean("f_e_v_s", true);
                store.apply();
            }
        } catch (Exception e7) {
        }
        try {
            // Failures in player id setup and update scheduling are ignored so start-up continues.
            initPlayerId();
        } catch (Exception e8) {
        }
        UpdateScheduler scheduler = this.updateScheduler;
        if (scheduler != null) {
            try {
                scheduler.scheduleNext();
            } catch (Exception e9) {
            }
        }
        PrefsStore counterStore = this.prefProvider;
        ApplicationBase sStatisticSender = this.handlerHolder;
        // Session stats count through the utils preferences and report through handlerHolder.
        GameSessionStats ss = new GameSessionStats();
        ss.storage = counterStore;
        ss.analytics = sStatisticSender;
        this.sessionStats = ss;
    }

    /**
     * Looks for the save file inside the level's lang 1 and lang 2 folders, and each must be a
     * regular file. For example, only a lang 2 save gives LevelStats(0, 2).
     */
    public final LevelStats loadLevelStatus(int levelId) {
        File f1 = getLevelFile(levelId, 1);
        File f1s = new File(f1, getSaveFileName());
        File f2 = getLevelFile(levelId, 2);
        File f2s = new File(f2, getSaveFileName());
        boolean saveExists = false;
        boolean backExists = false;
        if (f1s.exists() && f1s.isFile()) {
            saveExists = true;
        }
        if (f2s.exists() && f2s.isFile()) {
            backExists = true;
        }
        // The first slot is reported as 1, the second as 2.
        return new LevelStats(saveExists ? 1 : 0, backExists ? 2 : 0);
    }

    static class GameConfigType extends TypeToken<GameConfig<GameData>> {

        public GameConfigType() {
        }
    }

    /**
     * Captures GameData for Gson in the same way as GameConfigType.
     */
    static class GameDataType extends TypeToken<GameData> {

        public GameDataType() {
        }
    }

    /**
     * Captures Levels<Level> for Gson likewise.
     */
    static class LevelsType extends TypeToken<Levels<Level>> {

        public LevelsType() {
        }
    }
}
