package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;

import display.BitmapDisplayer;

/**
 * The image loader's display options: callback holds the error drawable, cacheInMemory caches the
 * loaded bitmap in memory, decodeOptions are the decoding options and loader the displayer. (The
 * merged socket-connect role of this class is left out of the build.)
 */
public final class BitmapLoadCallback {

    public boolean cacheInMemory;
    public Object loader;
    public Object callback;
    public final int retryCount;

    /**
     * Only valid on a decoding-options instance. decodeOptions must be a BitmapFactory.Options.
     */
    public final void setPreferredConfig(Bitmap.Config bitmapConfig) {
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }

        // inPreferredConfig is merely a preference for the BitmapFactory.
        ((BitmapFactory.Options)this.decodeOptions).inPreferredConfig = bitmapConfig;
    }

    public final Comparable uri;
    public final Object decodeOptions;

    /**
     * Copies references, so the source's BitmapFactory.Options is shared, not duplicated. A
     * socket-role source fails the casts, for example a Uri stored in uri is not a Boolean.
     */
    public BitmapLoadCallback(BitmapLoadCallback options) {
        callback = (ColorDrawable)options.callback;
        cacheInMemory = options.cacheInMemory;
        retryCount = options.retryCount;
        decodeOptions = (BitmapFactory.Options)options.decodeOptions;
        uri = (Boolean)options.uri;
        loader = (BitmapDisplayer)options.loader;
    }

    /**
     * Defaults: no error drawable, no proxy, retryCount 3, fresh decode options and no uri.
     */
    public BitmapLoadCallback() {
        callback = null;
        cacheInMemory = false;
        retryCount = 3;
        decodeOptions = new BitmapFactory.Options();
        uri = null;
        loader = new BitmapDisplayer();
    }
}
