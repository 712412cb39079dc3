package levels;

/**
 * Which picture formats of a level are on the device: {@link #format1} is 1 when the format-1
 * files are there, {@link #format2} is 2 when the format-2 files are there, 0 otherwise. Embedded
 * levels come in format 2 only (GameConstants.defaultRange).
 */
public final class LevelStats {
    public final int format1;
    public final int format2;

    public LevelStats(int format1, int format2) {
        this.format1 = format1;
        this.format2 = format2;
    }

    /** True when at least one format of the level is on the device. */
    public boolean isAvailable() {
        return format1 != 0 || format2 != 0;
    }

    /**
     * The format to load for the wanted images set (1 or 2): the wanted one when it is there, else
     * the other one, 0 when none is there.
     */
    public int pickFormat(int imagesSet) {
        if (imagesSet == 1) {
            return format1 != 0 ? format1 : format2;
        }
        return format2 != 0 ? format2 : format1;
    }
}
