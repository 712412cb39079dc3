package levels;

/**
 * A picked level: its id, the formats on the device, and the list it was picked from.
 */
public final class LevelPick {
    public final int levelId;
    public final LevelStats formats;
    public final LevelEntryList source;

    public LevelPick(LevelEntry entry, LevelEntryList source) {
        this.levelId = entry.levelId;
        this.formats = entry.status;
        this.source = source;
    }

    public LevelPick(int levelId, LevelStats formats) {
        this.levelId = levelId;
        this.formats = formats;
        this.source = null;
    }

    /** True when the level can be loaded now: a format of it is on the device. */
    public boolean isReady() {
        return formats != null && formats.isAvailable();
    }

    /** The format to load for the wanted images set; 0 when none is on the device. */
    public int getLevelId(int imagesSet) {
        return formats != null ? formats.pickFormat(imagesSet) : 0;
    }
}
