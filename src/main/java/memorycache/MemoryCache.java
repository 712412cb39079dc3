package memorycache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The image loader's memory cache: decoded bitmaps by key, the least recently used dropped once
 * their bytes pass the size limit.
 */
public final class MemoryCache {
    public final int maxSize;
    private final LruCache<String, Bitmap> cache;

    public MemoryCache(int maxSize) {
        this.maxSize = maxSize;
        this.cache = new LruCache<String, Bitmap>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
