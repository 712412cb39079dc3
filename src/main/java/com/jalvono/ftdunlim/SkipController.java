package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.sto.DownloadState;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.LevelEntry;

import levelpicker.LevelTapResult;
import levelpicker.SkipCallback;
import stores.StoRegistry;
import ad.manager.StringHolder;

/**
 * Maps skip state onto the timer callbacks. The start time comes from stored params and the period
 * from game data.
 */
public final class SkipController implements SkipCallback, TimerControl {
    public final GameFragment owner;

    public SkipController(GameFragment owner) {
        this.owner = owner;
    }

    public int getUsedSkips() {
        GameController controller = (GameController) owner.getController();
        return GameController.getUsedSkipsCount();
    }

    @Override
    public long getStartTime() {
        GameController controller = (GameController) owner.getController();
        return ((GameParamsSTO) StoRegistry.GAME_PARAMS.getSto()).getSkipRecoveryStartedOnTimeMsec();
    }

    @Override
    public long getElapsed() {
        GameController controller = (GameController) owner.getController();
        // The period is stored in seconds and returned in milliseconds to match getStartTime. For
        // example, 3600 s gives 3,600,000 ms. The long literal keeps large periods from
        // overflowing int.
        return controller.getGameData().getSkipRecoveryPeriodSec() * 1000L;
    }

    @Override
    public void reset() {
        // Grants one skip back only while the used count is below the maximum.
        if (isPaused()) {
            GameController controller = (GameController) owner.getController();
            controller.addSkips(1, 1);
            owner.updateSecondTimerMenu(owner.menu);
        }
    }

    @Override
    public boolean onLevelTapped(LevelTapResult result) {
        GameFragment fragment = owner;
        if (!fragment.isAdded()) {
            return false;
        }
        LevelEntry entry = result.entry;
        int levelId = entry.levelId;
        // Unlocked levels are selected without further checks. setSelectedLevel runs before
        // openLevel reads currentLevelId.
        if (!result.locked) {
            fragment.trackLevelAction(2, levelId);
            if (fragment.currentLevelId != levelId) {
                ((GameController) fragment.getController()).setSelectedLevel(levelId);
            }
            if (fragment.isLevelListShown()) {
                fragment.openLevel(fragment.currentLevelId, false);
                return true;
            }
            // When the level list is not shown, only the pending state is reset and nothing is
            // opened.
            fragment.pendingLevelState = 0;
            return true;
        }
        // For locked levels, the check depends on whether the level was skipped and on replay
        // mode. Each combination passes its own reason tag. The level is selected only when that
        // check returns false.
        if (entry.skipped) {
            if (!fragment.replayMode) {
                StringHolder reason = new StringHolder("npasad-p");
                if (!((LevelsStatusSTO) StoRegistry.LEVELS_STATUS.getSto())
                        .isLevelPlayableAfterSkip(levelId, true, DownloadState.ANY, Boolean.TRUE, reason)) {
                    fragment.trackLevelAction(2, levelId);
                    if (fragment.currentLevelId != levelId) {
                        ((GameController) fragment.getController()).setSelectedLevel(levelId);
                    }
                    if (fragment.isLevelListShown()) {
                        // This is the only path here that passes true to openLevel.
                        fragment.openLevel(fragment.currentLevelId, true);
                        return true;
                    }
                    fragment.pendingLevelState = 0;
                    return true;
                }
            } else {
                StringHolder reason = new StringHolder("nrasad-p");
                boolean freeReplay = ((GameController) fragment.getController()).isFreeReplayEnabled();
                if (!((LevelsStatusSTO) StoRegistry.LEVELS_STATUS.getSto())
                        .isLevelIdReplayableAfterDownload(levelId, true, reason, freeReplay)) {
                    fragment.trackLevelAction(2, levelId);
                    if (fragment.currentLevelId != levelId) {
                        ((GameController) fragment.getController()).setSelectedLevel(levelId);
                    }
                    if (fragment.isLevelListShown()) {
                        fragment.openLevel(fragment.currentLevelId, false);
                        return true;
                    }
                    fragment.pendingLevelState = 0;
                    return true;
                }
            }
        } else if (!fragment.replayMode) {
            StringHolder reason = new StringHolder("nipad-p");
            if (!((LevelsStatusSTO) StoRegistry.LEVELS_STATUS.getSto())
                    .isLevelInitiallyPlayable(levelId, true, DownloadState.MARKED_AS_DOWNLOADED_OR_EMBEDDED,
                    Boolean.TRUE, reason)) {
                fragment.trackLevelAction(2, levelId);
                if (fragment.currentLevelId != levelId) {
                    ((GameController) fragment.getController()).setSelectedLevel(levelId);
                }
                if (fragment.isLevelListShown()) {
                    fragment.openLevel(fragment.currentLevelId, false);
                    return true;
                }
                fragment.pendingLevelState = 0;
                return true;
            }
        } else {
            StringHolder reason = new StringHolder("nrad-p");
            boolean freeReplay = ((GameController) fragment.getController()).isFreeReplayEnabled();
            if (!((LevelsStatusSTO) StoRegistry.LEVELS_STATUS.getSto())
                    .isLevelIdReplayableAfterDownload(levelId, true, reason, freeReplay)) {
                fragment.trackLevelAction(2, levelId);
                if (fragment.currentLevelId != levelId) {
                    ((GameController) fragment.getController()).setSelectedLevel(levelId);
                }
                if (fragment.isLevelListShown()) {
                    fragment.openLevel(fragment.currentLevelId, false);
                    return true;
                }
                // This branch falls through to the final return, so the result is the same as in
                // the other branches.
                fragment.pendingLevelState = 0;
            }
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        GameController controller = (GameController) owner.getController();
        // Skips count as unlimited if all features or the unlimited skip were bought. A suspension
        // overrides either purchase.
        boolean paid = GameController.isAllFeaturesBought();
        if (!paid) {
            paid = ((GameParamsSTO) StoRegistry.GAME_PARAMS.getSto()).isUnlimitedSkipPurchased();
        }
        return paid && !((GameParamsSTO) StoRegistry.GAME_PARAMS.getSto()).isUnlimitedSkipPurchaseSuspended();
    }

    @Override
    public boolean isPaused() {
        GameController controller = (GameController) owner.getController();
        int used = GameController.getUsedSkipsCount();
        // True while used skips are below the maximum. With a maximum of 0 it is never true.
        return !(used >= controller.getGameData().getMaxSkipsCount());
    }
}
