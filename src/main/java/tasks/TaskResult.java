package tasks;

import com.jalvono.ftdunlim.template.DownloadTask;

/**
 * How a download task ended: success, or the ResultCodes code of its failure.
 */
public final class TaskResult {
    public final DownloadTask task;
    public boolean success;
    public int code;

    public TaskResult(DownloadTask task, boolean success, int code) {
        this.task = task;
        this.success = success;
        this.code = code;
    }
}
