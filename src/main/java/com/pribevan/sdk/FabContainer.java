/*
 * Positions a FloatingView in the bottom start corner of a FrameLayout parent, 20 pixels from the
 * bottom and left edges.
 */
package com.pribevan.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.sdk.ui.FloatingView;

public class FabContainer {

    private Context context;
    private FloatingView button;

    public FabContainer(Context context) {
        this.context = context;
        button = new FloatingView(context);
    }

    public View createView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        // Margins are in raw pixels, not density-independent units.
        lp.bottomMargin = 20;
        lp.leftMargin = 20;
        button.setLayoutParams(lp);

        return button;
    }
}
