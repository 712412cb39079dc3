package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache directories of the image loader.
 */
public final class CustomFontHelper {
    private CustomFontHelper() {
    }

    /**
     * The app's cache directory: with preferExternal the external one when storage is mounted
     * (and writable), else the internal one; the internal one when neither can be had.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File(context.getFilesDir().getParentFile(), "cache");
            dir.mkdirs();
        }
        return dir;
    }
}
