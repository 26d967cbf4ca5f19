/*
 * Process-wide singleton: ImageLoadTask puts drawables in under their asset path, and getDrawable
 * either returns a hit or starts the caller's task to fill the miss.
 */
package com.prisanex.flat.design;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The decoded photos and thumbnails, shared by every screen and kept to an eighth of the heap.
 */
public final class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, BitmapDrawable> drawables;

    private BitmapCache() {
        // The limit and sizeOf both count bytes, so a 256 MB heap limit allows 32 MB of bitmaps.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset path, or starts the task that loads it and returns
     * null.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        // Each miss executes the given task. An AsyncTask runs only once, so callers pass a fresh
        // one each time, and null only for a path already cached.
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
