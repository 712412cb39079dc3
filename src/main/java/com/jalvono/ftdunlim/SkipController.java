/*
 * Answers the timer's questions about skips from three sources: stored game params for the start
 * time and purchase flags, game data for the period and the maximum, and the controller's skip
 * count. reset grants one skip while the count is below the maximum. As download callback it
 * records failed or unplayable levels in the fragment's set 2 and deletes their files unless the
 * level is on screen. It then prefetches the following levels or, without an active view, zeroes
 * initCounter.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.sto.DownloadState;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.template.DownloadTask;

import store.AppHolder;
import tasks.TaskCallback;
import tasks.TaskResult;
import ad.manager.StringHolder;

/**
 * Maps skip state onto the timer callbacks. The start time comes from stored params and the period
 * from game data. It is also the completion callback of the background level downloads.
 */
public final class SkipController implements TaskCallback, TimerControl {
    public final GameFragment owner;

    public SkipController(GameFragment owner) {
        this.owner = owner;
    }

    /**
     * Reads the count from the controller's static getSkipsCount.
     */
    public int getSkipsLeft() {
        GameController controller = (GameController) owner.getData();
        return GameController.getSkipsCount();
    }

    @Override
    public long getStartTime() {
        GameController controller = (GameController) owner.getData();
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getSkipRecoveryStartedOnTimeMsec();
    }

    /**
     * Converts the recovery period from seconds to milliseconds, so 600 s gives 600000 ms; the
     * long literal keeps the product in long arithmetic.
     */
    @Override
    public long getElapsed() {
        GameController controller = (GameController) owner.getData();
        return controller.getGameData().getSkipRecoveryPeriodSec() * 1000L;
    }

    /**
     * Grants a skip only while isPaused reports the count below the maximum, then redraws the menu
     * counter so the label matches.
     */
    @Override
    public void reset() {
        if (isPaused()) {
            GameController controller = (GameController) owner.getData();
            controller.addSkips(1, 1);
            owner.updateSkipCounterMenu(owner.menu);
        }
    }

    /**
     * Returns false only when the fragment is no longer added; every other path returns true,
     * whether the level was accepted or rejected.
     */
    @Override
    public boolean onComplete(TaskResult result) {
        GameFragment fragment = owner;
        if (!fragment.isAdded()) {
            return false;
        }
        DownloadTask task = result.task;
        int levelId = task.taskId;
        // A failed download is recorded in set 2, its files are deleted unless it is the level on
        // screen, and the next levels are prefetched.
        if (!result.success) {
            fragment.addToLevelSet(2, levelId);
            if (fragment.levelId != levelId) {
                fragment.getData().deleteLevel(levelId);
            }
            if (fragment.viewActive) {
                fragment.prefetchNextLevels(fragment.levelId, false);
                return true;
            }
            // Without an active view nothing is prefetched.
            fragment.initCounter = 0;
            return true;
        }
        // A finished download is checked the way its level will be played: after a skip, as a
        // replay or initially. Each combination passes its own reason tag. A level that fails its
        // check is handled like a failed download.
        if (task.force) {
            if (!fragment.replayMode) {
                StringHolder reason = new StringHolder("npasad-p");
                if (!((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                        .isLevelPlayableAfterSkip(levelId, true, DownloadState.ANY, Boolean.TRUE, reason)) {
                    fragment.addToLevelSet(2, levelId);
                    if (fragment.levelId != levelId) {
                        fragment.getData().deleteLevel(levelId);
                    }
                    if (fragment.viewActive) {
                        // This is the only path here that passes true to prefetchNextLevels.
                        fragment.prefetchNextLevels(fragment.levelId, true);
                        return true;
                    }
                    fragment.initCounter = 0;
                    return true;
                }
            } else {
                StringHolder reason = new StringHolder("nrasad-p");
                boolean freeReplay = fragment.getData().isWontPlayReplayable();
                if (!((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                        .isLevelIdReplayableAfterDownload(levelId, true, reason, freeReplay)) {
                    fragment.addToLevelSet(2, levelId);
                    if (fragment.levelId != levelId) {
                        fragment.getData().deleteLevel(levelId);
                    }
                    if (fragment.viewActive) {
                        fragment.prefetchNextLevels(fragment.levelId, false);
                        return true;
                    }
                    fragment.initCounter = 0;
                    return true;
                }
            }
        } else if (!fragment.replayMode) {
            StringHolder reason = new StringHolder("nipad-p");
            // Unlike the skip check, which accepts DownloadState.ANY, the initial check requires
            // the level to be marked downloaded or embedded.
            if (!((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                    .isLevelInitiallyPlayable(levelId, true, DownloadState.MARKED_AS_DOWNLOADED_OR_EMBEDDED,
                    Boolean.TRUE, reason)) {
                fragment.addToLevelSet(2, levelId);
                if (fragment.levelId != levelId) {
                    fragment.getData().deleteLevel(levelId);
                }
                if (fragment.viewActive) {
                    fragment.prefetchNextLevels(fragment.levelId, false);
                    return true;
                }
                fragment.initCounter = 0;
                return true;
            }
        } else {
            StringHolder reason = new StringHolder("nrad-p");
            boolean freeReplay = fragment.getData().isWontPlayReplayable();
            if (!((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                    .isLevelIdReplayableAfterDownload(levelId, true, reason, freeReplay)) {
                fragment.addToLevelSet(2, levelId);
                if (fragment.levelId != levelId) {
                    fragment.getData().deleteLevel(levelId);
                }
                if (fragment.viewActive) {
                    fragment.prefetchNextLevels(fragment.levelId, false);
                    return true;
                }
                // Unlike the other rejection paths, this one has no return of its own and falls
                // through to the final return true.
                fragment.initCounter = 0;
            }
        }
        // Reached when a downloaded level passes its check, so nothing is recorded or deleted.
        return true;
    }

    /**
     * Skips are unlimited when all features are bought or unlimited skips were purchased, and only
     * while that purchase is not suspended; suspension overrides the all-features case too.
     */
    @Override
    public boolean isRunning() {
        GameController controller = (GameController) owner.getData();
        boolean paid = GameController.isAllFeaturesBought();
        if (!paid) {
            paid = ((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchased();
        }
        return paid && !((GameParamsSTO) AppHolder.gameParams.getSto()).isUnlimitedSkipPurchaseSuspended();
    }

    /**
     * True while the skip count is below the configured maximum: 2 of 3 gives true, 3 of 3 gives
     * false.
     */
    @Override
    public boolean isPaused() {
        GameController controller = (GameController) owner.getData();
        int used = GameController.getSkipsCount();
        return !(used >= controller.getGameData().getMaxSkipsCount());
    }

    /**
     * Same value as getElapsed: the recovery period in milliseconds.
     */
    public long getPeriod() {
        return getElapsed();
    }

    /** Unlimited skips: no counter to show. */
    public boolean isFull() {
        return isRunning();
    }

    /** Skips are recovering over time. */
    public boolean isCounting() {
        return isPaused();
    }
}
