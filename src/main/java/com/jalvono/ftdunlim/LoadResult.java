package com.jalvono.ftdunlim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalvono.ftdunlim.storage.Level;

/**
 * What LevelLoadTask hands to the UI thread: the request, whether it worked, the background, the
 * two composed pictures with their canvases, the level and the item bitmaps; on failure the step
 * that failed.
 */
public final class LoadResult {
    public final FileEntry request;
    public final boolean success;
    public final Bitmap sourceBitmap;
    public final Bitmap backBitmap;
    public final Bitmap frontBitmap;
    public final Canvas backCanvas;
    public final Canvas frontCanvas;
    public final Level level;
    public final Bitmap[] bitmaps;
    public int errorStep;

    public LoadResult(FileEntry request, boolean success, Bitmap sourceBitmap, Bitmap backBitmap, Bitmap frontBitmap,
                      Canvas backCanvas, Canvas frontCanvas, Level level, Bitmap[] bitmaps) {
        this.request = request;
        this.success = success;
        this.sourceBitmap = sourceBitmap;
        this.backBitmap = backBitmap;
        this.frontBitmap = frontBitmap;
        this.backCanvas = backCanvas;
        this.frontCanvas = frontCanvas;
        this.level = level;
        this.bitmaps = bitmaps;
    }
}
