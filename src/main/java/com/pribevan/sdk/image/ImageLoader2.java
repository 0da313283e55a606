package com.pribevan.sdk.image;

public final class ImageLoader2 {

    private ImageLoader2() {
    }

    /**
     * Told whether an image could be shown.
     */
    public interface ImageLoadListener {
        void onImageLoaded(boolean loaded);
    }
}
