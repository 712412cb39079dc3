package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.DownloadTask;

import levels.LevelStats;
import tasks.TaskCallback;
import tasks.TaskResult;

/**
 * Completion of a level download started by the play screen. A downloaded level is loaded in the
 * format it now has on the device; a failed download is tried again while attempts remain, else
 * the failure is shown (error type 1, the result code as the fail reason). A level that is still
 * not on the device after a successful download is error type 2. Runs the screen work on the UI
 * thread, and only while the task still belongs to this screen.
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
        final DownloadTask task = result.task;
        final GameFragment screen = this.fragment;
        if (task.gameFragment != screen) {
            return false;
        }
        final boolean success = result.success;
        final int code = result.code;
        screen.uiHandler.post(() -> {
            if (!screen.isAdded()) {
                return;
            }
            if (success) {
                LevelStats formats = ((GameApplication) ((GameController) screen.getData()).gameState).getCachedLevelStatus(task.taskId);
                if (formats != null && formats.isAvailable()) {
                    screen.loadLevel(task.taskId, formats.pickFormat(task.version), false, afterSkip);
                    return;
                }
                LevelPlayState notPlayable = new LevelPlayState(2, 0, task.taskId, null);
                notPlayable.online = true;
                screen.showLevelLoadError(notPlayable);
                return;
            }
            if (screen.tryIncrementDownloadAttempt()) {
                screen.downloadLevel(task.taskType, task.taskId, task.version, false);
                return;
            }
            screen.downloadAttempts = 0;
            LevelPlayState failed = new LevelPlayState(1, 0, task.taskId, null);
            failed.reason = code;
            failed.online = ((GameController) screen.getData()).gameState.timeTracker.isConnected();
            screen.showLevelLoadError(failed);
        });
        // A downloaded level stays on the device: it is loaded above (a replayed one is deleted
        // after its load).
        return success;
    }
}
