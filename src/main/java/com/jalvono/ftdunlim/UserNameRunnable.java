/*
 * Opens the license link from the given levels meta set through the game state's secondary queue.
 * When licenseMeta returns no link, the license-link-missing message is shown instead.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.GameStateBase;
import com.jalvono.ftdunlim.template.LevelsMetaSet;

public final class UserNameRunnable implements Runnable {
    public final MainActivity activity;
    public final LevelsMetaSet info;

    public UserNameRunnable(MainActivity activity, LevelsMetaSet info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void run() {
        String licenseUrl = this.info.licenseMeta.getU();
        // Only a null link takes the message path; any other value is passed to openUrl unchanged.
        if (licenseUrl != null) {
            this.activity.getApp().gameState.secondaryQueue.openUrl(licenseUrl);
            return;
        }
        GameStateBase gameCore = this.activity.getApp().gameState;
        GameApplication app = (GameApplication) ((GameController) this.activity.getData()).gameState;
        Integer messageId = R.string.license_link_missing;
        gameCore.sendMessage(app.stringProvider.getString(messageId));
    }
}
