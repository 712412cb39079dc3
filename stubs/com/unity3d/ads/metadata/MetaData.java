// Stand-in for the Unity Ads SDK's metadata store (com.unity3d.ads.metadata), which no Maven
// registry serves: it keeps the values set until commit, and commit publishes them to
// MetaData.committed (where a real SDK would read them, e.g. "gdpr.consent").
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    public static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }
}
