package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IDefaultValuesProviderSTO;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameConstants;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.template.BitArray;

import java.util.List;

import ad.manager.StringHolder;
import levels.LevelEntry;
import levels.LevelEntryList;
import levels.LevelStats;

/**
 * The status of every level, one bit per level and mark: played, fully completed, skipped
 * (postponed), won't play, unlocked and downloaded. Bit index = levelId - 1, so level ids start at
 * 1; all marks are extended together up to the highest known level id. The level checker (the
 * GameApplication) answers what the marks do not hold: embedded levels, deprecation, the files on
 * the device and the locks of the catalogue.
 */
public class LevelsStatusSTO extends DefaultSTO<LevelsStatusSTO, IDefaultValuesProviderSTO> implements IMarkerGsonSerializable {

    BitArray played, completed, skipped, wontPlay, unlocked, downloaded;

    private transient GameApplication levelChecker;

    public LevelsStatusSTO() {
    }

    public LevelsStatusSTO(String STOName, GameApplication levelChecker) {
        super(STOName, null);
        this.levelChecker = levelChecker;
    }

    public static GameApplication levelCheckerOf(LevelsStatusSTO levelsStatus) {
        return levelsStatus.levelChecker;
    }

    @Override
    public void initDefault(IDefaultValuesProviderSTO defaultsProvider) {
        played = new BitArray();
        completed = new BitArray();
        skipped = new BitArray();
        wontPlay = new BitArray();
        unlocked = new BitArray();
        downloaded = new BitArray();
    }

    /**
     * Keeps the level checker of the object this one replaces; a mark missing from the stored JSON
     * starts empty at the size of the others.
     */
    @Override
    public void initSpecific(LevelsStatusSTO sto) {
        levelChecker = sto.levelChecker;
        if (played == null) played = new BitArray();
        int maxIdx = played.getMaxIdx();
        if (completed == null) completed = newMarks(maxIdx);
        if (skipped == null) skipped = newMarks(maxIdx);
        if (wontPlay == null) wontPlay = newMarks(maxIdx);
        if (unlocked == null) unlocked = newMarks(maxIdx);
        if (downloaded == null) downloaded = newMarks(maxIdx);
    }

    private static BitArray newMarks(int maxIdx) {
        BitArray marks = new BitArray();
        marks.extendTillIdx(maxIdx);
        return marks;
    }

    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    // ------------------------------------------------------------------ size

    public int getMaxLevelId() {
        return played.getMaxIdx() + 1;
    }

    /**
     * Grows every mark so that levelId is covered. True when the table grew.
     */
    public boolean extendTillLevelId(int levelId) {
        int idx = levelId - 1;
        boolean extended = played.extendTillIdx(idx);
        completed.extendTillIdx(idx);
        skipped.extendTillIdx(idx);
        wontPlay.extendTillIdx(idx);
        unlocked.extendTillIdx(idx);
        downloaded.extendTillIdx(idx);
        return extended;
    }

    /**
     * The highest level id that is not deprecated, or ifNone when every level is.
     */
    public int getMaxLevelIdExcludeDeprecated(int ifNone) {
        for (int levelId = getMaxLevelId(); levelId > 0; levelId--) {
            if (!levelChecker.isDeprecatedLevel(levelId)) {
                return levelId;
            }
        }
        return ifNone;
    }

    /**
     * Clears the play marks. With keepDownloaded the downloaded marks stay (the files are still on
     * the device), with keepUnlocked the unlocked marks stay (the accesses were spent).
     */
    public void reset(boolean keepDownloaded, boolean keepUnlocked) {
        played.clearData();
        completed.clearData();
        skipped.clearData();
        wontPlay.clearData();
        if (!keepUnlocked) unlocked.clearData();
        if (!keepDownloaded) downloaded.clearData();
    }

    // ------------------------------------------------------------------ marks

    private static boolean isSet(BitArray marks, int levelId) {
        Boolean value = marks.getIdxValue(levelId - 1);
        return value != null && value;
    }

    /**
     * True only when the mark changed; an id outside the table changes nothing.
     */
    private static boolean change(BitArray marks, int levelId, boolean value) {
        Boolean current = marks.getIdxValue(levelId - 1);
        if (current == null || current == value) {
            return false;
        }
        return marks.setIdxValue(levelId - 1, value, false);
    }

    public boolean isLevelMarkedAsPlayed(int levelId) {
        return isSet(played, levelId);
    }

    public boolean isLevelMarkedAsUnlocked(int levelId) {
        return isSet(unlocked, levelId);
    }

    public boolean markAsPlayed(int levelId) {
        return change(played, levelId, true);
    }

    public boolean unmarkAsPlayed(int levelId) {
        return change(played, levelId, false);
    }

    public boolean markAsFullyCompleted(int levelId) {
        boolean changed = change(completed, levelId, true);
        change(skipped, levelId, false);
        return changed;
    }

    public boolean markAsSkipped(int levelId) {
        return change(skipped, levelId, true);
    }

    public boolean unmarkAsSkipped(int levelId) {
        return change(skipped, levelId, false);
    }

    public boolean markAsWontPlay(int levelId) {
        boolean changed = change(wontPlay, levelId, true);
        change(skipped, levelId, false);
        return changed;
    }

    public boolean markAsUnlocked(int levelId) {
        return change(unlocked, levelId, true);
    }

    /**
     * True when the level is stored as downloaded; with autoExtend an id past the table grows it.
     */
    public boolean markAsDownloaded(int levelId, boolean autoExtend) {
        if (levelId <= 0) {
            return false;
        }
        if (autoExtend) {
            extendTillLevelId(levelId);
        }
        return downloaded.setIdxValue(levelId - 1, true, false);
    }

    /**
     * The level's files are gone: true when it is stored as not downloaded.
     */
    public boolean markAsDeleted(int levelId) {
        return levelId > 0 && downloaded.setIdxValue(levelId - 1, false, false);
    }

    // ------------------------------------------------------------------ counts

    public int getPlayedCount(boolean excludeDeprecated) {
        return count(played, excludeDeprecated);
    }

    public int getFinishedCount(boolean excludeDeprecated) {
        return count(completed, excludeDeprecated);
    }

    public int getWontPlayCount(boolean excludeDeprecated) {
        return count(wontPlay, excludeDeprecated);
    }

    public int getSkippedCount(boolean excludeDeprecated) {
        int count = 0;
        for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
            if (isAfterSkip(levelId) && !(excludeDeprecated && levelChecker.isDeprecatedLevel(levelId))) {
                count++;
            }
        }
        return count;
    }

    public int getDeprecatedCount() {
        int count = 0;
        for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
            if (levelChecker.isDeprecatedLevel(levelId)) {
                count++;
            }
        }
        return count;
    }

    private int count(BitArray marks, boolean excludeDeprecated) {
        if (!excludeDeprecated) {
            return marks.getCountOfTrue();
        }
        int count = 0;
        for (int levelId : marks.getIdxsOfTrue(1)) {
            if (!levelChecker.isDeprecatedLevel(levelId)) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ fail states

    /**
     * A level that was played but neither completed, skipped nor refused, and is not the level to
     * resume (rescueLevelId), can never be offered again: it is marked as skipped. Returns how
     * many levels are (with countOnly: would be) patched.
     */
    public int tryToPatchLevelsInFailState(Integer rescueLevelId, boolean countOnly) {
        int patched = 0;
        for (int levelId : played.getIdxsOfTrue(1)) {
            if (rescueLevelId != null && rescueLevelId == levelId) {
                continue;
            }
            if (!isSet(completed, levelId) && !isSet(skipped, levelId) && !isSet(wontPlay, levelId)) {
                if (!countOnly) {
                    skipped.setIdxValue(levelId - 1, true, false);
                }
                patched++;
            }
        }
        return patched;
    }

    /**
     * A level marked as downloaded whose files are no longer on the device is marked as not
     * downloaded, so that it is downloaded again. Returns how many levels are (with countOnly:
     * would be) patched.
     */
    public int tryToPatchLevelsInFailState2(boolean countOnly) {
        int patched = 0;
        for (int levelId : downloaded.getIdxsOfTrue(1)) {
            if (!levelChecker.hasLevel(levelId) && !levelChecker.getCachedLevelStatus(levelId).isAvailable()) {
                if (!countOnly) {
                    downloaded.setIdxValue(levelId - 1, false, false);
                }
                patched++;
            }
        }
        return patched;
    }

    // ------------------------------------------------------------------ level kinds

    private static final int INITIAL = 0, AFTER_SKIP = 1, REPLAY = 2, RESUME = 3;

    /** Never played: a new level. */
    private boolean isInitial(int levelId) {
        return !isSet(played, levelId) && !isSet(completed, levelId) && !isSet(skipped, levelId) && !isSet(wontPlay, levelId);
    }

    /** Postponed and not finished since. */
    private boolean isAfterSkip(int levelId) {
        return isSet(skipped, levelId) && !isSet(completed, levelId) && !isSet(wontPlay, levelId);
    }

    /** Completed, or refused when refused levels may be replayed. */
    private boolean isReplay(int levelId, boolean wontPlayReplayable) {
        return isSet(completed, levelId) || (wontPlayReplayable && isSet(wontPlay, levelId));
    }

    /** Started and still open: the level to resume. */
    private boolean isResume(int levelId) {
        return isSet(played, levelId) && !isSet(completed, levelId) && !isSet(skipped, levelId) && !isSet(wontPlay, levelId);
    }

    private boolean isKind(int kind, int levelId, boolean wontPlayReplayable) {
        switch (kind) {
            case INITIAL: return isInitial(levelId);
            case AFTER_SKIP: return isAfterSkip(levelId);
            case REPLAY: return isReplay(levelId, wontPlayReplayable);
            default: return isResume(levelId);
        }
    }

    /**
     * The files of the level on the device: embedded levels have the default formats, the others
     * what the level file cache reports.
     */
    private LevelStats getFormats(int levelId) {
        return levelChecker.hasLevel(levelId) ? GameConstants.defaultRange : levelChecker.getCachedLevelStatus(levelId);
    }

    private boolean isLocked(int levelId) {
        return levelChecker.getLevelsMeta().isLocked(levelId) && !isSet(unlocked, levelId);
    }

    /**
     * Null when the level passes every filter, else the code of the first filter that refused it.
     * onDevice null takes the level whether or not its files are on the device.
     */
    private String refuse(int kind, int levelId, boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                          boolean wontPlayReplayable, LockFilter lockFilter) {
        if (levelId <= 0 || levelId > getMaxLevelId()) return "range";
        boolean embedded = levelChecker.hasLevel(levelId);
        if (!embedded && !levelChecker.getLevelsMeta().isExists(levelId)) return "unknown";
        if (!isKind(kind, levelId, wontPlayReplayable)) return "status";
        if (excludeDeprecated && levelChecker.isDeprecatedLevel(levelId)) return "deprecated";
        if (downloadState != null) {
            boolean markedDownloaded = isSet(downloaded, levelId);
            switch (downloadState) {
                case ANY_BUT_NOT_EMBEDDED:
                    if (embedded) return "embedded";
                    break;
                case MARKED_AS_DOWNLOADED_OR_EMBEDDED:
                    if (!embedded && !markedDownloaded) return "not_downloaded";
                    break;
                case MARKED_AS_DOWNLOADED_NOT_EMBEDDED:
                    if (embedded) return "embedded";
                    if (!markedDownloaded) return "not_downloaded";
                    break;
                default:
                    break;
            }
        }
        if (onDevice != null && getFormats(levelId).isAvailable() != onDevice) return onDevice ? "not_on_device" : "on_device";
        if (lockFilter == LockFilter.ONLY_FREE && isLocked(levelId)) return "locked";
        if (lockFilter == LockFilter.ONLY_LOCKED && !isLocked(levelId)) return "free";
        return null;
    }

    private boolean check(int kind, int levelId, boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                          boolean wontPlayReplayable, LockFilter lockFilter, StringHolder reason) {
        String refused = refuse(kind, levelId, excludeDeprecated, downloadState, onDevice, wontPlayReplayable, lockFilter);
        if (refused != null && reason != null) {
            reason.text = reason.text + "_" + refused;
        }
        return refused == null;
    }

    private LevelIdCollector collect(CollectionMode mode, int kind, boolean excludeDeprecated, DownloadState downloadState,
                                     Boolean onDevice, boolean wontPlayReplayable, LockFilter lockFilter) {
        LevelIdCollector collector = new LevelIdCollector(this, mode);
        for (int levelId = 1; levelId <= getMaxLevelId(); levelId++) {
            if (refuse(kind, levelId, excludeDeprecated, downloadState, onDevice, wontPlayReplayable, lockFilter) == null) {
                collector.addLevelId(levelId);
            }
        }
        if (collector.levelExistence != null) {
            for (LevelEntry entry : collector.levelExistence.entries) {
                entry.skipped = isSet(skipped, entry.levelId);
            }
        }
        return collector;
    }

    // ------------------------------------------------------------------ queries

    public boolean isLevelExists(int levelId, boolean excludeDeprecated, StringHolder reason) {
        String refused = null;
        if (levelId <= 0 || levelId > getMaxLevelId()) {
            refused = "range";
        } else if (!levelChecker.hasLevel(levelId) && !levelChecker.getLevelsMeta().isExists(levelId)) {
            refused = "unknown";
        } else if (excludeDeprecated && levelChecker.isDeprecatedLevel(levelId)) {
            refused = "deprecated";
        }
        if (refused != null && reason != null) {
            reason.text = reason.text + "_" + refused;
        }
        return refused == null;
    }

    /** A locked level resumes only once unlocked, or while locked levels are free to play. */
    public boolean isLevelResumePlayable(int levelId, boolean excludeDeprecated) {
        LockFilter lockFilter = GameController.isFreeLockedPlayEnabled() ? LockFilter.ANY : LockFilter.ONLY_FREE;
        return check(RESUME, levelId, excludeDeprecated, DownloadState.ANY, null, false, lockFilter, null);
    }

    public boolean isLevelInitiallyPlayable(int levelId, boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                            StringHolder reason) {
        return check(INITIAL, levelId, excludeDeprecated, downloadState, onDevice, false, LockFilter.ANY, reason);
    }

    public boolean isLevelPlayableAfterSkip(int levelId, boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                            StringHolder reason) {
        return check(AFTER_SKIP, levelId, excludeDeprecated, downloadState, onDevice, false, LockFilter.ANY, reason);
    }

    /**
     * Replayable whether or not its files are on the device (they are downloaded again).
     */
    public boolean isLevelIdReplayableAfterDownload(int levelId, boolean excludeDeprecated, StringHolder reason,
                                                    boolean wontPlayReplayable) {
        return check(REPLAY, levelId, excludeDeprecated, DownloadState.ANY, null, wontPlayReplayable, LockFilter.ANY, reason);
    }

    public LevelEntryList getLevelIdsForInitialPlay(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                                    LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_WITH_EXISTANCE, INITIAL, excludeDeprecated, downloadState, onDevice, false, lockFilter)
                .levelExistence;
    }

    public List<Integer> getLevelIdsForInitialPlayAsIntArray(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                                             LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_LIST, INITIAL, excludeDeprecated, downloadState, onDevice, false, lockFilter).levelIds;
    }

    public LevelEntryList getLevelIdsForPlayAfterSkip(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                                      LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_WITH_EXISTANCE, AFTER_SKIP, excludeDeprecated, downloadState, onDevice, false, lockFilter)
                .levelExistence;
    }

    public LevelEntryList getLevelIdsForPlayAfterSkipNotEmbedded(boolean excludeDeprecated, Boolean onDevice, LockFilter lockFilter) {
        return getLevelIdsForPlayAfterSkip(excludeDeprecated, DownloadState.ANY_BUT_NOT_EMBEDDED, onDevice, lockFilter);
    }

    public List<Integer> getLevelIdsForPlayAfterSkipAsIntArray(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                                               LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_LIST, AFTER_SKIP, excludeDeprecated, downloadState, onDevice, false, lockFilter).levelIds;
    }

    public LevelEntryList getLevelIdsForReplay(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                               boolean wontPlayReplayable, LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_WITH_EXISTANCE, REPLAY, excludeDeprecated, downloadState, onDevice, wontPlayReplayable,
                lockFilter).levelExistence;
    }

    public List<Integer> getLevelIdsForReplayAsIntArray(boolean excludeDeprecated, DownloadState downloadState, Boolean onDevice,
                                                        boolean wontPlayReplayable, LockFilter lockFilter) {
        return collect(CollectionMode.ONLY_IDS_LIST, REPLAY, excludeDeprecated, downloadState, onDevice, wontPlayReplayable, lockFilter)
                .levelIds;
    }
}
