/*
 * Builds the floating help button in code: a white icon glyph from a string resource, centred on a
 * circle background, at least 56 dp wide and high so the circle is never squeezed.
 */
package com.pribevan.sdk.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.pribevan.sdk.R;
import com.pribevan.sdk.icon.IconView;
import com.pribevan.sdk.util.UnitUtil;

/**
 * The round help button that floats over the host's screens.
 */
public class FloatingView extends IconView {

    public FloatingView(Context context) {
        super(context);
        int size = UnitUtil.getDpToPx(context, 56);
        setMinWidth(size);
        setMinHeight(size);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.pribevan_circle);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        setText(R.string.QUIZ_ICON);
    }
}
