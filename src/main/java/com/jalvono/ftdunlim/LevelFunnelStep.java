/*
 * Holds one immutable step object per tracked level and sub-step, so that other code can pass a
 * step by constant rather than by raw numbers. Each object only carries its three public final
 * values. There are no lookup methods, so a step is found by referring to its constant directly.
 */
package com.jalvono.ftdunlim;

/**
 * Steps of the levels funnel for the tracked level numbers (1-10, 15, 20, 30, 50, 100): level
 * entered, level ended (won or failed) and how it was left. id is the step's index in the funnel,
 * name its event key, priority the funnel event type (1 starts the funnel, 2 is a later step).
 */
public final class LevelFunnelStep {
    /**
     * Ids follow level × 10 plus 0 for enter, 1 for the ended event and 2 for how the level was
     * left. For example, level 15 gives ids 150, 151 and 152. This constant is the only step here
     * with priority 1, so entering level 1 is the only step that starts the funnel.
     */
    public static final LevelFunnelStep LEVEL_1_ENTER = new LevelFunnelStep(10, "l1_enter", 1);
    public static final LevelFunnelStep LEVEL_1_EVENT = new LevelFunnelStep(11, "l1", 2);
    public static final LevelFunnelStep LEVEL_1_HOW = new LevelFunnelStep(12, "l1_how", 2);
    /**
     * From level 2 on, every step has priority 2, including the enter steps, so each one counts as
     * a later step of the same funnel.
     */
    public static final LevelFunnelStep LEVEL_2_ENTER = new LevelFunnelStep(20, "l2_enter", 2);
    public static final LevelFunnelStep LEVEL_2_EVENT = new LevelFunnelStep(21, "l2", 2);
    public static final LevelFunnelStep LEVEL_2_HOW = new LevelFunnelStep(22, "l2_how", 2);
    public static final LevelFunnelStep LEVEL_3_ENTER = new LevelFunnelStep(30, "l3_enter", 2);
    public static final LevelFunnelStep LEVEL_3_EVENT = new LevelFunnelStep(31, "l3", 2);
    public static final LevelFunnelStep LEVEL_3_HOW = new LevelFunnelStep(32, "l3_how", 2);
    public static final LevelFunnelStep LEVEL_4_ENTER = new LevelFunnelStep(40, "l4_enter", 2);
    public static final LevelFunnelStep LEVEL_4_EVENT = new LevelFunnelStep(41, "l4", 2);
    public static final LevelFunnelStep LEVEL_4_HOW = new LevelFunnelStep(42, "l4_how", 2);
    public static final LevelFunnelStep LEVEL_5_ENTER = new LevelFunnelStep(50, "l5_enter", 2);
    public static final LevelFunnelStep LEVEL_5_EVENT = new LevelFunnelStep(51, "l5", 2);
    public static final LevelFunnelStep LEVEL_5_HOW = new LevelFunnelStep(52, "l5_how", 2);
    public static final LevelFunnelStep LEVEL_6_ENTER = new LevelFunnelStep(60, "l6_enter", 2);
    public static final LevelFunnelStep LEVEL_6_EVENT = new LevelFunnelStep(61, "l6", 2);
    public static final LevelFunnelStep LEVEL_6_HOW = new LevelFunnelStep(62, "l6_how", 2);
    public static final LevelFunnelStep LEVEL_7_ENTER = new LevelFunnelStep(70, "l7_enter", 2);
    public static final LevelFunnelStep LEVEL_7_EVENT = new LevelFunnelStep(71, "l7", 2);
    public static final LevelFunnelStep LEVEL_7_HOW = new LevelFunnelStep(72, "l7_how", 2);
    public static final LevelFunnelStep LEVEL_8_ENTER = new LevelFunnelStep(80, "l8_enter", 2);
    public static final LevelFunnelStep LEVEL_8_EVENT = new LevelFunnelStep(81, "l8", 2);
    public static final LevelFunnelStep LEVEL_8_HOW = new LevelFunnelStep(82, "l8_how", 2);
    public static final LevelFunnelStep LEVEL_9_ENTER = new LevelFunnelStep(90, "l9_enter", 2);
    public static final LevelFunnelStep LEVEL_9_EVENT = new LevelFunnelStep(91, "l9", 2);
    public static final LevelFunnelStep LEVEL_9_HOW = new LevelFunnelStep(92, "l9_how", 2);
    public static final LevelFunnelStep LEVEL_10_ENTER = new LevelFunnelStep(100, "l10_enter", 2);
    public static final LevelFunnelStep LEVEL_10_EVENT = new LevelFunnelStep(101, "l10", 2);
    public static final LevelFunnelStep LEVEL_10_HOW = new LevelFunnelStep(102, "l10_how", 2);
    /**
     * After level 10 the tracked levels jump to 15, 20, 30, 50 and 100. The same × 10 scheme keeps
     * ids unique and rising with level and sub-step.
     */
    public static final LevelFunnelStep LEVEL_15_ENTER = new LevelFunnelStep(150, "l15_enter", 2);
    public static final LevelFunnelStep LEVEL_15_EVENT = new LevelFunnelStep(151, "l15", 2);
    public static final LevelFunnelStep LEVEL_15_HOW = new LevelFunnelStep(152, "l15_how", 2);
    public static final LevelFunnelStep LEVEL_20_ENTER = new LevelFunnelStep(200, "l20_enter", 2);
    public static final LevelFunnelStep LEVEL_20_EVENT = new LevelFunnelStep(201, "l20", 2);
    public static final LevelFunnelStep LEVEL_20_HOW = new LevelFunnelStep(202, "l20_how", 2);
    public static final LevelFunnelStep LEVEL_30_ENTER = new LevelFunnelStep(300, "l30_enter", 2);
    public static final LevelFunnelStep LEVEL_30_EVENT = new LevelFunnelStep(301, "l30", 2);
    public static final LevelFunnelStep LEVEL_30_HOW = new LevelFunnelStep(302, "l30_how", 2);
    public static final LevelFunnelStep LEVEL_50_ENTER = new LevelFunnelStep(500, "l50_enter", 2);
    public static final LevelFunnelStep LEVEL_50_EVENT = new LevelFunnelStep(501, "l50", 2);
    public static final LevelFunnelStep LEVEL_50_HOW = new LevelFunnelStep(502, "l50_how", 2);
    /**
     * Level 100 has two steps, enter and event, with ids 1000 and 1001.
     */
    public static final LevelFunnelStep LEVEL_100_ENTER = new LevelFunnelStep(1000, "l100_enter", 2);
    public static final LevelFunnelStep LEVEL_100_EVENT = new LevelFunnelStep(1001, "l100", 2);

    /**
     * Unique among the constants. Sorting by id orders steps by level first, then enter, event,
     * how.
     */
    public final int id;
    /**
     * Event key, one of "l<n>_enter", "l<n>" or "l<n>_how" for level n.
     */
    public final String name;
    /**
     * Either 1 or 2 in the constants.
     */
    public final int priority;

    /**
     * Stores the values as given, with no check that the id matches the name or that priority is 1
     * or 2.
     */
    public LevelFunnelStep(int id, String name, int priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }
}
