package fileutil;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file or a directory with everything in it.
 */
public final class FileDeleter {

    private FileDeleter() {
    }

    /**
     * A missing file is no error; a file or directory that cannot be deleted throws IOException.
     */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
