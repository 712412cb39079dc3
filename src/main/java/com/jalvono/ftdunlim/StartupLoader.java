package com.jalvono.ftdunlim;

import android.content.Intent;

import com.jalvono.ftdunlim.template.ApplicationBase;

import tasks.TaskConfig;
import tasks.TaskHost;

/**
 * Loads the game at startup: its stores and configs in the background, then the analytics,
 * the ready flag and the APP_LOAD_COMPLETE broadcast that lets the splash screen go on.
 */
public final class StartupLoader implements TaskHost, TaskConfig {

    public static final String APP_LOAD_COMPLETE = "com.jalvono.ftdunlim.APP_LOAD_COMPLETE";

    public final ApplicationBase application;

    private volatile Exception initError;

    public StartupLoader(ApplicationBase application) {
        this.application = application;
    }

    @Override
    public void runInBackground() {
        try {
            this.application.gameState.onInit();
        } catch (Exception e) {
            this.initError = e;
        }
    }

    @Override
    public void onTaskDone(Object result) {
        if (this.initError != null) {
            throw new RuntimeException("Game state initialization failed", this.initError);
        }
        ApplicationBase.initAppMetrica(this.application);
        this.application.ensureTenjin();
        this.application.isReady = true;
        this.application.sendBroadcast(new Intent(APP_LOAD_COMPLETE).setPackage(this.application.getPackageName()));
    }
}
