package tasks;

/**
 * Follows a download as it goes: the share of it done so far, in percent.
 */
public interface ResponseHandler {

    void onProgress(int percent);
}
