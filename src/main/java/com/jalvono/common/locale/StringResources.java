/*
 * Holds one locale's key-to-string map and looks strings up by key.
 */
package com.jalvono.common.locale;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.Map;

import lang.Language;

public class StringResources implements IMarkerGsonSerializable {
    private Language locale;

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public Language getLocale() {
        return locale;
    }

    /**
     * Returns null both when no map was set and when the key is absent, so callers cannot tell the
     * two cases apart.
     */
    public String getString(String key) {
        String ret = null;

        if (data != null) {
            ret = data.get(key);
        }

        return ret;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setLocale(Language locale) {
        this.locale = locale;
    }
}
