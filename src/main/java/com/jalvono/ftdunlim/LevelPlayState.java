package com.jalvono.ftdunlim;

import ad.manager.StringHolder;

/**
 * Mutable holder. The no-argument constructor leaves every field at false, 0 or null.
 */
public final class LevelPlayState {
    public boolean downloaded;
    public boolean locked;
    public boolean replayable;
    public boolean playable;
    public int stage;
    public int starCount;
    public int score;
    public StringHolder reason;
    public int levelId;
    public int mode;

    public LevelPlayState(int levelId, int starCount, int score, StringHolder reason) {
        this.levelId = levelId;
        this.starCount = starCount;
        this.score = score;
        this.reason = reason;
    }

    public LevelPlayState() {
    }
}
