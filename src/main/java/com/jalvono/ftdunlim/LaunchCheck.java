package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.ApplicationBase;

/**
 * Tells a level load task whether the app is still in its first launch: the startup loader has
 * not finished yet.
 */
public class LaunchCheck {
    public final LevelLoadTask task;
    public final int mode;

    public LaunchCheck(LevelLoadTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    public boolean isFirstLaunch() {
        ApplicationBase application = ApplicationBase.instance;
        return application == null || !application.isReady;
    }
}
