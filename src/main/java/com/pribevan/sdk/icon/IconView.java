/*
 * A TextView that draws in the icon font: the shorter constructors chain to the three-argument
 * one, which sets the typeface from IconGlyph, so text set on it renders as glyphs.
 */
package com.pribevan.sdk.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {
    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs, defStyle);
    }

    private void applyTypeface(Context context, AttributeSet attrs, int defStyle) {
        // Loads the font from assets again for each view created.
        setTypeface(IconGlyph.getTypeface(context));
    }
}
