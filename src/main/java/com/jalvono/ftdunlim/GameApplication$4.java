package com.jalvono.ftdunlim;

import com.google.gson.reflect.TypeToken;
import com.jalvono.common.storage.GameConfig;

/**
 * Carries the full type GameConfig<GameData> so Gson can build the nested game data.
 */
class GameApplication$4 extends TypeToken<GameConfig<GameData>> {

    public GameApplication$4() {
    }
}
