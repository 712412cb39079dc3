package levels;

/**
 * The level file formats by version number: version 1 pictures are 640 x 480, version 2 pictures
 * 960 x 640 (embedded levels are version 2). A level's directory is named
 * filePrefix + levelId + suffix(version).
 */
public final class LevelFormat {
    private LevelFormat() {
    }

    /** The stored preference value of a choice (the found-difference appearing mode 1..3). */
    public static String choiceValue(int choice) {
        return "" + choice;
    }

    /** The path suffix of a format version. */
    public static String suffix(int version) {
        return "_" + version;
    }

    /** The canvas width of a format version. */
    public static int canvasWidth(int version) {
        return version == 1 ? 640 : 960;
    }
}
