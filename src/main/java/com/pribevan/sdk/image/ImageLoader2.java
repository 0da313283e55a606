package com.pribevan.sdk.image;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class.
 */
public class ImageLoader2 {
    public interface ImageLoadListener {
        void onImageLoaded(boolean loaded);
    }
}
