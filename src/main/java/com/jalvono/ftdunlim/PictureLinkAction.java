package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.template.AdTemplate;
import com.jalvono.ftdunlim.template.LevelsMetaSet;

/**
 * The level info dialog's source button: opens the page of the level's picture. The level's own
 * picture link is used first, then the address built from the site, author and picture ids, then
 * the site itself.
 */
public final class PictureLinkAction implements Runnable {
    public final MainActivity activity;
    public final Level level;
    public final LevelsMetaSet info;

    public PictureLinkAction(MainActivity activity, Level level, LevelsMetaSet info) {
        this.activity = activity;
        this.level = level;
        this.info = info;
    }

    @Override
    public final void run() {
        String url = this.level.getpLink();
        if (url == null) {
            url = AdTemplate.buildPictureKey(this.info);
        }
        if (url == null && this.info.siteMeta != null) {
            url = this.info.siteMeta.getU();
        }
        if (url != null) {
            this.activity.getApp().gameState.secondaryQueue.openUrl(url);
        }
    }
}
