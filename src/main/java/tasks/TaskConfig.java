package tasks;

/**
 * Told on the main thread when an AsyncTaskBase has finished, with its doInBackground result.
 */
public interface TaskConfig {

    void onTaskDone(Object result);
}
