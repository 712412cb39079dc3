/*
 * Event object that carries a LevelCounts value to its subscribers, such as LevelStatsDialog.
 */
package app.dialog2;

import payloads.LevelCounts;

public final class CountsEvent {
    public LevelCounts counts;
}
