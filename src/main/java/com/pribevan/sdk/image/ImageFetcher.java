package com.pribevan.sdk.image;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class. Loads a local image file into a view.
 */
public class ImageFetcher {
    public void loadImage(String path, ImageView imageView) {
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
