package com.jalvono.ftdunlim;

import com.google.gson.reflect.TypeToken;

/**
 * Carries the GameData type as a Gson TypeToken for reflective parsing.
 */
class GameApplication$5 extends TypeToken<GameData> {

    public GameApplication$5() {
    }
}
