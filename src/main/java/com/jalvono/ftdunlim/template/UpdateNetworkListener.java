package com.jalvono.ftdunlim.template;

import app.update.UpdateScheduler;
import listeners.NetworkChangeListener;

/**
 * Tells the update scheduler of a network change: a running scheduler checks again now, one that
 * has not started yet keeps a pending retry.
 */
public final class UpdateNetworkListener implements NetworkChangeListener {

    public final ApplicationBase application;

    public UpdateNetworkListener(ApplicationBase application) {
        this.application = application;
    }

    @Override
    public void onStateChanged(int state) {
        try {
            UpdateScheduler updateTask = this.application.updateScheduler;
            if (updateTask != null) {
                if (updateTask.running) {
                    updateTask.rescheduleIfInWindow();
                    return;
                }
                updateTask.retryPending = true;
            }
        } catch (Exception ignored) {
        }
    }
}
