package codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String and byte codecs of the game.
 */
public final class ColorConverter {
    private ColorConverter() {
    }

    /**
     * Decodes a level file (info JSON or item image); the matching encoder is LevelCipher.encode.
     */
    public static byte[] decode(int blockSize, String key, byte[] bytes) {
        return LevelCipher.decode(blockSize, key, bytes);
    }

    /** The text as one URL path segment (UTF-8, percent-encoded). */
    public static String convert(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as one URL path segment (UTF-8, percent-encoded). */
    public static String encode(String text) {
        return convert(text);
    }

    /** A package id as one URL path segment. */
    public static String packageSegment(String packageId) {
        return convert(packageId);
    }

    /** A package id as one URL path segment. */
    public static String toPathSegment(String packageId) {
        return convert(packageId);
    }

    /** The value, which must be set; a missing one is reported under its name. */
    public static String convertValue(String name, String value) {
        if (value == null) {
            throw new NullPointerException(name + " is null");
        }
        return value;
    }
}
