/*
 * Handles clicks on the home fragment's buttons, with one listener class serving several buttons
 * through the integer action fixed at construction. Depending on that action it either forwards a
 * numeric result code to the fragment's listener or opens a market page through the dispatch task
 * reached from the fragment's data container.
 */
package com.jalvono.ftdunlim;

import android.view.View;

import com.jalvono.ftdunlim.template.ResultHandler;

import app.ftdunlim.dispatch.DispatchTask;
import levels.LevelsCountTracker;

public final class ActionClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final HomeFragment owner;

    public ActionClickListener(HomeFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Action 0 sends handler code 1, action 1 opens the market page of the dispatch task's
     * package, and any other action sends code 13. A missing handler makes the click a no-op.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The listener is read once into a local, so the null check and the call use the
                // same reference.
                ResultHandler activityHost = owner.listener;
                if (activityHost != null) {
                    activityHost.onResult(1, null);
                }
                return;
            case 1:
                try {
                    // The cast expects the data container to be a LevelsCountTracker; any
                    // exception here, including a wrong type or a null along the chain, is
                    // swallowed, so the click does nothing.
                    DispatchTask executor = ((LevelsCountTracker) owner.getData().container).dispatchTask;
                    executor.openMarketPage(executor.packageId);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                try {
                    ResultHandler activityHost2 = owner.listener;
                    if (activityHost2 != null) {
                        activityHost2.onResult(13, null);
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
