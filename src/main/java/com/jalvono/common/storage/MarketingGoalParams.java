/*
 * Four integer goal values: an ad count, a level count, and a retention range given by a from-day
 * and a till-day. There are no setters, so the values come from the four-argument constructor; the
 * empty constructor leaves all four at zero.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

public class MarketingGoalParams implements IMarkerGsonSerializable {

    private int adsCount;

    private int levelsCount;

    private int retentionFromDay;

    private int retentionTillDay;

    public MarketingGoalParams() {
    }

    public int getAdsCount() {
        return adsCount;
    }

    public int getLevelsCount() {
        return levelsCount;
    }

    public int getRetentionFromDay() {
        return retentionFromDay;
    }

    public int getRetentionTillDay() {
        return retentionTillDay;
    }

    public MarketingGoalParams(int adsCount, int levelsCount, int retentionFromDay, int retentionTillDay) {
        this.adsCount = adsCount;
        this.levelsCount = levelsCount;
        this.retentionFromDay = retentionFromDay;
        this.retentionTillDay = retentionTillDay;
    }
}
