/*
 * Handles the server's reply to a levels request through the shared GameStateBase. A parsed
 * catalogue replaces cachedLevelsMeta only when its version is higher. A null reply retries
 * through deviceManager's server rotation like the config handler.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.storage.LevelsMeta;
import com.jalvono.ftdunlim.storage.sto.GameConfigsSTO;

import app.ftdunlim.dispatch.ResponseCallback;
import store.AppHolder;

/**
 * Takes the levels catalogue that requestLevels asked the server for: a newer catalogue is saved,
 * put in use and announced through onEvent(2). A failed request goes to the next server.
 */
public final class LevelsResponseHandler implements ResponseCallback {

    public final GameStateBase configManager;

    public LevelsResponseHandler(GameStateBase configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onResponse(String s) {
        GameStateBase configManager = this.configManager;
        if (s != null && !"null".equalsIgnoreCase(s)) {
            LevelsMeta levelsMeta;
            try {
                levelsMeta = configManager.gson.fromJson(s, LevelsMeta.class);
                // A parse or parseLevelsMeta failure drops the reply without trying another
                // server.
                levelsMeta.parseLevelsMeta();
            } catch (Exception ignored) {
                return;
            }
            LevelsMeta current = configManager.cachedLevelsMeta;
            // An equal version is ignored too, e.g. cached 5 and reply 5.
            if (current != null && current.getVersion() >= levelsMeta.getVersion()) {
                return;
            }
            // A failed save is swallowed; the catalogue is still put in use and the event still
            // fires.
            try {
                ((GameConfigsSTO) AppHolder.gameConfigs.getSto()).setLevelsConfigJsonData(s);
                configManager.gameStorage.save(AppHolder.gameConfigs);
            } catch (Exception ignored) {
            }
            configManager.cachedLevelsMeta = levelsMeta;
            configManager.onEvent(2);
        } else {
            configManager.deviceManager.select();
            if (configManager.deviceManager.next()) {
                configManager.requestLevels();
            } else {
                configManager.deviceManager.reset();
            }
        }
    }
}
