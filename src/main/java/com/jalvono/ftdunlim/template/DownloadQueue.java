/*
 * Builds level download tasks and hands them to the Downloader, together with a ZipUnpacker and a
 * DownloadCallback that finishes each one. createTask only fills in a DownloadTask, its URL and
 * its target zip under the cache directory. The caller then submits the task with enqueueDownload
 * or enqueueWithCallback, which differ only in the callback's isRetry flag. The lazily created
 * ServerSelector is shared by URL building and by the callback's server rotation, so a switch made
 * during a retry also changes URLs built afterwards. activeTask, pendingTask and taskList are the
 * slots that a finished task is removed from, under this object's lock.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.ServerListProvider;

import download.Downloader;
import download.ZipUnpacker;
import levels.LevelFormat;
import results.ResultCodes;
import servers.ServerSelector;
import tasks.ResponseHandler;
import tasks.TaskCallback;
import urls.RequestFactory;
import ads.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public final class DownloadQueue {

    /**
     * Subdirectory under the storage directory that holds downloaded zips; createTask creates it
     * when it is missing.
     */
    public static final String CACHE_DIR_NAME = ResultCodes.buildPath("p",
            StorageUtils.transform("ca"),
            StorageUtils.transform("sk"));

    public GameController host;
    public Downloader fileResolver;
    public ServerListProvider handler;
    public ServerSelector deviceManager;
    public DownloadTask activeTask;
    public DownloadTask pendingTask;
    /**
     * Raw list of queued tasks; DownloadCallback removes a finished non-retry task from here when
     * it is not the pendingTask.
     */
    public ArrayList taskList;

    public final DownloadTask createTask(GameFragment fragment, int taskType, String cacheKey,
                                   int taskId, boolean force, boolean keepOnFail, boolean wifiOnly,
                                   int version, ResponseHandler responseHandler,
                                   TaskCallback callback) {
        String url = buildDownloadUrl(taskId, version, cacheKey);

        AdTemplate template = this.host;
        String dirName = DownloadQueue.CACHE_DIR_NAME;
        File cacheDir = template.gameState.getCacheFile(dirName);
        cacheDir.mkdirs();
        // Example: cacheKey "lv" and taskId 12 give "lv12", then LevelFormat.suffix(version), then
        // ".zip". The URL path uses the same stem without ".zip".
        File targetFile = new File(cacheDir, cacheKey + taskId + LevelFormat.suffix(version) + ".zip");

        DownloadTask task = new DownloadTask();
        task.gameFragment = fragment;
        task.taskType = taskType;
        task.url = url;
        task.targetFile = targetFile;
        task.targetDir = cacheDir;
        task.responseHandler = responseHandler;
        task.completionCallback = callback;
        task.cacheKey = cacheKey;
        task.taskId = taskId;
        task.force = force;
        task.keepOnFail = keepOnFail;
        task.wifiOnly = wifiOnly;
        task.version = version;

        return task;
    }

    public final void enqueueWithCallback(DownloadTask task) {
        ZipUnpacker writeCallback = new ZipUnpacker();

        DownloadCallback responseHandler = new DownloadCallback(this);
        // With this flag a finished task clears activeTask instead of pendingTask or taskList, and
        // its retries come back through this method.
        responseHandler.isRetry = true;
        task.onFinish = responseHandler;

        fileResolver.loadTemplate(task, writeCallback, responseHandler);
    }

    public final String buildDownloadUrl(int taskId, int version, String cacheKey) {
        // The shared selector is passed in, which is why DownloadCallback rebuilds the URL after
        // switching servers.
        return RequestFactory.buildUrl("", cacheKey + taskId + LevelFormat.suffix(version), getDeviceManager());
    }

    public final ServerSelector getDeviceManager() {
        // Created on first use from handler, so handler must be set before then; a later change to
        // the handler field does not reach an existing selector.
        if (deviceManager == null) {
            deviceManager = new ServerSelector(handler);
        }
        return deviceManager;
    }

    public final void enqueueDownload(DownloadTask task) {
        ZipUnpacker responseHandler = new ZipUnpacker();
        // onFinish is set before loadTemplate, so the task carries its callback when the download
        // starts.
        DownloadCallback callback = (DownloadCallback) (task.onFinish = new DownloadCallback(this));
        fileResolver.loadTemplate(task, responseHandler, callback);
    }
}
