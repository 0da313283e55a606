/*
 * Keeps one application-wide Volley request queue and one image loader, both created lazily on
 * first use; the loader sends its fetches through that same queue and keeps decoded bitmaps in an
 * in-memory LRU cache keyed by URL.
 */
package com.bradevik.hanchu.activities.login;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue and the image loader (with a memory cache)
 * that every screen's network images use.
 */
public class AppControllerActivity extends Application {

    private static AppControllerActivity mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized AppControllerActivity getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Cache sized in kilobytes: an eighth of the memory the VM may use.
                private final LruCache<String, Bitmap> cache =
                        new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                            @Override
                            protected int sizeOf(String key, Bitmap bitmap) {
                                // Sizes are in kilobytes to match the limit: with a 256 MB heap
                                // the limit is 262144 / 8 = 32768 KB, and a 1024x1024 ARGB_8888
                                // bitmap counts 4096 KB, so about eight of those fit before the
                                // least recently used ones are evicted.
                                return bitmap.getByteCount() / 1024;
                            }
                        };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
