package results;

/**
 * The result codes of a level download, and the name of the directory that downloads go to.
 */
public final class ResultCodes {

    public static final int OK = 0;
    /** The server could not be reached or the connection broke. */
    public static final int NETWORK_ERROR = 1;
    /** The server answered with an HTTP error. */
    public static final int HTTP_ERROR = 2;
    /** The file could not be written or unpacked. */
    public static final int STORAGE_ERROR = 3;
    /** The download finished but the level could not be taken into the game. */
    public static final int NOT_ACCEPTED = 7;

    private ResultCodes() {
    }

    /** Whether another server may succeed where this result failed. */
    public static boolean isRetryable(int code) {
        return code == NETWORK_ERROR || code == HTTP_ERROR;
    }

    /** The parts joined into one path name. */
    public static String buildPath(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            path.append(part);
        }
        return path.toString();
    }
}
