package tasks;

/**
 * The work that an AsyncTaskBase does in the background before its doInBackground.
 */
public interface TaskHost {

    void runInBackground();
}
