package levels;

/**
 * A range of level ids, both ends included; posted when new levels become known.
 */
public final class LevelRange {
    public final int first;
    public final int last;

    public LevelRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
