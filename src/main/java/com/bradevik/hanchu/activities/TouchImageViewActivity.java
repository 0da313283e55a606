package com.bradevik.hanchu.activities;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Placeholder: written with its issue.
 */
public class TouchImageViewActivity extends NetworkImageView {
    public TouchImageViewActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
