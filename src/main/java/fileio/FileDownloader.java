package fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the files that the game has downloaded.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return new FileOutputStream(file);
    }

    public static byte[] load(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static String read(File file) throws IOException {
        return new String(load(file), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws IOException {
        OutputStream stream = openOutputStream(file);
        try {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            StreamCloser.closeQuietly(stream);
        }
    }
}
