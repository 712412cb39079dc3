package com.jalvono.ftdunlim;

import java.util.HashMap;

/**
 * Builds the parameter maps of analytics events.
 */
public final class EventParams {

    private EventParams() {
    }

    /** A new map holding the one pair key = value; more pairs can be put in later. */
    public static HashMap of(String key, String value) {
        HashMap params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
