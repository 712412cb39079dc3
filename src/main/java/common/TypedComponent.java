package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * A small part of the image loader, chosen by kind: 4 names the disk-cache file of an image URI,
 * 6 decodes an image file into a bitmap.
 */
public final class TypedComponent {
    public final int kind;

    public TypedComponent(int kind) {
        this.kind = kind;
    }

    /** Kind 4: the cache file name of the URI, from its hash code. */
    public String generateName(String uri) {
        return String.valueOf(uri.hashCode());
    }

    /**
     * Kind 6: decodes the file with the given options, scaled down by powers of two while both
     * sides stay at least maxWidth x maxHeight (0: no limit). Null when the file is not an image.
     */
    public Bitmap decode(File file, BitmapFactory.Options options, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (options != null) {
            decodeOptions.inPreferredConfig = options.inPreferredConfig;
        }
        decodeOptions.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
    }
}
