/*
 * Collects optional image loader settings. In build, every setting left null gets a default before
 * the builder is handed to ImageLoaderConfig. Executors, disk cache, memory cache, downloader,
 * processor and decode options are each defaulted on their own.
 */
package imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import common.TypedComponent;
import diskcache.DiskCache;
import executors.RequestFactory;
import memorycache.MemoryCache;
import storage.CustomFontHelper;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class Builder {

        public final Context context;
        public int maxWidth = 0;
        public int maxHeight = 0;
        public ThreadPoolExecutor taskExecutor = null;
        public ThreadPoolExecutor loadExecutor = null;
        public boolean taskExecutorSet = false;
        public boolean loadExecutorSet = false;
        public MemoryCache memoryCache = null;
        public DiskCache diskCache = null;
        public TypedComponent diskCacheSupplier = null;
        public ImageDownloader imageDownloader = null;
        public TypedComponent processor = null;
        public BitmapLoadCallback decodeConfig = null;


        /**
         * Only the application context is kept, so the builder holds no reference to the possibly
         * shorter-lived context passed in.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }


        public final ImageLoaderConfig build() {
            // A supplied executor is kept as is and flagged. ImageLoaderConfig copies
            // taskExecutorSet into writeOnlyCache and loadExecutorSet into cacheOnDisk.
            if (taskExecutor == null) {
                taskExecutor = RequestFactory.createExecutor(3, 3, 1);
            } else {
                taskExecutorSet = true;
            }

            if (loadExecutor == null) {
                loadExecutor = RequestFactory.createExecutor(3, 3, 1);
            } else {
                loadExecutorSet = true;
            }

            if (diskCache == null) {
                if (diskCacheSupplier == null) {
                    diskCacheSupplier = new TypedComponent(4);
                }

                Context ctx = context;
                TypedComponent filename = diskCacheSupplier;
                File cacheDir = CustomFontHelper.getCacheDirectory(ctx, false);
                File dir = new File(cacheDir, "uil-images");
                // If the uil-images subfolder neither exists nor can be created, images go
                // straight into the cache directory itself.
                if (!dir.exists() && !dir.mkdir()) {
                    dir = cacheDir;
                }

                File dir0 = CustomFontHelper.getCacheDirectory(ctx, true);
                diskCache = new DiskCache(dir0, dir, filename);
            }
            if (memoryCache == null) {
                ActivityManager ma = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                int memoryClass = ma.getMemoryClass();
                boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                // With the large-heap flag set, the large memory class replaces the normal one.
                if (largeHeap) {
                    memoryClass = ma.getLargeMemoryClass();
                }
                // The cache gets one eighth of the memory class in bytes: a 64 MB class gives
                // 67108864 / 8 = 8388608 bytes.
                memoryClass *= 1048576;
                memoryClass /= 8;
                memoryCache = new MemoryCache(memoryClass);
            }

            if (imageDownloader == null) {
                imageDownloader = new ImageDownloader(context);
            }

            if (processor == null) {
                processor = new TypedComponent(6);
            }

            if (decodeConfig == null) {
                BitmapLoadCallback tmp = new BitmapLoadCallback();
                // The default decode options are a copy of a freshly built default instance, which
                // has three retries, a new BitmapFactory.Options and a new displayer.
                decodeConfig = new BitmapLoadCallback(tmp);
            }

            return new ImageLoaderConfig(this);
        }
}
