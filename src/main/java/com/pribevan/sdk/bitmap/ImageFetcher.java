package com.pribevan.sdk.bitmap;

import android.app.FragmentManager;
import android.content.Context;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class. Loads without a cache.
 */
public class ImageFetcher extends com.pribevan.sdk.image.ImageFetcher {
    public ImageFetcher(Context context, int imageSize) {
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.CacheParams params) {
    }

    public void setImageFadeIn(boolean fadeIn) {
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
    }

    public void flushCache() {
    }

    public void closeCache() {
    }
}
