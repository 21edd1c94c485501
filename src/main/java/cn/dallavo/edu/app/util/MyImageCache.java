/*
 * Keyed by ImageLoader's cache key and sized by each bitmap's byte count, so the least recently
 * used bitmaps are evicted first.
 */
package cn.dallavo.edu.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * An in-memory bitmap cache for Volley's ImageLoader, bounded at 4 MiB.
 */
public class MyImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Example: a 200 × 200 ARGB_8888 bitmap counts 160,000 bytes.
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
