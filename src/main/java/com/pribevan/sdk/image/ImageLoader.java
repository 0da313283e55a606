package com.pribevan.sdk.image;

/**
 * Holds only the listener type and can't be instantiated.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Told whether an image could be shown.
     */
    public interface ImageLoadListener {
        void onImageLoaded(boolean loaded);
    }
}
