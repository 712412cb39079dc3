package tasks;

/**
 * Told when a download task has ended; true when it has taken care of the result.
 */
public interface TaskCallback {

    boolean onComplete(TaskResult result);
}
