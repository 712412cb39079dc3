/*
 * Counts one play session's hints, skips, found differences, misses, tick seconds and wall time,
 * adds those counts to running "stat_all_*" totals in a PrefsStore, and reports bucketed
 * analytics. Each of the three level-outcome handlers clears ready, may send a per-level event,
 * and calls flushStats, which adds the live counters to the stored totals and then resets them.
 * buildFunnelEvents reads both the live counters and the stored totals, so it does not need a
 * flush first. storage and analytics must be set before use. Nothing is flushed until
 * resetSession(true) sets started, and disabled turns off both the handlers and flushing.
 */
package com.jalvono.ftdunlim;

import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.ftdunlim.template.ApplicationBase;
import prefs.PrefsStore;

import java.util.HashMap;

public final class GameSessionStats {
    /**
     * Epoch milliseconds at session start, or -1 when no session is running; the code treats any
     * value of zero or less as "no session" and reports "X".
     */
    public long startTime;
    public int hintsUsed;
    public int skipsUsed;
    public int diffsFound;
    public boolean started;
    public boolean ready;
    public PrefsStore storage;
    public ApplicationBase analytics;
    /**
     * When true, the level handlers and flushStats neither count nor report anything.
     */
    public boolean disabled;
    /**
     * Adds a duplicate "-f_t_e" key to each level event and enables the skip_with report in
     * onLevelSkipped.
     */
    public boolean firstTimeEvents;
    public int currentLevel;
    public boolean levelActive;
    /**
     * Drops the "passed(s_or_c)" keys from completion events and suppresses the entire per-level
     * event for skips.
     */
    public boolean passEventsOff;
    public int missesDone;
    /**
     * Seconds held as a double; they are rounded with Math.round whenever they are stored or
     * bucketed.
     */
    public double secondsTicks;

    /**
     * Clears ready, resets the counters without starting a new session, then removes the six
     * stored totals and commits. The stat_secs_per_diff_sent flag is kept, so the 500-difference
     * average is not reported again. Any exception is swallowed.
     */
    public final void endSession() {
        try {
            ready = false;
            resetSession(false);

            PrefsStore prefs = this.storage;
            prefs.remove("stat_all_spend_time");
            prefs.remove("stat_all_hints_used");
            prefs.remove("stat_all_skips_used");
            prefs.remove("stat_all_diffs_found");
            prefs.remove("stat_all_miss_done");
            prefs.remove("stat_all_sec_ticks");
            prefs.commit();

        } catch (Exception e) {
        }
    }


    /**
     * Returns only the stored total; differences found since the last flushStats are not included.
     */
    public final int getDiffsFoundAll() {
        return this.storage.preferences.getInt("stat_all_diffs_found", 0);
    }

    /**
     * Elapsed time is measured in whole seconds, because integer division truncates, and each
     * bound is a strict less-than. For example, 9,999 ms gives 9 s, which maps to "5sec<X<10sec",
     * while exactly 10 s maps to "10sec<X<20sec".
     */
    public final String getTimeBucket() {
        String label;
        if (this.startTime > 0L) {
            long sec = (System.currentTimeMillis() - this.startTime) / 1000L;
            label = sec < 5L ? "<5sec" : (sec < 10L ? "5sec<X<10sec" : (sec < 20L ? "10sec<X<20sec" : (sec < 30L ? "20sec<X<30sec" : (sec < 45L ? "30sec<X<45sec" : (sec < 60L ? "45sec<X<1min" : (sec < 90L ? "1min<X<1.5min" : (sec < 120L ? "1.5min<X<2min" : (sec < 180L ? "2min<X<3min" : (sec < 240L ? "3min<X<4min" : (sec < 300L ? "4min<X<5min" : (sec < 420L ? "5min<X<7min" : (sec < 600L ? "7min<X<10min" : (sec < 900L ? "10min<X<15min" : (sec < 1200L ? "15min<X<20min" : (sec < 1800L ? "20min<X<30min" : ">30min")))))))))))))));
        } else {
            label = "X";
        }

        return label;
    }

    /**
     * Adds up to ten bucketed parameters through FunnelTracker.putParam, using indexes 1 to 10.
     * When isCurrent is false, the per-session parameters are reported as "notGp". Each "All"
     * parameter adds the unflushed session counter to the stored total. When miniStats is true,
     * diffs is left out. options is the same map as funnelEvents, and that map is what gets
     * returned.
     */
    public final HashMap buildFunnelEvents(boolean miniStats, boolean isCurrent) {
        PrefsStore prefs = this.storage;
        HashMap funnelEvents = new HashMap();
        HashMap options = funnelEvents;
        String value = "X";
        String value2;
        if (isCurrent) {
            if (this.startTime > 0L) {
                long sec = (System.currentTimeMillis() - this.startTime) / 1000L;
                value2 = sec < 3L ? "<3s" : (sec < 5L ? "<5s" : (sec < 10L ? "5-10s" : (sec < 20L ? "10-20s" : (sec < 30L ? "20-30s" : (sec < 45L ? "30-45s" : (sec < 60L ? "45-1m" : (sec < 90L ? "1-1.5m" : (sec < 120L ? "1.5-2m" : (sec < 180L ? "2-3m" : (sec < 300L ? "3-5m" : ">5m"))))))))));
            } else {
                value2 = "X";
            }
        } else {
            value2 = "notGp";
        }

        FunnelTracker.putParam("time", 1, value2, options);
        // Despite the variable name, the stored spend time is in milliseconds; the current
        // session's elapsed ms are added before the result is divided. For example, 100,000 stored
        // plus 25,000 current gives 125 s, which maps to "2-3m".
        long sec = prefs.preferences.getLong("stat_all_spend_time", 0L);
        long currentMsec = this.startTime > 0L ? System.currentTimeMillis() - this.startTime : 0L;
        sec += currentMsec;
        long secondsTimeAll = sec / 1000L;
        FunnelTracker.putParam("timeAll", 2, (String) (secondsTimeAll < 30L ? "<30s" : (secondsTimeAll < 60L ? "30-1m" : (secondsTimeAll < 120L ? "1-2m" : (secondsTimeAll < 180L ? "2-3m" : (secondsTimeAll < 300L ? "3-5m" : (secondsTimeAll < 600L ? "5-10m" : (secondsTimeAll < 1200L ? "10-20m" : (secondsTimeAll < 1800L ? "20-30m" : (secondsTimeAll < 3600L ? "30-1h" : (secondsTimeAll < 7200L ? "1-2h" : (secondsTimeAll < 18000L ? "2-5h" : ">5h"))))))))))), options);

        int hints = this.hintsUsed;
        // Fewer than 10 hints are reported as the exact count, so 7 becomes "7", while 12 becomes
        // "10-15".
        FunnelTracker.putParam("hints", 3, (String) (isCurrent ? (hints < 10 ? "" + hints : (hints < 16 ? "10-15" : (hints < 31 ? "16-30" : ">30"))) : "notGp"), options);

        hints = prefs.preferences.getInt("stat_all_hints_used", 0) + this.hintsUsed;

        FunnelTracker.putParam("hintsAll", 4, (String) (hints == 0 ? "0" : (hints < 3 ? "1-2" : (hints < 6 ? "3-5" : (hints < 11 ? "6-10" : (hints < 21 ? "11-20" : (hints < 41 ? "21-40" : ">40")))))), options);

        int misses = this.missesDone;
        FunnelTracker.putParam("miss", 5, (String) (isCurrent ? (misses == 0 ? "0" : (misses < 3 ? "1-2" : (misses < 6 ? "3-5" : (misses < 11 ? "6-10" : (misses < 21 ? "11-20" : (misses < 41 ? "21-40" : ">40")))))) : "notGp"), options);

        misses = prefs.preferences.getInt("stat_all_miss_done", 0) + this.missesDone;
        FunnelTracker.putParam("missAll", 6, (String) (misses == 0 ? "0" : (misses < 6 ? "1-5" : (misses < 16 ? "6-15" : (misses < 31 ? "16-30" : (misses < 51 ? "31-50" : (misses < 101 ? "51-100" : (misses < 301 ? "101-300" : ">300"))))))), options);

        int skips = prefs.preferences.getInt("stat_all_skips_used", 0) + this.skipsUsed;
        // Totals from 0 to 5 are reported exactly; for example, 8 maps to "6-9".
        FunnelTracker.putParam("skipAll", 7, "" + (skips >= 0 && skips <= 5 ? "" + skips : (skips < 10 ? "6-9" : (skips < 21 ? "10-20" : (skips < 41 ? "20-40" : (skips < 101 ? "40-100" : ">100"))))), options);


        double ticks;
        // Session tick seconds are rounded before bucketing; for example, 2.6 rounds to 3, which
        // maps to "<5s".
        if (isCurrent) {
            ticks = this.secondsTicks;
            if (ticks > 0) {
                long seconds = Math.round(ticks);
                if (seconds < 3L) {
                    value2 = "<3s";
                } else if (seconds < 5L) {
                    value2 = "<5s";
                } else if (seconds < 10L) {
                    value2 = "5-10s";
                } else if (seconds < 20L) {
                    value2 = "10-20s";
                } else if (seconds < 30L) {
                    value2 = "20-30s";
                } else if (seconds < 45L) {
                    value2 = "30-45s";
                } else if (seconds < 60L) {
                    value2 = "45-1m";
                } else if (seconds < 90L) {
                    value2 = "1-1.5m";
                } else if (seconds < 120L) {
                    value2 = "1.5-2m";
                } else if (seconds < 180L) {
                    value2 = "2-3m";
                } else if (seconds < 300L) {
                    value2 = "3-5m";
                } else {
                    value2 = ">5m";
                }
            } else {
                value2 = "X";
            }
        } else {
            value2 = "notGp";
        }

        FunnelTracker.putParam("timeT", 8, value2, options);

        // This stored total is already in seconds, because flushStats stores rounded tick seconds.
        // For example, 1,790 stored plus 15 current gives 1,805, which maps to "30-1h".
        sec = prefs.preferences.getLong("stat_all_sec_ticks", 0L);
        ticks = this.secondsTicks;
        sec += ticks > 0 ? Math.round(ticks) : 0L;
        long seconds = sec;
        value2 = seconds < 30L ? "<30s" : (seconds < 60L ? "30-1m" : (seconds < 120L ? "1-2m" : (seconds < 180L ? "2-3m" : (seconds < 300L ? "3-5m" : (seconds < 600L ? "5-10m" : (seconds < 1200L ? "10-20m" : (seconds < 1800L ? "20-30m" : (seconds < 3600L ? "30-1h" : (seconds < 7200L ? "1-2h" : (seconds < 18000L ? "2-5h" : ">5h"))))))))));
        FunnelTracker.putParam("timeTAll", 9, value2, options);
        // value starts as "X". A negative diffsFound, which can follow onLevelLost's subtraction,
        // is reported as "<0".
        if (!miniStats) {
            if (isCurrent) {
                int diffs = this.diffsFound;
                if (this.diffsFound >= 0 && this.diffsFound <= 10) {
                    value = "" + diffs;
                } else if (this.diffsFound < 0) {
                    value = "<0";
                } else if (this.diffsFound > 10) {
                    value = ">10";
                }
            } else {
                value = "notGp";
            }

            FunnelTracker.putParam("diffs", 10, value, options);
        }

        return options;
    }

    /**
     * Positive missesCount values are subtracted from diffsFound before the flush, so the stored
     * found total can go down. The "lose" and "lose-f_t_e" keys share one inner map, and
     * passEventsOff is not checked here.
     */
    public final void onLevelLost(int missesCount) {
        this.ready = false;
        if (!this.disabled) {

            if (missesCount > 0) {
                this.diffsFound -= missesCount;
            }

            try {
                if (this.levelActive) {
                    // The loop stops at the first match, and levelNumbers has no repeated values,
                    // so at most one event is sent.
                    for (int level : GameConstants.levelNumbers) {
                        if (this.currentLevel == level) {
                            HashMap params = new HashMap();
                            HashMap range = new HashMap();
                            range.put("number", "" + this.currentLevel);
                            params.put("lose", range);
                            if (this.firstTimeEvents) {
                                params.put("lose-f_t_e", range);
                            }

                            this.sendLevelEvent(params);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            this.flushStats();
        }
    }

    /**
     * The skip is counted before flushStats, so it reaches the stored total. getTimeBucket must be
     * called before flushStats, because the flush resets startTime to -1, which would make the
     * bucket "X".
     */
    public final void onLevelSkipped(int foundCount) {
        this.ready = false;
        if (!this.disabled) {
            ++this.skipsUsed;
            if (this.levelActive && !this.passEventsOff) {
                for (int level : GameConstants.levelNumbers) {
                    if (this.currentLevel == level) {
                        HashMap params = new HashMap();
                        HashMap range = new HashMap();
                        range.put("number", "" + this.currentLevel);
                        params.put("skip", range);
                        params.put("passed(s_or_c)", range);
                        if (this.firstTimeEvents) {
                            params.put("skip-f_t_e", range);
                            params.put("passed(s_or_c)-f_t_e", range);
                        }

                        this.sendLevelEvent(params);
                        break;
                    }
                }
            }

            try {
                if (this.firstTimeEvents) {
                    HashMap params = new HashMap();
                    params.put("with_found", "" + foundCount);
                    params.put("with_time", this.getTimeBucket());
                    params.put("with_hints", "" + this.hintsUsed);
                    HashMap outerMap = new HashMap();
                    outerMap.put("skip_with", params);
                    this.analytics.reportEventWithParams("stat_gameplay", outerMap);
                }
            } catch (Exception e) {
            }

            this.flushStats();
        }
    }

    /**
     * The flush runs before the event is built. The counters are already zero at that point, but
     * the event carries only the level number.
     */
    public final void onLevelCompleted() {
        this.ready = false;
        if (!this.disabled) {
            this.flushStats();

            try {
                if (this.levelActive) {
                    for (int level : GameConstants.levelNumbers) {
                        if (this.currentLevel == level) {
                            HashMap params = new HashMap();
                            HashMap range = new HashMap();
                            range.put("number", "" + this.currentLevel);
                            params.put("complete", range);
                            if (!this.passEventsOff) {
                                params.put("passed(s_or_c)", range);
                            }

                            if (this.firstTimeEvents) {
                                params.put("complete-f_t_e", range);
                                if (!this.passEventsOff) {
                                    params.put("passed(s_or_c)-f_t_e", range);
                                }
                            }

                            this.sendLevelEvent(params);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * With true, a new timed session starts. With false, startTime becomes -1 and started is
     * cleared, so flushStats skips everything until resetSession(true) is called again. The
     * counters are zeroed either way.
     */
    public final void resetSession(boolean isNewSession) {
        if (isNewSession) {
            this.started = true;
            this.startTime = System.currentTimeMillis();
        } else {
            this.started = false;
            this.startTime = -1L;
        }

        this.hintsUsed = 0;
        this.skipsUsed = 0;
        this.diffsFound = 0;
        this.missesDone = 0;
        this.secondsTicks = 0.0;
    }


    /**
     * Wraps params as {"level_first_event": {"v3": params}} under the "stat_gameplay" event name;
     * a reporting failure is swallowed.
     */
    public final void sendLevelEvent(HashMap params) {
        try {
            HashMap outerMap = new HashMap();
            outerMap.put("v3", params);
            HashMap eventMap = new HashMap();
            eventMap.put("level_first_event", outerMap);
            this.analytics.reportEventWithParams("stat_gameplay", eventMap);
        } catch (Exception exception) {

        }
    }

    /**
     * Adds each positive counter to its stored total, with each key in its own try so that one
     * failure does not stop the others. It then commits, may send the one-time 500-difference
     * average, and finally resets the counters so that a second call adds nothing.
     */
    public final void flushStats() {
        PrefsStore storage = this.storage;
        if (this.disabled) {


        } else {
            if (this.started) {
                if (this.startTime > 0L) {
                    long currentMsec = System.currentTimeMillis() - this.startTime;
                    // Sessions of 4 hours or more are not counted
                    if (currentMsec > 0L && currentMsec < 14400000L) {

                        try {
                            PrefsStore prefs = storage;
                            // Adds the wall time since the session began; each flush ends the
                            // session, so that interval is counted only once.
                            prefs.putLong(prefs.preferences.getLong("stat_all_spend_time", 0L) + currentMsec, "stat_all_spend_time");
                        } catch (Exception e) {
                        }
                    }
                }

                if (this.hintsUsed > 0) {

                    try {
                        PrefsStore prefs = storage;
                        prefs.addInt(hintsUsed, "stat_all_hints_used");
                    } catch (Exception e) {
                    }


                }

                if (this.skipsUsed > 0) {

                    try {
                        PrefsStore prefs = storage;
                        prefs.addInt(skipsUsed, "stat_all_skips_used");
                    } catch (Exception e) {
                    }


                }

                // diffsFound can be negative after misses. If the new total would fall below zero,
                // 0 is stored instead; for example, 3 stored plus -5 gives 0.
                if (this.diffsFound != 0) {

                    try {
                        PrefsStore prefs = storage;
                        int newSkip = prefs.preferences.getInt("stat_all_diffs_found", 0) + diffsFound;
                        if (newSkip < 0) {
                            prefs.putInt(0, "stat_all_diffs_found");
                        } else {
                            prefs.addInt(diffsFound, "stat_all_diffs_found");
                        }
                    } catch (Exception e) {
                    }

                }

                if (this.missesDone > 0) {

                    try {

                        PrefsStore prefs = storage;
                        prefs.addInt(missesDone, "stat_all_miss_done");
                    } catch (Exception e) {
                    }

                }

                // Rounded tick seconds are stored only when they are above 0 and below 14,400, the
                // same four-hour limit applied to wall time.
                long secondsMiss = Math.round(this.secondsTicks);
                if (secondsMiss > 0L && secondsMiss > 0L && secondsMiss < 14400L) {

                    try {

                        PrefsStore prefs = storage;
                        long currentTicksInStore = prefs.preferences.getLong("stat_all_sec_ticks", 0L);
                        prefs.putLong(currentTicksInStore + secondsMiss, "stat_all_sec_ticks");
                    } catch (Exception e) {
                    }


                }

                try {
                    PrefsStore prefs = storage;

                    prefs.commit();
                } catch (Exception e) {
                }

                try {
                    // Average seconds per difference is reported once, after 500 differences
                    boolean shouldSend = getDiffsFoundAll() >= 500 && !storage.preferences.getBoolean("stat_secs_per_diff_sent", false);
                    if (shouldSend) {
                        PrefsStore prefs = storage;
                        long seconds = prefs.preferences.getLong("stat_all_sec_ticks", 0L);
                        // Computes the average from the stored tick seconds divided by the stored
                        // differences found; Math.max keeps the divisor at least 1. For example,
                        // 6,000 s over 600 differences gives 10.0, which maps to "10sec<x<20sec".
                        float avg = (float) seconds / Math.max(1, getDiffsFoundAll());
                        String bucket = avg < 1.0F ? "<1sec" : (avg >= 1.0F && avg < 5.0F ? "1sec<x<5sec" : (avg >= 5.0F && avg < 10.0F ? "5sec<x<10sec" : (avg >= 10.0F && avg < 20.0F ? "10sec<x<20sec" : (avg >= 20.0F && avg < 30.0F ? "20sec<x<30sec" : (avg >= 30.0F && avg < 45.0F ? "30sec<x<45sec" : (avg >= 45.0F && avg < 60.0F ? "45sec<x<1min" : (avg >= 60.0F && avg < 90.0F ? "1min<x<1.5min" : (avg >= 90.0F && avg < 120.0F ? "1.5min<x<2min" : (avg >= 120.0F && avg < 180.0F ? "2min<x<3min" : (avg >= 180.0F && avg < 300.0F ? "3min<x<5min" : (avg >= 300.0F && avg < 600.0F ? "5min<x<10min" : (avg >= 600.0F && avg < 1200.0F ? "10min<x<20min" : (avg >= 1200.0F && avg < 1800.0F ? "20min<x<30min" : ">30min")))))))))))));
                        HashMap inner = new HashMap();
                        inner.put("period", bucket);
                        HashMap innermap = new HashMap();
                        innermap.put("avg_secs_per_diff(500)", inner);
                        this.analytics.reportEventWithParams("stat_gameplay", innermap);
                        PrefsStore sentPrefs = storage;
                        // The flag is set and committed right after the report, so shouldSend
                        // stays false on later flushes.
                        sentPrefs.putBoolean("stat_secs_per_diff_sent", true);
                        sentPrefs.commit();
                    }
                } catch (Exception e) {
                }

                this.resetSession(false);
            }
        }
    }


}
