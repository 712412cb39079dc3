package download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fileio.FileDownloader;
import fileio.StreamCloser;

/**
 * Unpacks a downloaded level pack into the directory it was downloaded to.
 */
public final class ZipUnpacker {

    public void unpack(File zipFile, File targetDir) throws IOException {
        String root = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                OutputStream out = FileDownloader.openOutputStream(file);
                try {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    StreamCloser.closeQuietly(out);
                }
            }
        } finally {
            StreamCloser.closeQuietly(zip);
        }
    }
}
