/*
 * Finishes a download task run by DownloadQueue. On success it marks the level as downloaded,
 * saves the levels status and invalidates the LevelFileCache entry for that id. On a retryable
 * failure it moves the queue's shared ServerSelector to the next server and resubmits the same
 * task with a rebuilt URL. Otherwise it frees the task's slot in the queue under the queue lock,
 * hands the result to the task's completionCallback, and may delete the level when the download
 * failed.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;

import results.ResultCodes;
import levels.LevelFileCache;
import servers.ServerSelector;
import store.AppHolder;
import tasks.TaskCallback;
import tasks.TaskResult;

public final class DownloadCallback implements TaskCallback {
    public final DownloadQueue queue;
    /**
     * Set true only by DownloadQueue.enqueueWithCallback. It picks which queue slot is cleared
     * below and which enqueue method a retry uses, so a resubmitted task keeps the same mode.
     */
    public boolean isRetry;

    public DownloadCallback(DownloadQueue queue) {
        this.queue = queue;
        this.isRetry = false;
    }

    @Override
    public final boolean onComplete(TaskResult result) {
        DownloadTask task = result.task;
        int taskId = task.taskId;

        if (result.success) {
            AdTemplate template = queue.host;
            // Success needs both steps. If marking fails, saving the status is skipped, and
            // either failure turns the result into code 7, which deletes the level below.
            boolean marked = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsDownloaded(taskId, true);
            if (!marked || !((GameApplication) template.gameState).saveLevelsStatus()) {
                result.success = false;
                result.code = 7;
            } else {
                try {
                    // Runs only after the status is saved. Any exception from the cache is
                    // ignored, so the download still counts as a success.
                    LevelFileCache.get().invalidate(taskId);
                } catch (Exception e) {
                }
            }
        } else if (ResultCodes.isRetryable(result.code) && task.gameFragment != null) {
            // Server retries need a fragment: a task with a null gameFragment fails at once on any
            // code.
            ServerSelector ipWrapper = queue.getDeviceManager();
            ipWrapper.select();
            ServerInfo serverInfo = ipWrapper.current;
            if (serverInfo != null) {
                serverInfo.getIp();
            }
            // next() reports whether another server is available. When it is, the task is resent
            // and this call returns without freeing the slot or notifying the callback, so both
            // happen only once, on the final result.
            boolean newConfig = ipWrapper.next();
            if (newConfig) {
                String cacheKey = task.cacheKey;

                String newUrl = queue.buildDownloadUrl(task.taskId, task.version, cacheKey);
                task.url = newUrl;

                if (!isRetry) {
                    queue.enqueueDownload(task);
                    return true;
                }
                queue.enqueueWithCallback(task);
                return true;
            }
            // No server is left: reset the selector so later downloads start over, then handle
            // this as a final failure.
            ipWrapper.reset();
        }

        // Remove the finished task from the slot it occupies
        synchronized (queue) {
            if (isRetry) {
                if (task == queue.activeTask) {
                    queue.activeTask = null;
                }
            } else if (task == queue.pendingTask) {
                queue.pendingTask = null;
            } else {
                queue.taskList.remove(task);
            }
        }
        TaskCallback callback = task.completionCallback;
        if (callback != null) {
            // A callback that returns true also prevents deleteLevel below, even after a failure.
            boolean handled = callback.onComplete(result);
            if (handled) {
                return true;
            }
        }

        // deleteLevel runs on failure, unless keepOnFail is set.
        if (task.keepOnFail || result.success) {
            return true;
        }

        queue.host.deleteLevel(taskId);
        return true;
    }
}
