package codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The level files' own cipher: the info JSON and the item images of a level are stored XORed with a
 * key stream. The stream is made block by block: block n (blockSize bytes) is XORed with
 * SHA-256(key + ":" + n), repeated over the block. Applying it twice gives the input back, so
 * encode and decode are the same operation.
 *
 * The loader (LevelLoadTask) decodes the info file with blockSize LevelIndexSource(32, x).d(0) = 32
 * and key buildLevelKeyAlt(levelId), and each item image with blockSize
 * ShiftedIndexSource(12, x).indexFor(0) = 4096 and key buildLevelKey(levelId).
 */
public final class LevelCipher {
    private LevelCipher() {
    }

    public static byte[] decode(int blockSize, String key, byte[] bytes) {
        return apply(blockSize, key, bytes);
    }

    public static byte[] encode(int blockSize, String key, byte[] bytes) {
        return apply(blockSize, key, bytes);
    }

    private static byte[] apply(int blockSize, String key, byte[] bytes) {
        if (blockSize <= 0) {
            throw new IllegalArgumentException("blockSize " + blockSize);
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] out = new byte[bytes.length];
        byte[] stream = null;
        for (int i = 0; i < bytes.length; i++) {
            int inBlock = i % blockSize;
            if (inBlock == 0) {
                stream = digest.digest((key + ":" + (i / blockSize)).getBytes(StandardCharsets.UTF_8));
            }
            out[i] = (byte) (bytes[i] ^ stream[inBlock % stream.length]);
        }
        return out;
    }
}
