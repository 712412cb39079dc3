package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.DownloadTask;

import levels.LevelStats;
import network.FailReason;
import tasks.TaskCallback;
import tasks.TaskResult;

/**
 * Completion of a level download started by the play screen, told on the main thread. A
 * downloaded level is loaded in the format it now has on the device; a failed download is tried
 * again while attempts remain, else the failure is shown (error type 1, with the fail reason of
 * the result code). A level that is still not on the device after a successful download is error
 * type 2. Nothing is done once the task no longer belongs to this screen.
 */
public final class DownloadDoneCallback implements TaskCallback {
    public final GameFragment fragment;
    public final boolean afterSkip;

    public DownloadDoneCallback(GameFragment fragment, boolean afterSkip) {
        this.fragment = fragment;
        this.afterSkip = afterSkip;
    }

    @Override
    public final boolean onComplete(TaskResult result) {
        DownloadTask task = result.task;
        GameFragment screen = this.fragment;
        if (task.gameFragment != screen || !screen.isAdded()) {
            return false;
        }
        if (result.success) {
            LevelStats formats = ((GameApplication) screen.getData().gameState).getCachedLevelStatus(task.taskId);
            if (formats != null && formats.isAvailable()) {
                screen.loadLevel(task.taskId, formats.pickFormat(task.version), false, afterSkip);
            } else {
                LevelPlayState notPlayable = new LevelPlayState(2, 0, task.taskId, null);
                notPlayable.online = true;
                screen.showLevelLoadError(notPlayable);
            }
            // The downloaded level stays on the device (a replayed one is deleted after its load).
            return true;
        }
        if (screen.tryIncrementDownloadAttempt()) {
            screen.downloadLevel(task.taskType, task.taskId, task.version, false);
            return false;
        }
        screen.downloadAttempts = 0;
        LevelPlayState failed = new LevelPlayState(1, 0, task.taskId, null);
        failed.reason = FailReason.fromResultCode(result.code);
        failed.online = screen.getData().isOnline();
        screen.showLevelLoadError(failed);
        return false;
    }
}
