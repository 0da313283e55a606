package com.pribevan.sdk.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-size layer over the host activity that holds the live walkthrough's spotlight. It takes no
 * touches, so the host's views beneath stay usable.
 */
public class HighlightView extends FrameLayout {

    public HighlightView(Activity activity) {
        super(activity);
        // Fills its parent, so the spotlight can be placed anywhere over the activity.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
