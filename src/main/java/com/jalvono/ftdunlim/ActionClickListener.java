package com.jalvono.ftdunlim;

import android.view.View;

import com.jalvono.ftdunlim.template.ActionHandler;

import app.ftdunlim.dispatch.DispatchTask;

public final class ActionClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final HomeFragment owner;

    public ActionClickListener(HomeFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Action 0 sends handler code 1, action 1 opens the market page for the dispatch task's
     * target, and any other action sends code 13. A missing handler makes the click a no-op.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ActionHandler activityHost = owner.actionHandler;
                if (activityHost != null) {
                    activityHost.handleAction(1, null);
                }
                return;
            case 1:
                // Any exception from the cast chain or the market call is swallowed, so a failure
                // here only drops the click.
                try {
                    DispatchTask executor = ((LevelIdsContainer) ((GameStateManager) owner.getHostActivity()).container).dispatchTask;
                    executor.openMarketPage((String) executor.target);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                try {
                    ActionHandler activityHost2 = owner.actionHandler;
                    if (activityHost2 != null) {
                        activityHost2.handleAction(13, null);
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
