package diskcache;

import common.TypedComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image loader's disk cache: one file per image URI, named by the name generator, in the cache
 * directory (the reserve directory when the first cannot be written).
 */
public final class DiskCache {
    public final File cacheDir;
    public final File reserveCacheDir;
    public final TypedComponent fileNameGenerator;

    public DiskCache(File cacheDir, File reserveCacheDir, TypedComponent fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    /** The cache file of the URI (it may not exist yet). */
    public File getFile(String uri) {
        String name = fileNameGenerator.generateName(uri);
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs() && reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
            dir = reserveCacheDir;
        }
        return new File(dir, name);
    }

    /** Stores the stream as the URI's file; a partly written file is removed. */
    public File save(String uri, InputStream stream) throws IOException {
        File file = getFile(uri);
        File tmp = new File(file.getPath() + ".tmp");
        boolean saved = false;
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            saved = true;
        } finally {
            if (!saved || !tmp.renameTo(file)) {
                tmp.delete();
            }
        }
        return file;
    }
}
