/*
 * Handles the server's reply to a config request through state on the shared GameStateBase: its
 * Gson, loaded and active configs, preferences, cached levels meta and the server rotation in
 * deviceManager. A parsed new config is completed, post-processed and saved, which may chain into
 * requestLevels. A null reply moves deviceManager on and calls requestConfig again until next()
 * reports false; the rotation is then reset.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.common.storage.GameConfig;
import com.jalvono.ftdunlim.storage.LevelsMeta;

import app.ftdunlim.dispatch.ResponseCallback;

/**
 * Takes the game config that requestConfig asked the server for. A new config is completed from
 * the built-in one, saved and put in use, and the levels catalogue is asked for when it is
 * missing or older than the config says. A failed request goes to the next server.
 */
public final class ConfigResponseHandler implements ResponseCallback {

    public final GameStateBase configManager;

    public ConfigResponseHandler(GameStateBase configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onResponse(String s) {
        GameStateBase configManager = this.configManager;
        // The text "null" in any letter case counts as a failed request, the same as a null reply.
        if (s != null && !"null".equalsIgnoreCase(s)) {
            GameConfig gameConfig = null;
            try {
                // A reply that fails to parse leaves gameConfig null and is dropped without trying
                // another server.
                gameConfig = (GameConfig) configManager.gson.fromJson(s, configManager.getJsonType());
            } catch (Exception ignored) {
            }
            if (gameConfig != null) {
                try {
                    GameConfig old = configManager.loadedConfig;
                    // An unchanged config is neither saved again nor followed by a levels check.
                    if (old != null && old.isSame(gameConfig)) {
                        return;
                    }
                    try {
                        // Each step's failure is swallowed on its own, so saving goes ahead with a
                        // partly completed config.
                        gameConfig.getGameData().setLostValues(configManager.getGameData());
                    } catch (Exception ignored) {
                    }
                    try {
                        gameConfig.getGameData().postProcess();
                    } catch (Exception ignored) {
                    }
                    GameStateBase.saveGameConfig(configManager, gameConfig, s);
                    // With no stored time the value is 0, so diff is the whole current time and
                    // passes the 30000 ms limit.
                    long lastTimeLevelsChecked = configManager.prefProvider.preferences.getLong("k_l_r_l_c_ontime", 0);
                    long diff = System.currentTimeMillis() - lastTimeLevelsChecked;
                    if (configManager.timeTracker.isAvailable()) {
                        LevelsMeta levelsMeta = configManager.cachedLevelsMeta;
                        if (levelsMeta == null) {
                            // Asked at most when over 30000 ms have passed, e.g. a check 20 s ago
                            // gives diff 20000 and no request.
                            if (diff > 30000) {
                                configManager.requestLevels();
                            }
                        } else if (levelsMeta.getVersion() < configManager.activeGameConfig.getLevelsVersion() && diff > 30000) {
                            configManager.requestLevels();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // On a failed reply, next() decides between retrying and resetting the rotation.
            configManager.deviceManager.select();
            if (configManager.deviceManager.next()) {
                configManager.requestConfig();
            } else {
                configManager.deviceManager.reset();
            }
        }
    }
}
