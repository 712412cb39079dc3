/*
 * Reward kinds, each with an int code kept in saved data and a string key sent in events.
 */
package com.jalvono.common.coins;

public enum RewardType
{
    UNKNOWN(-1, "unknown"),
    NOTHING(0, "nothing"),
    COINS(1, "coins"),
    ADS_OFF(2, "ads_off"),
    GAME_SPECIFIC(3, "game_specific");

    public final int code;
    public final String key;

    RewardType(int code, String key)
    {
        this.code = code;
        this.key = key;
    }
}
