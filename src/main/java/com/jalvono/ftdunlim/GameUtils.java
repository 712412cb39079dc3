package com.jalvono.ftdunlim;

import enums.ChoiceMapper;

/**
 * Small helpers of the play screen.
 */
public final class GameUtils {
    private static final String[] ERROR_TYPE_NAMES = {"failDownload", "failNotPlAfDwn", "failNotChosen", "failLoad"};

    private GameUtils() {
    }

    /**
     * The name of a level error type: 1 download failed, 2 not playable after the download,
     * 3 no level could be chosen, 4 the level could not be loaded.
     */
    public static String getErrorTypeName(int type) {
        return ERROR_TYPE_NAMES[ChoiceMapper.ordinal(type)];
    }

    /**
     * The level time limit in seconds for a timed-mode choice; -1 when the choice is untimed (0 s).
     */
    public static int getTimedLimit(int timedMode) {
        int seconds = ChoiceMapper.toSeconds(timedMode);
        return seconds > 0 ? seconds : -1;
    }
}
