package com.pribevan.sdk.bitmap;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

/**
 * Decoded images kept in memory. Each cache is held by a retained, view-less fragment, so it
 * outlives a screen rotation.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private final LruCache<String, Bitmap> memoryCache;

    private ImageCache(CacheParams params) {
        // The limit is in kilobytes, matching sizeOf.
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so tiny bitmaps still count toward the limit.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache of that name kept in fragmentManager, made on the first call.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, CacheParams params) {
        // The name is part of the tag, so caches of different names live side by side.
        String tag = TAG + params.uniqueName;
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss lets this run after state is saved, though the fragment may
            // then be lost and remade on a later call.
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        // Only the first call's params take effect; later calls return the existing cache
        // unchanged.
        if (fragment.cache == null) {
            fragment.cache = new ImageCache(params);
        }
        return fragment.cache;
    }

    public Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    public void addBitmap(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public static class CacheParams {
        final String uniqueName;
        /**
         * Default limit of 5 MB.
         */
        int memCacheSizeKb = 5 * 1024;

        public CacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * The share of the app's maximum heap the cache may fill, e.g. 0.2f for a fifth.
         */
        public void setMemCacheSizePercent(float percent) {
            // percent is a fraction, not 0 to 100: with a 64 MB heap, 0.2 gives 13107 KB. Set it
            // before getInstance, or it is ignored.
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and its cache, across configuration changes.
            setRetainInstance(true);
        }
    }
}
