package com.bradevik.hanchu.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image that the user can zoom with two fingers (pinch), between its own size and
 * three times that, around the point between the fingers.
 */
public class TouchImageViewActivity extends NetworkImageView {
    private static final float MAX_ZOOM = 3f;
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageViewActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping the running product keeps zoom between 1 and MAX_ZOOM; for example, 2.5
                // times a factor of 1.4 gives 3.5, which is held at 3.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // The pivot follows the midpoint of the fingers, so the image grows around that
                // point and not around the view's centre.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector and true is returned, so the whole gesture is seen;
        // super.onTouchEvent is never called, so the superclass gets no taps.
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
