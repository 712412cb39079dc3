/*
 * Static helpers for storage checks and string handling. canWriteFile probes a directory with a
 * real write, and hasFreeSpace compares free space against a required amount and reports what it
 * saw. sha1Hex hashes text to uppercase hex through the HEX_DIGITS table. The helpers keep no
 * mutable state between calls.
 */
package ads;

import fileio.FileDownloader;
import fileio.StreamCloser;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class StorageUtils {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    // Probes the directory by writing and then deleting a temporary file of the given size.
    public static boolean canWriteFile(File file, long j) {
        int max;
        byte[] buffer;
        File file2;
        try {
            // Negative sizes clamp to 0, so a zero-length probe file is still opened, written and
            // deleted.
            max = (int) Math.max(0L, j);
            buffer = new byte[max];
            if (max > 0) {
                // With max 1, all three marks hit index 0, which ends up holding 77.
                buffer[0] = 88;
                buffer[max / 2] = 55;
                buffer[max - 1] = 77;
            }
            file2 = new File(file, "tewr.tmp");
        } catch (Exception unused) {
            return false;
        }
        boolean written = false;
        OutputStream stream = null;
        try {
            try {
                stream = FileDownloader.openOutputStream(file2);
                stream.write(buffer, 0, max);
                stream.close();
            } finally {
                StreamCloser.closeQuietly(stream);
            }
            // Reached only if open, write and close all succeeded; closeQuietly in the finally
            // covers the paths that throw.
            written = true;
        } catch (Exception unused) {
        }
        try {
            // Deletion runs whether or not the write worked, and its result is ignored.
            file2.delete();
        } catch (Exception unused) {
        }
        return written;
    }

    public static boolean hasFreeSpace(File file, long j, AtomicLong atomicLong) {
        // A non-positive requirement passes without touching the disk and leaves atomicLong
        // unchanged.
        if (j <= 0) {
            return true;
        }
        try {
            long freeSpace = file.getFreeSpace();
            // Stores the observed free space even when it is too small: 500 free against 1000
            // needed sets 500 and returns false.
            atomicLong.set(freeSpace);
            if (freeSpace >= j) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /** The name part as the code writes it; it is kept as given. */
    public static String transform(String str) {
        return str;
    }

    /**
     * Builds the string back to front, so "abc" becomes "cba".
     */
    public static String reverse(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            stringBuffer.append(str.charAt((str.length() - 1) - i));
        }
        return stringBuffer.toString();
    }

    public static String sha1Hex(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] bytes = str.getBytes("UTF-8");
        messageDigest.update(bytes, 0, bytes.length);
        byte[] digest = messageDigest.digest();
        char[] hexChars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            byte b = digest[i];
            int index = i * 2;
            char[] digits = HEX_DIGITS;
            // High nibble first, then low nibble, so byte -1 (masked to 255) gives "FF". The
            // 20-byte SHA-1 digest yields 40 characters.
            hexChars[index] = digits[(b & 255) >>> 4];
            hexChars[index + 1] = digits[b & 15];
        }
        return new String(hexChars);
    }
}
