/*
 * Settings snapshot taken from a Builder, holding the executors, caches, decode options and
 * downloader wrappers the loading code reads.
 */
package imageloader;

import android.content.res.Resources;

import app.ads.rendering.TypedHolder;

import common.TypedComponent;
import diskcache.DiskCache;
import memorycache.MemoryCache;

import java.util.concurrent.ThreadPoolExecutor;

public final class ImageLoaderConfig {

    public final Resources resources;

    public final int maxWidth;
    public final int maxHeight;

    public final ThreadPoolExecutor taskExecutor;
    public final ThreadPoolExecutor loadExecutor;
    public final boolean writeOnlyCache;
    public final boolean cacheOnDisk;
    public final DiskCache diskCache;
    public final MemoryCache memoryCache;
    public final TypedComponent processor;
    public final BitmapLoadCallback decodeConfig;
    public final ImageDownloader imageDownloader;
    
    public final int threadPriority;
    public final int threadCount;
    public final int threadPriorityKind;

    public final TypedHolder downloader;
    public final TypedHolder decoder;

    /**
     * Copies the builder's values as they stand, so Builder.build must fill the defaults first.
     */
    public ImageLoaderConfig(Builder builder) {
        this.resources = builder.context.getResources();
        // maxWidth and maxHeight stay 0 (no limit) unless set on the builder.
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        taskExecutor = builder.taskExecutor;
        loadExecutor = builder.loadExecutor;
        // Fixed at 3, 3 and 1, the same arguments Builder passes to RequestFactory.createExecutor
        // for its default executors.
        threadPriority = 3;
        threadCount = 3;
        threadPriorityKind = 1;
        diskCache = builder.diskCache;
        memoryCache = builder.memoryCache;
        decodeConfig = builder.decodeConfig;
        imageDownloader = builder.imageDownloader;
        processor = builder.processor;
        // Each flag is true only when the caller supplied the matching executor before build.
        writeOnlyCache = builder.taskExecutorSet;
        cacheOnDisk = builder.loadExecutorSet;
        // Both wrappers take imageDownloader, so they must be created after it is assigned.
        this.downloader = new TypedHolder(imageDownloader, 7);
        this.decoder = new TypedHolder(imageDownloader, 5);
    }
}
