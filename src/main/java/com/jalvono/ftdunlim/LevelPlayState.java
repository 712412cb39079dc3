/*
 * A plain mutable record of a level play attempt: type, stage, level id, failure info and several
 * flags, all public and written directly.
 */
package com.jalvono.ftdunlim;

import ad.manager.StringHolder;

public final class LevelPlayState {
    public boolean silent;
    public boolean online;
    public boolean embedded;
    public boolean wasChosenButOffline;
    public int stage;
    public int reason;
    public int responseCode;
    public StringHolder failInfo;
    public int type;
    public int levelId;

    public LevelPlayState(int type, int stage, int levelId, StringHolder failInfo) {
        this.type = type;
        this.stage = stage;
        this.levelId = levelId;
        this.failInfo = failInfo;
    }

    /**
     * Leaves every field at its default: false, 0 and a null failInfo.
     */
    public LevelPlayState() {
    }
}
