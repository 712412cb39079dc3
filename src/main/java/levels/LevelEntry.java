package levels;

/**
 * One level of a candidate list: its id, the formats on the device and whether it was skipped.
 */
public final class LevelEntry {
    public final int levelId;
    public final LevelStats status;
    public boolean skipped;

    public LevelEntry(int levelId, LevelStats status) {
        this.levelId = levelId;
        this.status = status;
    }
}
