package app.update;

import app.ftdunlim.dispatch.ResponseCallback;

/**
 * Hands the update server's answer to a check on to the scheduler; a failed check is dropped
 * and the next alarm checks again.
 */
public final class UpdateCheckCallback implements ResponseCallback {

    public final UpdateScheduler scheduler;

    public UpdateCheckCallback(UpdateScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onResponse(String body) {
        if (body != null) {
            this.scheduler.handleUpdateData(body);
        }
    }
}
