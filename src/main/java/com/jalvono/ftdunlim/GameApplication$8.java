package com.jalvono.ftdunlim;

import com.google.gson.reflect.TypeToken;
import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.template.Levels;

/**
 * Carries the generic type Levels<Level> so Gson deserializes elements as Level.
 */
class GameApplication$8 extends TypeToken<Levels<Level>> {

    public GameApplication$8() {
    }
}
