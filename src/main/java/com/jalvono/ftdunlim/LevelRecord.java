/*
 * Pairs a level item with a timestamp and a progress value; only the timestamp can change after
 * construction.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.storage.LevelItem;

public final class LevelRecord {
    public final LevelItem item;
    public long timestamp;
    public final float progress;

    public LevelRecord(LevelItem item, long timestamp, float progress) {
        this.item = item;
        this.timestamp = timestamp;
        this.progress = progress;
    }
}
