/*
 * Holds the tutorial funnel's steps as fixed constants, each pairing a funnel index with an event
 * key and type. The constants are declared in funnel order, so the indices rise from 100 to 210 in
 * steps of 5. Step 1's enter event is the only one that opens the funnel; every other constant is
 * reported as a step of it.
 */
package com.jalvono.ftdunlim;

/**
 * Steps of the tutorial funnel: the tutorial steps entered and answered, the hide-found offer and
 * the n-th item found. id is the step's index in the funnel, name its event key, priority the
 * funnel event type (1 starts the funnel, 2 is a step of a started funnel).
 */
public final class ItemFoundSteps {
    /**
     * The only constant with type 1, so it is the one that starts the funnel.
     */
    public static final ItemFoundSteps STEP_1_ENTER_GOAL = new ItemFoundSteps(100, "t1_enter", 1);
    public static final ItemFoundSteps STEP_1_EVENT_GOAL = new ItemFoundSteps(105, "t1_goal", 2);
    public static final ItemFoundSteps STEP_2_ENTER = new ItemFoundSteps(110, "t2_enter", 2);
    public static final ItemFoundSteps STEP_2_EVENT = new ItemFoundSteps(115, "t2", 2);
    public static final ItemFoundSteps STEP_3_ENTER = new ItemFoundSteps(120, "t3_enter", 2);
    public static final ItemFoundSteps STEP_3_EVENT = new ItemFoundSteps(125, "t3", 2);
    /**
     * The automatic variants of step 3 have their own indices, 130 and 135, between step 3 and
     * step 4.
     */
    public static final ItemFoundSteps STEP_3_ENTER_AUTO = new ItemFoundSteps(130, "t3_enter_auto", 2);
    public static final ItemFoundSteps STEP_3_EVENT_AUTO = new ItemFoundSteps(135, "t3_auto", 2);
    public static final ItemFoundSteps STEP_4_ENTER = new ItemFoundSteps(140, "t4_enter", 2);
    public static final ItemFoundSteps STEP_4_EVENT = new ItemFoundSteps(145, "t4", 2);
    public static final ItemFoundSteps STEP_5_ENTER = new ItemFoundSteps(150, "t5_enter", 2);
    public static final ItemFoundSteps STEP_5_EVENT = new ItemFoundSteps(155, "t5", 2);
    public static final ItemFoundSteps STEP_6_ENTER = new ItemFoundSteps(160, "t6_enter", 2);
    public static final ItemFoundSteps STEP_6_EVENT = new ItemFoundSteps(165, "t6", 2);
    public static final ItemFoundSteps HIDE_FOUND_AGREE_EVENT = new ItemFoundSteps(170, "hide_found_agree", 2);
    public static final ItemFoundSteps HIDE_FOUND_DECLINE_EVENT = new ItemFoundSteps(175, "hide_found_decline", 2);
    /**
     * Only the 2nd, 3rd, 5th, 6th, 7th, 9th and 10th found items have a step; other counts have no
     * constant here.
     */
    public static final ItemFoundSteps STEP_2ND_ITEM_FOUND = new ItemFoundSteps(180, "found_2", 2);
    public static final ItemFoundSteps STEP_3RD_ITEM_FOUND = new ItemFoundSteps(185, "found_3", 2);
    public static final ItemFoundSteps STEP_5TH_ITEM_FOUND = new ItemFoundSteps(190, "found_5", 2);
    public static final ItemFoundSteps STEP_6TH_ITEM_FOUND = new ItemFoundSteps(195, "found_6", 2);
    public static final ItemFoundSteps STEP_7TH_ITEM_FOUND = new ItemFoundSteps(200, "found_7", 2);
    public static final ItemFoundSteps STEP_9TH_ITEM_FOUND = new ItemFoundSteps(205, "found_9", 2);
    public static final ItemFoundSteps STEP_10TH_ITEM_FOUND = new ItemFoundSteps(210, "found_10", 2);

    /**
     * Unique across all 23 constants; for example the seventh item found is 100 + 22 × 5 = 210.
     */
    public final int id;
    public final String name;
    public final int priority;

    public ItemFoundSteps(int id, String name, int priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }
}
