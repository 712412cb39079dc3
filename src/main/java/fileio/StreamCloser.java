package fileio;

import java.io.Closeable;

public final class StreamCloser {

    private StreamCloser() {
    }

    /** Closes the stream, if any, and ignores a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
