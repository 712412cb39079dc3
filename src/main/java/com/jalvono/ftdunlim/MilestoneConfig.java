package com.jalvono.ftdunlim;

import java.util.ArrayList;

/**
 * The lists hold boxed Integers. final fixes only the reference; the list contents stay mutable.
 */
public abstract class MilestoneConfig implements GameConstants {
    public static final ArrayList primaryMilestones = new ArrayList();
    public static final ArrayList tertiaryMilestones;
    public static final ArrayList secondaryMilestones;
    public ArrayList pendingItems;
    public ArrayList queuedItems;

    static {

        Integer value = 10;
        primaryMilestones.add(value);
        value = 30;
        primaryMilestones.add(value);
        value = 100;
        primaryMilestones.add(value);
        value = 200;
        primaryMilestones.add(value);
        value = 300;
        primaryMilestones.add(value);
        // Each entry is 5 below a primary milestone: 10, 30, 100 and 200 give 5, 25, 95 and 195.
        tertiaryMilestones = new ArrayList();
        value = 5;
        tertiaryMilestones.add(value);
        value = 25;
        tertiaryMilestones.add(value);
        value = 95;
        tertiaryMilestones.add(value);
        value = 195;
        tertiaryMilestones.add(value);
        secondaryMilestones = new ArrayList();

        // Stored in descending order, unlike the other two lists.
        value = 55;
        secondaryMilestones.add(value);
        value = 30;
        secondaryMilestones.add(value);
        value = 15;
        secondaryMilestones.add(value);
    }
}
