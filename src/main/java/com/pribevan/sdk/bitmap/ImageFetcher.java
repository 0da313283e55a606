package com.pribevan.sdk.bitmap;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads local image files, shrunk to about the given size, through an ImageCache.
 */
public class ImageFetcher extends com.pribevan.sdk.image.ImageFetcher {
    private final int imageSize;
    private ImageCache imageCache;

    /**
     * imageSize: the longest side, in pixels, that a decoded image needs.
     */
    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.CacheParams cacheParams) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * The cache is held in memory only, so there is nothing to write out.
     */
    public void flushCache() {
    }

    /**
     * Lets go of the cache; its retained fragment keeps it for the next fetcher.
     */
    public void closeCache() {
        imageCache = null;
    }

    @Override
    protected Bitmap getBitmapFromCache(String path) {
        // Read once, so a closeCache between the null check and the use cannot cause a
        // NullPointerException.
        ImageCache cache = imageCache;
        return cache == null ? null : cache.getBitmap(path);
    }

    @Override
    protected void addBitmapToCache(String path, Bitmap bitmap) {
        ImageCache cache = imageCache;
        if (cache != null) {
            cache.addBitmap(path, bitmap);
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps the longer side at imageSize or
     * more: a 2000 px side with imageSize 480 is read at a quarter, 500 px.
     */
    @Override
    protected Bitmap processBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // An imageSize of 0 or less keeps sampleSize at 1, the full size.
        while (imageSize > 0 && longerSide / (sampleSize * 2) >= imageSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
