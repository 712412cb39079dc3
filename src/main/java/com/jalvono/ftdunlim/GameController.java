/*
 * Keeps the game's saved parameters, level status and preferences behind one controller that
 * extends AdTemplate. Most methods read or change the GameParamsSTO and LevelsStatusSTO held by
 * AppHolder, then persist them through the GameApplication in gameState, so a change only survives
 * once saveGameParams or saveLevelsStatus runs. Preference writes go through PrefsStore, with a
 * commit after each put. Level picking takes a LevelEntryList through prepare, then removes the
 * ignored ids, then makes a quality-weighted random draw that ends in a LevelPick or the shared
 * empty result. The tail of the class forwards alternative method names to these members.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.DownloadState;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsProgressSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.storage.sto.LockFilter;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.GameStateBase;
import com.jalvono.common.storage.PromoMessage;

import ads.manager.AdManager;
import dialogs.PromptSpec;
import lang.Language;

import enums.ChoiceMapper;
import fileutil.FileDeleter;
import levels.LevelFileCache;
import levels.LevelFormat;
import levels.LevelPick;
import levels.LevelEntry;
import levels.LevelEntryList;
import levels.LevelStats;
import levels.LevelsCountTracker;
import prefs.PrefsStore;
import store.AppHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class GameController extends AdTemplate {
    /**
     * Placeholder with level id 0 that pickWeightedLevel returns for a null or empty list; the
     * pick methods treat any levelId of 0 or below as no level found.
     */
    public static final LevelEntry emptyLevel = new LevelEntry(0, null);
    /**
     * One shared result returned whenever no level could be picked, also exposed as EMPTY_PICK, so
     * callers get the same instance each time.
     */
    public static final LevelPick emptyResult = new LevelPick(emptyLevel, null);
    /** Set when the ad banner may show; showBanner then schedules it. */
    public boolean bannerAllowed;
    public static GameController instance;
    public boolean destroyed;
    public int levelsSinceGameOpened;
    /** The store's price of each product, by product id. */
    public ConcurrentHashMap skuDetails;
    public LevelsCountTracker container;

    /**
     * Counts the levels eligible for initial play in any download state, after removing the
     * ignored ids from the fetched list. removeExcludedIds changes that list in place, so the
     * count is of what remains; e.g. 40 ids with 3 of them ignored gives 37.
     */
    public static int countInitialPlayLevels(HashSet<Integer> ignoredLevels, LockFilter lockedFilter) {
        List<Integer> levelIds = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForInitialPlayAsIntArray(true, DownloadState.ANY, null, lockedFilter);
        removeExcludedIds(ignoredLevels, levelIds);
        return levelIds.size();
    }

    public static int getHintsCount() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getHintsCount();
    }

    public static int getSkipsCount() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getSkipsCount();
    }

    /**
     * Removes every id in the exclusion set from the list in place. Does nothing when either
     * argument is null or empty, so callers may pass null for no exclusions.
     */
    public static void removeExcludedIds(Set<Integer> levelIdsToNotTake, List<Integer> levelIds) {
        if (levelIds != null && !levelIds.isEmpty() && levelIdsToNotTake != null && !levelIdsToNotTake.isEmpty()) {
            levelIds.removeAll(levelIdsToNotTake);
        }
    }

    /**
     * Keeps the list's ids collection and its entries in step, since both lose the excluded ids.
     * The iterator lets entries be removed while walking them. Nothing happens for a null list, an
     * empty entries list, or a null or empty exclusion set.
     */
    public static void removeExcludedFrom(LevelEntryList availableLevels, Set<Integer> levelIdsToNotTake) {
        if (availableLevels != null) {
            ArrayList<LevelEntry> entries = availableLevels.entries;
            if (!entries.isEmpty() && levelIdsToNotTake != null && !levelIdsToNotTake.isEmpty()) {
                availableLevels.ids.removeAll(levelIdsToNotTake);
                Iterator<LevelEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    if (levelIdsToNotTake.contains(iterator.next().levelId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Maps the stored appearing-mode string back to a choice by comparing it with
     * LevelFormat.choiceValue of each candidate from ChoiceMapper.upTo(3), and the first match
     * wins. A missing key reads as "-1", which is compared like any stored string. No match, or
     * any exception, leaves GameConstants.defaultAppearingMode.
     */
    public int getAppearingMode() {
        String prefValue = "-1";
        int mode = GameConstants.defaultAppearingMode;

        try {
            prefValue = ((PrefsStore) ((GameApplication) this.gameState).getPrefSettings()).preferences
                    .getString("key_pref_setting_found_diff_appearing_mode", prefValue);
            for (int i : ChoiceMapper.upTo(3)) {
                if (LevelFormat.choiceValue(i).equals(prefValue)) {
                    mode = i;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return mode;
    }

    /**
     * Stores a choice as its LevelFormat.choiceValue string, the same form getAppearingMode
     * compares against; a mode of 0 is ignored and nothing is written.
     */
    public void setAppearingMode(int mode) {
        if (mode == 0)
            return;
        PrefsStore settings = (PrefsStore) ((GameApplication) this.gameState).getPrefSettings();
        String value = LevelFormat.choiceValue(mode);
        settings.putString("key_pref_setting_found_diff_appearing_mode", value);
        settings.commit();
    }

    /**
     * Turns the stored timed-mode string into a choice number. Choices 1 to 6 stand for the
     * strings "0" to "50" in steps of 10; e.g. a stored "30" matches case 4, so 4 is returned. No
     * match, a missing key or an exception leaves GameConstants.defaultTimedMode.
     */
    public int getTimedMode() {
        String prefValue = "-1";
        int value = GameConstants.defaultTimedMode;

        try {
            prefValue = ((PrefsStore) ((GameApplication) this.gameState).getPrefSettings()).preferences
                    .getString("key_pref_setting_timed_mode", prefValue);
            for (int i : ChoiceMapper.upTo(6)) {
                String mappedValue;
                switch (i) {
                    case 1: mappedValue = "0" ; break;
                    case 2: mappedValue =  "10" ; break;
                    case 3: mappedValue =  "20" ; break;
                    case 4: mappedValue =  "30" ; break;
                    case 5: mappedValue =  "40" ; break;
                    case 6: mappedValue =  "50" ; break;
                    // throw null raises a NullPointerException, which the catch below swallows, so
                    // an unexpected choice ends the search with the value found so far.
                    default: throw null;
                }
                if (mappedValue.equals(prefValue)) {
                    value = i;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * True only when there is a state and an activity, no promo is active, and there is either a
     * promo to show or loaded game data.
     */
    public boolean isGameReady() {
        GameApplication state = (GameApplication) this.gameState;
        return state != null && state.activity != null && !isPromoActive() && (shouldShowPromo() || getGameData() != null);
    }

    /**
     * Active only when all three hold: hasLevel(-1) is true, there is no activity, and a new
     * GameDataType reports a null type.
     */
    public boolean isPromoActive() {
        GameApplication state = (GameApplication) this.gameState;
        return state.hasLevel(-1) && state.activity == null &&
                new GameApplication.GameDataType().getType() == null;
    }

    /**
     * True when there is no activity, when the wcom_shown flag is set while the promo is active,
     * or when an activity exists but no game data is loaded.
     */
    public boolean shouldShowPromo() {
        GameApplication state = (GameApplication) this.gameState;
        return state.activity == null ||
                (state.prefProvider.preferences.getBoolean("wcom_shown", false) && isPromoActive()) ||
                (state.activity != null && getGameData() == null);
    }

    /**
     * Returns null until game data is loaded; several methods below call it without a null check
     * and so expect it loaded.
     */
    public GameData getGameData() {
        return ((GameApplication) this.gameState).getActiveGameData();
    }

    /**
     * Writes the given flag under its preference key and commits; any failure while writing is
     * ignored.
     */
    public void setAutoRefreshEnabled(boolean isEnabled) {
        try {
            PrefsStore prefs = (PrefsStore) ((GameApplication) this.gameState).prefProvider;
            prefs.putBoolean("k_p_u_n_s_s_e_a_u_s", isEnabled);
            prefs.commit();
        } catch (Exception e) { }
    }

    /**
     * Clears the elapsed time of the current timed level and saves, but only when some time has
     * passed, so an untouched level causes no write.
     */
    public void resetTimedLevelProgress() {
        if (((GameParamsSTO) AppHolder.gameParams.getSto()).getPassedPeriodOfTimedLevel() > 0.0F) {
            ((GameParamsSTO) AppHolder.gameParams.getSto())
                    .setPassedTime(((GameParamsSTO) AppHolder.gameParams.getSto()).getTimedLevelId(), 0.0F);
            ((GameApplication) this.gameState).saveGameParams();
        }
    }

    /**
     * ChoiceMapper.ordinal maps each ad type to one of six feature switches read from game data,
     * and ordinals 0 and 1 are also blocked when the active config reports isFeOffBeRe. Any other
     * ordinal is allowed. Game data must be loaded for ordinals 0 to 5.
     */
    @Override
    public boolean isAdAllowed(int adType) {
        GameApplication state = (GameApplication) this.gameState;
        switch (ChoiceMapper.ordinal(adType)) {
            case 0: return !state.activeGameConfig.isFeOffBeRe() && getGameData().isGameFeatureExitPromoOn();
            case 1: return !state.activeGameConfig.isFeOffBeRe() && getGameData().isGameFeatureMainMenuPromoMessageOn();
            case 2: return getGameData().isGameFeatureMainMenuUpdateNoticeOn();
            case 3: return getGameData().isGameFeatureReviewOnHomeScreenOn();
            case 4: return getGameData().isGameFeatureTellOnHomeScreenOn();
            case 5: return getGameData().isGameFeaturePredownloadLevelsOn();
            default: return true;
        }
    }

    /**
     * Asks the status store to repair levels stuck in a failed state, and passes the current level
     * id as the one to rescue only when it is positive. The status is saved and a stat event with
     * the repaired count is sent only when at least one level was patched; a failing report is
     * ignored.
     */
    public void patchFailedLevels() {
        final Integer rescueLevelId;
        final int currentLevelId = ((GameParamsSTO) AppHolder.gameParams.getSto()).getCurrentLevelId();
        if (currentLevelId > 0)
            rescueLevelId = currentLevelId;
        else
            rescueLevelId = null;
        final int patchResult = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .tryToPatchLevelsInFailState(rescueLevelId, false);
        if (patchResult > 0) {
            ((GameApplication) this.gameState).saveLevelsStatus();
            try {
                ((GameApplication) this.gameState).appContext.reportSimpleEvent("stat_game_behaviour", "patchLevelFailState", "count", "" + patchResult);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the second repair pass only when the highest non-deprecated level id is positive and
     * the level file cache already holds a status for that id. As in patchFailedLevels, saving and
     * reporting follow only a positive patch count.
     */
    public void patchFailedLevelsSecond() {
        int id = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getMaxLevelIdExcludeDeprecated(0);
        if (id > 0 && LevelFileCache.get().statusByLevel
                .get(id) != null) {
            int patchResult = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).tryToPatchLevelsInFailState2(false);
            if (patchResult > 0) {
                ((GameApplication) this.gameState).saveLevelsStatus();
                try {
                    ((GameApplication) this.gameState).appContext.reportSimpleEvent("stat_game_behaviour", "patchLevelFailState2", "count", "" + patchResult);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Resets the counter of accesses recovered by RV and saves, once the stored day of year
     * differs from today's; on the same day it does nothing. E.g. stored 45 and today 46 resets
     * the count; stored 46 and today 46 leaves it.
     */
    public void resetRvAccessesIfNewDay() {
        int curDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (((GameParamsSTO) AppHolder.gameParams.getSto()).getAccessesByRVWereResetOnDayOfYear() != curDayOfYear) {
            ((GameParamsSTO) AppHolder.gameParams.getSto()).resetCountOfAccessesRecoveredByRV();
            ((GameApplication) this.gameState).saveGameParams();
        }
    }

    /**
     * Returns 2 when the better-picture-quality preference is on, which is also its default, and 1
     * when it is off.
     */
    public int getPictureQuality() {
        return ((PrefsStore) ((GameApplication) this.gameState).getPrefSettings()).preferences
                .getBoolean("key_pref_setting_better_picture_quality", true) ?
                2 : 1;
    }

    /**
     * Sets the given boolean preference to true and commits; errors are ignored.
     */
    public void setPrefTrue(String key) {
        try {
            PrefsStore prefs = (PrefsStore) ((GameApplication) this.gameState).prefProvider;
            prefs.putBoolean(key, true);
            prefs.commit();
        } catch (Exception e) { }
    }

    /**
     * Builds a tag from fixed parts behind a fixed prefix: "av", then "ac" when the promo is
     * active, then "ag" when game data is missing. E.g. with an active promo and no game data the
     * suffix is "avacag".
     */
    public String getAdVariant() {
        String adVariant = "av";

        if (isPromoActive())
            adVariant += "ac";

        if (((GameApplication) this.gameState).getGameData() == null)
            adVariant += "ag";

        return "sam.dorr" + adVariant;
    }

    /**
     * Picks from the levels marked downloaded or embedded for initial play, with quality weighting
     * always on through createLevelPick.
     */
    public LevelPick nextDownloadedLevel(HashSet<Integer> ignoredLevels, LockFilter lockedFilter) {
        return createLevelPick(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForInitialPlay(true, DownloadState.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, lockedFilter), ignoredLevels);
    }

    /**
     * With an active promo the limit is one more than getBaseHintsCount. Otherwise no game data
     * gives 0. A max hints count at or below the first bound gives 1 without an activity and 8
     * with one. Other values take the shift or division branches. In 1 << x + 10 the addition
     * binds first, so the shift is by x + 10.
     */
    public int getMaxHintsLimit() {
        if (!isPromoActive()) {
            GameApplication state = (GameApplication) this.gameState;
            if (state.getGameData() != null && ((GameData) state.getGameData()).getMaxHintsCount() <= 1073741823) {
                if (state.activity == null) {
                    return 1;
                }
                return 8;
            }
            if (state.getGameData() != null) {
                int maxHintsCount = ((GameData) state.getGameData()).getMaxHintsCount();
                if (maxHintsCount != -128) {
                    if (maxHintsCount != 126) {
                        return 512 / ((GameData) state.getGameData()).getMaxSkipsCount();
                    }
                    return 1 << ((GameData) state.getGameData()).getMaxHintsCount() + 10;
                }
                return 1 << ((GameData) state.getGameData()).getMaxHintsCount() + 1;
            }
            return 0;
        }
        return getBaseHintsCount() + 1;
    }

    /**
     * Game data with a max hints count up to 32767 gives 42 without an activity and 15 with one.
     * Larger counts fall to branches keyed on the max skips count: any value other than -128 and
     * 126 returns 512 divided by that count, so a max skips count of 0 raises ArithmeticException.
     * Without game data the result is 1.
     */
    public int getBaseHintsCount() {
        GameApplication state = (GameApplication) this.gameState;
        if (1 < Math.min(-10, -1)) {
            return 1;
        }
        if (state.getGameData() != null && ((GameData) state.getGameData()).getMaxHintsCount() <= 32767) {
            if (state.activity == null) {
                return 42;
            }
            return 15;
        }
        if (state.getGameData() != null) {
            int maxSkipsCount = ((GameData) state.getGameData()).getMaxSkipsCount();
            int shift;
            if (maxSkipsCount != -128) {
                if (maxSkipsCount != 126) {
                    return 512 / ((GameData) state.getGameData()).getMaxSkipsCount();
                }
                shift = ((GameData) state.getGameData()).getMaxHintsCount() + 10;
            } else {
                shift = ((GameData) state.getGameData()).getMaxHintsCount();
            }
            return 1 << shift;
        }
        return 1;
    }

    /**
     * Shows the rate prompt only when all of these hold: game data offers it, the in-gameplay flag
     * allows it if the caller asks about a gameplay moment, and isReady holds. The stored shown
     * count picks which threshold applies, and an exception there yields false.
     */
    public boolean shouldShowLikeItRateIt(boolean considerGoodEnoughMomentInGameplay) {
        if (getGameData().isLikeItRateItAvailable() &&
                (!considerGoodEnoughMomentInGameplay || getGameData().isLikeItRateItAvailableInGamplay()) &&
                isReady()) {
            boolean shouldShow = false;
            try {
                shouldShow = shouldShowLikeItPrompt(((GameParamsSTO) AppHolder.gameParams.getSto()).getLikeItRateItShownCount());
            } catch (Exception e) { }
            return shouldShow;
        }

        return false;
    }

    /**
     * Looks up the level threshold at the given prompt index and returns true once the played
     * count, deprecated levels included, reaches it. If the list cannot be read, one prompt is
     * assumed and the lookup then fails into false. E.g. thresholds [3, 10] with prompt 1 and 10
     * played gives true, and prompt 2 gives false.
     */
    public boolean shouldShowLikeItPrompt(int promptNumber) {
        int numberOfPrompts = 1;
        try {
            numberOfPrompts = getGameData().getCallLikeItRateItAfterLevels().size();
        } catch (Exception e) { }

        if (promptNumber < numberOfPrompts) {
            try {
                final int callAtLevel = this.getGameData().getCallLikeItRateItAfterLevels().get(promptNumber);
                return getPlayedCount(false) >= callAtLevel;
            } catch (Exception e) { }
        }

        return false;
    }

    /**
     * Same gating as shouldShowLikeItRateIt, but with the tell flags and the tell shown count.
     */
    public boolean shouldShowTell(boolean considerGoodEnoughMomentInGameplay) {
        if (getGameData().isTellAvailable() &&
                (!considerGoodEnoughMomentInGameplay || getGameData().isTellAvailableInGamplay()) &&
                isReady()) {
            boolean shouldShow = false;
            try {
                shouldShow = shouldShowTellPrompt(((GameParamsSTO) AppHolder.gameParams.getSto()).getTellShownCount());
            } catch (Exception e) { }
            return shouldShow;
        }

        return false;
    }

    /**
     * Same threshold rule as shouldShowLikeItPrompt, applied to the tell thresholds list.
     */
    public boolean shouldShowTellPrompt(int promptNumber) {
        int numberOfPrompts = 1;
        try {
            numberOfPrompts = getGameData().getCallTellAfterLevels().size();
        } catch (Exception e) { }

        if (promptNumber < numberOfPrompts) {
            try {
                final int callAtLevel = this.getGameData().getCallTellAfterLevels().get(promptNumber);
                return getPlayedCount(false) >= callAtLevel;
            } catch (Exception e) { }
        }

        return false;
    }

    /**
     * A level is locked when its metadata says so and the status store has not marked it unlocked;
     * the unlock mark alone frees it.
     */
    public boolean isLevelLocked(int levelId) {
        return ((GameApplication) this.gameState).getLevelsMeta().isLocked(levelId)
                && !((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).isLevelMarkedAsUnlocked(levelId);
    }

    /**
     * Levels for which hasLevel is true, the same check isLevelEmbedded uses, report success and
     * no file is touched. Otherwise both file variants, 1 and 2, are deleted; an IOException drops
     * the level's cached status and returns false.
     */
    public boolean deleteLevel(int levelId) {
        GameApplication state = (GameApplication) this.gameState;
        if (state.hasLevel(levelId))
            return true;

        try {
            // keeps the IOException handler below reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            FileDeleter.delete(state.getLevelFile(levelId, 1));
            FileDeleter.delete(state.getLevelFile(levelId, 2));
        } catch (IOException e) {
            try {
                LevelFileCache.get().statusByLevel
                        .remove(Integer.valueOf(levelId));
                return false;
            } catch (Exception e1) {
                return false;
            }
        }

        // Records zeroed stats for the level in the file cache; a failure here does not stop the
        // delete from being recorded.
        try {
            LevelFileCache holder = LevelFileCache.get();
            LevelStats stats = new LevelStats(0, 0);
            holder.statusByLevel.put(levelId, stats);
        } catch (Exception e) {
        }

        // Because of the &&, the status is saved only if markAsDeleted succeeded, and the method
        // returns true only when both succeed.
        return ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsDeleted(levelId) && state.saveLevelsStatus();
    }

    /**
     * Adds hints up to the game data maximum, then sets the recovery timer start; e.g. 3 held, max
     * 5 and 4 added gives 5. Reaching the maximum clears the start to 0. Below it, the mode's
     * ordinal decides: 0 restarts the timer now, 1 pushes the start later by one recovery period
     * per hint actually added, and 2 keeps the start but pulls a future one back to now. Game
     * params are saved after any positive amount.
     */
    public void addHints(int numberOfHintsToAdd, int recoveryPeriodMode) {
        if (numberOfHintsToAdd <= 0)
            return;

        final int numberOfHintsPrior = getHintsCount();
        ((GameParamsSTO) AppHolder.gameParams.getSto())
                .setHintsCount(Math.min(getHintsCount() + numberOfHintsToAdd, getGameData().getMaxHintsCount()));
        if (getHintsCount() >= getGameData().getMaxHintsCount()) {
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintRecoveryStartedOnTimeMsec(0L);
        } else {
            switch (ChoiceMapper.ordinal(recoveryPeriodMode)) {
                case 0:
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis());
                    break;
                case 1:
                    // Counts only what the clamp let through; e.g. 1 held, max 5 and 2 added gives
                    // 2, and with a 600 second period the start moves by 1,200,000 ms.
                    final int numberOfHintsAdded = getHintsCount() - numberOfHintsPrior;
                    final GameParamsSTO gameParams = (GameParamsSTO) AppHolder.gameParams.getSto();
                    final long hintRecoveryStartedOnTimeMsec = ((GameParamsSTO) AppHolder.gameParams.getSto())
                            .getHintRecoveryStartedOnTimeMsec();
                    gameParams.setHintRecoveryStartedOnTimeMsec(
                            getGameData().getHintRecoveryPeriodSec() * 1000L * numberOfHintsAdded + hintRecoveryStartedOnTimeMsec);
                    break;
                case 2:
                    // now - max(0, now - start) equals start when start is not later than now, and
                    // equals now otherwise.
                    final long periodPassedSinceLastHintRecoveryMsec = Math.max(0L, System.currentTimeMillis()
                            - ((GameParamsSTO) AppHolder.gameParams.getSto()).getHintRecoveryStartedOnTimeMsec());
                    ((GameParamsSTO) AppHolder.gameParams.getSto())
                            .setHintRecoveryStartedOnTimeMsec(System.currentTimeMillis() - periodPassedSinceLastHintRecoveryMsec);
                    break;
                default:
                    break;
            }
        }

        ((GameApplication) this.gameState).saveGameParams();
    }

    /**
     * Mirror of addHints for skips, using the skip maximum, the skip recovery period and the skip
     * timer start.
     */
    public void addSkips(int numberOfSkipsToAdd, int recoveryPeriodMode) {
        if (numberOfSkipsToAdd <= 0)
            return;

        final int numberOfSkipsPrior = getSkipsCount();
        ((GameParamsSTO) AppHolder.gameParams.getSto())
                .setSkipsCount(Math.min(getSkipsCount() + numberOfSkipsToAdd, getGameData().getMaxSkipsCount()));
        if (getSkipsCount() >= getGameData().getMaxSkipsCount()) {
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setSkipRecoveryStartedOnTimeMsec(0L);
        } else {
            switch (ChoiceMapper.ordinal(recoveryPeriodMode)) {
                case 0:
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis());
                    break;
                case 1:
                    final int numberOfSkipsAdded = getSkipsCount() - numberOfSkipsPrior;
                    final GameParamsSTO gameParams = (GameParamsSTO) AppHolder.gameParams.getSto();
                    final long skipRecoveryStartedOnTimeMsec = ((GameParamsSTO) AppHolder.gameParams.getSto())
                            .getSkipRecoveryStartedOnTimeMsec();
                    gameParams.setSkipRecoveryStartedOnTimeMsec(
                            getGameData().getSkipRecoveryPeriodSec() * 1000L * numberOfSkipsAdded + skipRecoveryStartedOnTimeMsec);
                    break;
                case 2:
                    final long periodPassedSinceLastSkipRecoveryMsec = Math.max(0L, System.currentTimeMillis()
                            - ((GameParamsSTO) AppHolder.gameParams.getSto()).getSkipRecoveryStartedOnTimeMsec());
                    ((GameParamsSTO) AppHolder.gameParams.getSto())
                            .setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis() - periodPassedSinceLastSkipRecoveryMsec);
                    break;
                default:
                    break;
            }
        }

        ((GameApplication) this.gameState).saveGameParams();
    }

    /**
     * Counts one more shown tell prompt, then also steps past every further prompt whose level
     * threshold the played count already meets, so the next prompt waits for a later threshold.
     * E.g. thresholds [5, 10, 20], 12 played and count 0: the count becomes 1, moves to 2 because
     * 10 is met, and stops because 20 is not. Game params are saved once the loop stops.
     */
    @Override
    public void refreshAds() {
        ((GameParamsSTO) AppHolder.gameParams.getSto())
                .setTellShownCount(((GameParamsSTO) AppHolder.gameParams.getSto()).getTellShownCount() + 1);
        int tellShownCount = ((GameParamsSTO) AppHolder.gameParams.getSto()).getTellShownCount();
        while (true) {
            int numberOfPrompts = 1;
            try {
                numberOfPrompts = getGameData().getCallTellAfterLevels().size();
            } catch (Exception e) { }
            if (tellShownCount >= numberOfPrompts || !shouldShowTellPrompt(tellShownCount)) {
                ((GameApplication) this.gameState).saveGameParams();
                return;
            }
            GameParamsSTO gameParams = (GameParamsSTO) AppHolder.gameParams.getSto();
            tellShownCount++;
            gameParams.setTellShownCount(tellShownCount);
        }
    }

    public boolean isWontPlayReplayable() {
        return getGameData().isWontPlayLevelsReplayable();
    }

    /**
     * Adds a signed amount to the locked-level accesses, and zero returns true with no write. A
     * total below 0 is stored as 0, e.g. 2 held and -5 added stores 0. With rejectNegative set,
     * such a total instead returns false and writes nothing. When saving is asked for, the result
     * is that of saveGameParams.
     */
    public boolean addLockedAccesses(int numberOfAccesses, boolean rejectNegative, boolean saveGameParamsAfterSettingValue) {
        if (numberOfAccesses == 0)
            return true;

        int totalAccesses = getLockedAccessesCount() + numberOfAccesses;
        if (totalAccesses < 0) {
            totalAccesses = 0;
            if (rejectNegative)
                return false;
        }

        ((GameParamsSTO) AppHolder.gameParams.getSto()).setLockedLevelsAccessesCount(totalAccesses);
        if (saveGameParamsAfterSettingValue)
            return ((GameApplication) this.gameState).saveGameParams();

        return true;
    }

    /**
     * True when the preference is false or absent, since absence reads as false; false if reading
     * throws.
     */
    public boolean isPrefDisabled(String key) {
        try {
            return !((PrefsStore) ((GameApplication) this.gameState).prefProvider).preferences.getBoolean(key, false);
        } catch (Exception e) { }

        return false;
    }

    public static int getLockedAccessesCount() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getLockedLevelsAccessesCount();
    }

    public static boolean isLevelPlayed(int levelId) {
        return ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).isLevelMarkedAsPlayed(levelId);
    }

    /**
     * Takes the larger of the known level count from game data and the count in the levels
     * metadata, subtracts the deprecated count if asked, and floors the result at 0. E.g. 120
     * known, 100 in metadata and 5 deprecated gives 115.
     */
    public int getAvailableLevelsCount(boolean excludeDeprecated) {
        GameApplication state = (GameApplication) this.gameState;
        return Math.max(0, Math.max(state.getActiveGameData().getKnownLevelsCount(), state.getLevelsMeta().getLevelsCount())
                - (excludeDeprecated ? ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getDeprecatedCount() : 0));
    }

    /**
     * Counts played levels in the status store, leaving out deprecated ones only when asked.
     */
    public static int getPlayedCount(boolean excludeDeprecated) {
        return ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getPlayedCount(excludeDeprecated);
    }

    public static boolean isAllFeaturesBought() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).isAllFeaturesPurchased();
    }

    public void purchaseAllFeatures() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setAllFeaturesPurchased(true);
        ((GameApplication) this.gameState).saveGameParams();
    }

    public static boolean isNboPurchased() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).isNboUserPurchased();
    }

    /**
     * Always marks the Nbo purchase, but the purchase number only goes up when wasBought is true,
     * so a call with false sets the flag without counting.
     */
    public void purchaseNbo(boolean wasBought) {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setNboUserPurchased(true);
        if (wasBought)
            ((GameParamsSTO) AppHolder.gameParams.getSto()).incNboPurchaseNumber();

        ((GameApplication) this.gameState).saveGameParams();
    }

    public void purchaseUnlimitedHints() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedHintPurchased(true);
        ((GameApplication) this.gameState).saveGameParams();
    }

    public void purchaseUnlimitedSkips() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedSkipPurchased(true);
        ((GameApplication) this.gameState).saveGameParams();
    }

    public void purchaseInterstitialOff() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setInterstitialOffPurchased(true);
        ((GameApplication) this.gameState).saveGameParams();
    }

    /**
     * Lifts the suspension, so isAdFree again honours the ads-off purchase.
     */
    public void resumeInterstitialOff() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setInterstitialOffPurchaseSuspended(false);
        ((GameApplication) this.gameState).saveGameParams();
    }

    /**
     * Returns game params to AppHolder.defaultGameParams, then clears levels progress and levels
     * status, saving each store right after its reset; a failure saving progress is ignored.
     * Finally the two try prompts and the how-to-play flag are set back to false so they can show
     * again.
     */
    public void resetProgress() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).reset(AppHolder.defaultGameParams);
        GameApplication state = (GameApplication) this.gameState;
        state.saveGameParams();

        ((LevelsProgressSTO) AppHolder.levelsProgress.getSto()).reset();
        try {
            state.statusStorage.save(AppHolder.levelsProgress);
        } catch (Exception e) {
        }

        ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).reset(true, true);
        state.saveLevelsStatus();

        PrefsStore askedPrefs = state.prefProvider;
        askedPrefs.putBoolean("k_p_u_truth_" + "hide_found_asked_to_try", false);
        askedPrefs.commit();
        PrefsStore agreedPrefs = state.prefProvider;
        agreedPrefs.putBoolean("k_p_u_truth_" + "hide_found_agreed_to_try", false);
        agreedPrefs.commit();
        PrefsStore howToPlayPrefs = state.prefProvider;
        howToPlayPrefs.putBoolean("how_to_play_shown", false);
        howToPlayPrefs.commit();
    }

    /**
     * Clears five purchase flags and saves; the ads-off suspension flag and the Nbo purchase
     * number keep their values.
     */
    public void clearPurchases() {
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setAllFeaturesPurchased(false);
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedHintPurchased(false);
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setUnlimitedSkipPurchased(false);
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setInterstitialOffPurchased(false);
        ((GameParamsSTO) AppHolder.gameParams.getSto()).setNboUserPurchased(false);

        ((GameApplication) this.gameState).saveGameParams();
    }

    /**
     * Removes the excluded levels from the list itself, so the caller's list stays filtered
     * afterwards, then draws from what remains.
     */
    public LevelEntry pickRandomLevel(LevelEntryList availableLevels, Set<Integer> levelIdsToNotTake, boolean increaseWeights) {
        removeExcludedFrom(availableLevels, levelIdsToNotTake);
        return pickWeightedLevel(availableLevels, increaseWeights);
    }

    /**
     * Weighting applies when it is asked for and the beautiful-pictures-first preference is on
     * (its default). Entries are then grouped by metadata quality, a group is drawn by weight, and
     * an entry is drawn uniformly inside it. Entries without metadata are left out of the weighted
     * draw. Any exception, including a zero total weight rejected by nextInt, falls back to a
     * uniform draw over all entries.
     */
    public LevelEntry pickWeightedLevel(LevelEntryList availableLevels, boolean useIncreaseCoeffs) {
        if (availableLevels == null || availableLevels.entries.isEmpty())
            return emptyLevel;

        final List<LevelEntry> entries = availableLevels.entries;
        if (useIncreaseCoeffs && ((PrefsStore) ((GameApplication) this.gameState).getPrefSettings()).preferences
                .getBoolean("key_pref_setting_beautiful_pictures_at_first", true)) {
            try {
                final TreeMap<Integer, List<LevelEntry>> levelsGroupedByQuality
                        = new TreeMap<>();

                for (final LevelEntry entry : entries) {
                    final int levelId = entry.levelId;
                    final LevelsMeta.LevelMeta meta = ((GameApplication) this.gameState).getLevelsMeta().getLevelMeta(levelId);
                    if (meta != null) {
                        final int quality = meta.getQuality();
                        List<LevelEntry> levelsWithCurrentQuality = levelsGroupedByQuality.get(quality);
                        if (levelsWithCurrentQuality == null) {
                            levelsWithCurrentQuality = new ArrayList<>();
                            levelsGroupedByQuality.put(quality, levelsWithCurrentQuality);
                        }

                        levelsWithCurrentQuality.add(entry);
                    }
                }

                final List<Integer> qualityWeights = getGameData().getQualityWeights();
                int totalWeightMax = 0;
                {
                    int qualityTypeIndex = 0;
                    for (final Map.Entry<Integer, List<LevelEntry>> levelsAtQuality : levelsGroupedByQuality.entrySet()) {
                        // Only as many groups as there are weights take part. Groups follow the
                        // TreeMap order, lowest quality value first.
                        if (qualityTypeIndex >= qualityWeights.size())
                            break;

                        final int weight = qualityWeights.get(qualityTypeIndex);
                        totalWeightMax += weight;

                        qualityTypeIndex++;
                    }

                    // The draw lies below the summed weight, so the walk below returns before it
                    // passes the last counted group. E.g. weights [1, 3] over two groups: a draw
                    // of 0 picks the first group, and 1 to 3 pick the second.
                    int pickedWeight = random.nextInt(totalWeightMax);
                    int runningThresholdWeight = 0;
                    qualityTypeIndex = 0;
                    for (final Map.Entry<Integer, List<LevelEntry>> levelsAtQuality : levelsGroupedByQuality.entrySet()) {
                        runningThresholdWeight += qualityWeights.get(qualityTypeIndex);
                        if (pickedWeight < runningThresholdWeight) {
                            final List<LevelEntry> pickUpFrom = levelsAtQuality.getValue();
                            return pickUpFrom.get(random.nextInt(pickUpFrom.size()));
                        }

                        qualityTypeIndex++;
                    }
                }
            } catch (Exception e) { }
        }

        // Uniform fallback; entries is non-empty here because of the check at the top.
        return entries.get(random.nextInt(entries.size()));
    }

    /**
     * Prepares the list, removes the ignored ids and always uses quality weighting. A levelId of 0
     * or less means nothing was found, and the shared empty result is returned.
     */
    public LevelPick createLevelPick(LevelEntryList availableLevels, Set<Integer> ignoredLevels) {
        availableLevels.prepare();

        LevelEntry newLevel = pickRandomLevel(availableLevels, ignoredLevels, true);
        if (newLevel.levelId > 0) {
            // level found
            return new LevelPick(newLevel, availableLevels);
        }
        // level NOT found
        return emptyResult;
    }

    /**
     * Same as createLevelPick, but the caller chooses whether quality weighting applies.
     */
    public LevelPick pickLevel(LevelEntryList availableLevels, Set<Integer> ignoredLevels, boolean increaseWeights) {
        availableLevels.prepare();

        LevelEntry newLevel = pickRandomLevel(availableLevels, ignoredLevels, increaseWeights);
        if (newLevel.levelId > 0) {
            return new LevelPick(newLevel, availableLevels);
        }
        return emptyResult;
    }

    /** The accesses to locked levels that the player holds. */
    public static int countPlayableLevels() {
        return getLockedAccessesCount();
    }

    /**
     * Reads connectivity from the game state's time tracker.
     */
    public boolean isOnline() {
        return ((GameApplication) this.gameState).timeTracker.isConnected();
    }

    public boolean isLevelEmbedded(int levelId) {
        return ((GameApplication) this.gameState).hasLevel(levelId);
    }

    /** Ads are off when all features or the ads-off purchase were bought, unless it is suspended. */
    public static boolean isAdFree() {
        GameParamsSTO gameParams = (GameParamsSTO) AppHolder.gameParams.getSto();
        return (isAllFeaturesBought() || gameParams.isInterstitialOffPurchased()) && !gameParams.isInterstitialOffPurchaseSuspended();
    }

    public boolean isAdsEnabled() {
        return !isAdFree();
    }

    // The names below are the ones the callers use for the members above.

    public static final LevelPick EMPTY_PICK = emptyResult;

    public static void filterLevels(LevelEntryList availableLevels, Set<Integer> levelIdsToNotTake) {
        removeExcludedFrom(availableLevels, levelIdsToNotTake);
    }

    public static void filterLevelIds(Set<Integer> levelIdsToNotTake, List<Integer> levelIds) {
        removeExcludedIds(levelIdsToNotTake, levelIds);
    }

    public static int countLevels(HashSet<Integer> ignoredLevels, LockFilter lockedFilter) {
        return countInitialPlayLevels(ignoredLevels, lockedFilter);
    }

    public static int getPlayedLevelCount(boolean excludeDeprecated) {
        return getPlayedCount(excludeDeprecated);
    }

    /**
     * Returns the played count, as getPlayedLevelCount does.
     */
    public static int getCompletedLevelCount(boolean excludeDeprecated) {
        return getPlayedCount(excludeDeprecated);
    }

    /**
     * Whether the level was played through once: the level sequence moves on past a level that was
     * skipped, and the funnel counts a level's first play (played count + 1).
     */
    public static boolean isLevelCompleted(int levelId) {
        return isLevelPlayed(levelId);
    }

    /** Locked levels are free to play for NBO users. */
    public static boolean isFreeLockedPlayEnabled() {
        return isNboPurchased();
    }

    public static boolean isNboUser() {
        return isNboPurchased();
    }

    public LevelPick pickInitialLevel(LevelEntryList availableLevels, Set<Integer> ignoredLevels) {
        return createLevelPick(availableLevels, ignoredLevels);
    }

    public LevelPick pickExistingLevel(HashSet<Integer> ignoredLevels, LockFilter lockedFilter) {
        return nextDownloadedLevel(ignoredLevels, lockedFilter);
    }

    /**
     * Passes no exclusions, so only the list's own contents and the weighting choice decide the
     * pick.
     */
    public LevelPick pickFromList(LevelEntryList availableLevels, boolean increaseWeights) {
        return pickLevel(availableLevels, null, increaseWeights);
    }

    /**
     * This and the next two methods all return the 2 or 1 from getPictureQuality.
     */
    public int getDisplayImagesSet() {
        return getPictureQuality();
    }

    public int getGameMode() {
        return getPictureQuality();
    }

    public int getResolution() {
        return getPictureQuality();
    }

    /**
     * This and getTimeLimit return the choice number from getTimedMode, not its mapped string.
     */
    public int getTimerSetting() {
        return getTimedMode();
    }

    public int getTimeLimit() {
        return getTimedMode();
    }

    public int getFoundDiffMode() {
        return getAppearingMode();
    }

    public void setFoundDiffMode(int mode) {
        setAppearingMode(mode);
    }

    /**
     * Writes the same preference key as setAutoRefreshEnabled.
     */
    public void setNeedSendSettingsStat(boolean isEnabled) {
        setAutoRefreshEnabled(isEnabled);
    }

    /**
     * These four getters return the same game data object, null until it is loaded.
     */
    public GameData getRemoteConfig() {
        return getGameData();
    }

    public GameData getConfig() {
        return getGameData();
    }

    public GameData getGameConfig() {
        return getGameData();
    }

    public GameData getAdsSettings() {
        return getGameData();
    }

    public boolean isReplayOfCompletedAllowed() {
        return isWontPlayReplayable();
    }

    /**
     * Uses the same ordinal mapping as isAdAllowed.
     */
    public boolean isFeatureEnabled(int adType) {
        return isAdAllowed(adType);
    }

    public int getLevelCount(boolean excludeDeprecated) {
        return getAvailableLevelsCount(excludeDeprecated);
    }

    public int getAvailableLevelCount(boolean excludeDeprecated) {
        return getAvailableLevelsCount(excludeDeprecated);
    }

    public int getAvailableLevels(boolean excludeDeprecated) {
        return getAvailableLevelsCount(excludeDeprecated);
    }

    public int getHintsLimit() {
        return getMaxHintsLimit();
    }

    public int getBaseHintsLimit() {
        return getBaseHintsCount();
    }

    public boolean isAllFeaturesPurchased() {
        return isAllFeaturesBought();
    }

    /** The level-finished dialog drops its offline note while the device is online. */
    public boolean getIdSetCopy() {
        return isOnline();
    }

    public boolean isRatePointPassed(int promptNumber) {
        return shouldShowLikeItPrompt(promptNumber);
    }

    public boolean shouldShowRateDialog(boolean considerGoodEnoughMomentInGameplay) {
        return shouldShowLikeItRateIt(considerGoodEnoughMomentInGameplay);
    }

    /**
     * The offer check and the promo dialog check both go through the tell prompt rules.
     */
    public boolean shouldShowOffer(boolean considerGoodEnoughMomentInGameplay) {
        return shouldShowTell(considerGoodEnoughMomentInGameplay);
    }

    public boolean shouldShowPromoDialog(boolean considerGoodEnoughMomentInGameplay) {
        return shouldShowTell(considerGoodEnoughMomentInGameplay);
    }

    /**
     * Shows nothing itself; it hands the prompt to requestAd of the base class.
     */
    public void showRateDialog(MainActivityTasks mainActivity, boolean isExit, PromptSpec prompt) {
        requestAd(mainActivity, isExit, prompt);
    }

    /**
     * This and showPromoDialog forward to requestAdForPart with the same arguments.
     */
    public void showOffer(MainActivityTasks mainActivity, boolean isExit, PromptSpec prompt, AdTemplate listener) {
        requestAdForPart(mainActivity, isExit, prompt, listener);
    }

    public void showPromoDialog(MainActivityTasks mainActivity, boolean isExit, PromptSpec prompt, AdTemplate listener) {
        requestAdForPart(mainActivity, isExit, prompt, listener);
    }

    public int getPromoWeight(PromoMessage message, Language language) {
        return getMessageWeight(message, language);
    }

    public boolean removeLevel(int levelId) {
        return deleteLevel(levelId);
    }

    /**
     * Checks the daily RV reset each time the access dialog appears.
     */
    public void onAccessDialogShown() {
        resetRvAccessesIfNewDay();
    }

    /**
     * Returns the skuDetails map itself, so changes to it are seen by every holder.
     */
    public ConcurrentHashMap getPrices() {
        return skuDetails;
    }

    public GameStateBase getTracker() {
        return this.gameState;
    }

    /**
     * Returns the inherited crossView.
     */
    public AdManager getAdsModule() {
        return this.crossView;
    }

    // A dialog opened (1) or closed (2).

    public void onDialogShown(int state) {
        updatePending(state);
    }

    public void onDialogClosed(int state) {
        updatePending(state);
    }

    public void notifyDialogState(int state) {
        updatePending(state);
    }

    public void lockTouch(int state) {
        updatePending(state);
    }

    public void onStateChanged(int state) {
        updatePending(state);
    }
}
