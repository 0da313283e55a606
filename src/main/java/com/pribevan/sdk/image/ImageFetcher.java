package com.pribevan.sdk.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the main thread. Subclasses decode the image and may keep a
 * cache.
 */
public abstract class ImageFetcher {
    private static final int FADE_IN_TIME = 200;

    private boolean fadeInBitmap = true;
    /**
     * volatile because it is written on the main thread and read in doInBackground on a worker
     * thread.
     */
    private volatile boolean exitTasksEarly = false;

    /**
     * Shows the image at path in imageView: at once from the cache, else once decoded. A view that
     * is given another path meanwhile (a recycled row) keeps the newer image.
     */
    public void loadImage(String path, ImageView imageView) {
        // The tag is set first, even for null, so a task still loading this view's earlier path
        // sees the mismatch and drops its result.
        imageView.setTag(path);
        if (path == null) {
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap cached = getBitmapFromCache(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            // Clears a recycled view's old image while the new one loads.
            imageView.setImageDrawable(null);
            new LoadTask(path, imageView).execute();
        }
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    /**
     * While true, loads still pending are dropped (e.g. while the screen is paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /**
     * Decodes the image at path; null if it can't be read. Runs on a background thread.
     */
    protected abstract Bitmap processBitmap(String path);

    protected Bitmap getBitmapFromCache(String path) {
        return null;
    }

    protected void addBitmapToCache(String path, Bitmap bitmap) {
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (fadeInBitmap) {
            // The image starts transparent, so the animation runs from 0 to 1 over FADE_IN_TIME
            // ms.
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(FADE_IN_TIME);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        /**
         * A pending task holds the view only weakly, so it doesn't keep a closed screen's view
         * alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // This is checked only before decoding. A flag set during decoding is caught again in
            // onPostExecute.
            if (exitTasksEarly) {
                return null;
            }
            Bitmap bitmap = processBitmap(path);
            if (bitmap != null) {
                // Only decoded images are cached, so a path that failed is tried again on its next
                // load.
                addBitmapToCache(path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            // The path must still equal the tag, because the view may have been bound to another
            // path since the task began.
            if (bitmap != null && imageView != null && !exitTasksEarly && path.equals(imageView.getTag())) {
                setImageBitmap(imageView, bitmap);
            }
        }
    }
}
