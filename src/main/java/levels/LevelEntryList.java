package levels;

import java.util.ArrayList;

/**
 * Candidate levels: the entries with their formats, and their ids in the same order.
 */
public final class LevelEntryList {
    public final ArrayList<LevelEntry> entries = new ArrayList<>();
    public final ArrayList<Integer> ids = new ArrayList<>();

    /**
     * Brings the ids in step with the entries, so both can be filtered with the same set before a
     * pick.
     */
    public void prepare() {
        ids.clear();
        for (LevelEntry entry : entries) {
            ids.add(entry.levelId);
        }
    }

    public void addAll(LevelEntryList other) {
        if (other != null) {
            entries.addAll(other.entries);
            ids.addAll(other.ids);
        }
    }
}
