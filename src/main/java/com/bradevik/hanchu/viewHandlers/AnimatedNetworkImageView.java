/*
 * Extends Volley's NetworkImageView so that each non-null bitmap it is given fades from
 * transparent to opaque over a quarter second.
 */
package com.bradevik.hanchu.viewHandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image that fades in when its picture arrives.
 */
public class AnimatedNetworkImageView extends NetworkImageView {
    private static final int FADE_IN_TIME_MS = 250;

    public AnimatedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is set first so the animation runs over the new picture.
        super.setImageBitmap(bm);
        // A null bitmap skips the fade; only real pictures animate.
        if (bm != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_TIME_MS);
            startAnimation(fadeIn);
        }
    }
}
