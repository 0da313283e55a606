package com.pribevan.sdk.bitmap;

import android.content.Context;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class.
 */
public class ImageCache {
    public static class CacheParams {
        final String uniqueName;
        float memCacheSizePercent;

        public CacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
