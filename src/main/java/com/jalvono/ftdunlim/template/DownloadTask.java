/*
 * Mutable record of one level download, filled in by DownloadQueue.createTask and read by
 * DownloadCallback. tryAssign lets a new request take over an existing task when the task types
 * pair up.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.GameFragment;

import tasks.ResponseHandler;
import tasks.TaskCallback;

import java.io.File;

public final class DownloadTask {
    /**
     * When true, a failed download does not trigger deleteLevel.
     */
    public boolean keepOnFail;
    public boolean force;
    public String url;
    public File targetFile;
    public GameFragment gameFragment;
    public TaskCallback onFinish;
    public TaskCallback completionCallback;
    public String cacheKey;
    public int taskType;
    public ResponseHandler responseHandler;
    public File targetDir;
    public int taskId;
    public int retryCount;
    public int version;
    public boolean wifiOnly;

    public final boolean tryAssign(GameFragment gameFragment, int requiredType, boolean force, boolean keepOnFail, boolean wifiOnly,
            ResponseHandler responseHandler, TaskCallback callback) {
        // Only the pairs (4,1), (5,2) and (6,3) of current type and requested type pass.
        if (this.taskType != 4 || requiredType != 1) {
            if (this.taskType != 5 || requiredType != 2) {
                if (this.taskType != 6 || requiredType != 3) {
                    return false;
                }
            }
        }
        // Rejects only a wifiOnly task requested as type 1 by a caller whose wifiOnly is false.
        // For example, a wifiOnly type 4 task asked for (1, false) returns false. On success the
        // url, files and taskId stay unchanged.
        if (!this.wifiOnly || requiredType != 1 || wifiOnly) {
            this.gameFragment = gameFragment;
            this.responseHandler = responseHandler;
            this.completionCallback = callback;
            this.taskType = requiredType;
            this.force = force;
            this.keepOnFail = keepOnFail;
            return true;
        }
        return false;
    }
}
