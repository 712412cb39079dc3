package com.jalvono.ftdunlim;

/**
 * The marketing statistics that the player allowed (preference "key_pref_allow_to_stat_mkte";
 * callers check it): the start of a session, each level played for the first time and each closed
 * ad are reported as events, with their count in this session.
 */
public final class MarketingStats {
    public final MainActivity activity;
    public int levelsStarted;
    public int adsClosed;

    public MarketingStats(MainActivity activity) {
        this.activity = activity;
    }

    public final void start() {
        this.levelsStarted = 0;
        this.adsClosed = 0;
        this.activity.sendSimpleEvent("stat_marketing", "session", "start", "1");
    }

    public final void track() {
        this.levelsStarted++;
        this.activity.sendSimpleEvent("stat_marketing", "level", "firstPlay", "" + this.levelsStarted);
    }

    public final void onAdClosed() {
        this.adsClosed++;
        this.activity.sendSimpleEvent("stat_marketing", "ad", "closed", "" + this.adsClosed);
    }
}
