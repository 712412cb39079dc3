package codec;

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
}
