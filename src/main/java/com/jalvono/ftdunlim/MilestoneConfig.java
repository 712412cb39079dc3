/*
 * Abstract base that implements GameConstants to use its constants. It holds three static default
 * milestone lists, filled once in the static initializer, and four per-instance lists that start
 * out null and have no initializer in this class.
 */
package com.jalvono.ftdunlim;

import java.util.ArrayList;

/**
 * The lists hold boxed Integers. final fixes only the reference; the list contents stay mutable.
 * Each config takes its primary and secondary milestones from the default lists.
 */
public abstract class MilestoneConfig implements GameConstants {
    /**
     * Initialized at its declaration, which runs before the static block; the static block then
     * appends its values to this list.
     */
    public static final ArrayList primaryMilestoneDefaults = new ArrayList();
    public static final ArrayList qualityWeights;
    public static final ArrayList secondaryMilestoneDefaults;
    public ArrayList primaryMilestones;
    public ArrayList secondaryMilestones;
    public ArrayList pendingItems;
    public ArrayList queuedItems;

    static {

        // The primary defaults are 10, 30, 100, 200 and 300. qualityWeights holds four values, one
        // fewer than the primary list.
        Integer value = 10;
        primaryMilestoneDefaults.add(value);
        value = 30;
        primaryMilestoneDefaults.add(value);
        value = 100;
        primaryMilestoneDefaults.add(value);
        value = 200;
        primaryMilestoneDefaults.add(value);
        value = 300;
        primaryMilestoneDefaults.add(value);
        qualityWeights = new ArrayList();
        value = 5;
        qualityWeights.add(value);
        value = 25;
        qualityWeights.add(value);
        value = 95;
        qualityWeights.add(value);
        value = 195;
        qualityWeights.add(value);
        secondaryMilestoneDefaults = new ArrayList();

        // The three secondary defaults, 55, 30 and 15, add up to 100.
        value = 55;
        secondaryMilestoneDefaults.add(value);
        value = 30;
        secondaryMilestoneDefaults.add(value);
        value = 15;
        secondaryMilestoneDefaults.add(value);
    }
}
