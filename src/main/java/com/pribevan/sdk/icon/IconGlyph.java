/*
 * Names the glyphs of the icon font, each tied to the string resource that holds its character,
 * and loads that font from the app's assets.
 */
package com.pribevan.sdk.icon;

import android.content.Context;
import android.graphics.Typeface;

import com.pribevan.sdk.R;

@SuppressWarnings("unused")
public enum IconGlyph {
    ARROW_LEFT(R.string.ARROW_LEFT),
    CLOSE(R.string.CLOSE),
    CLOSE_CIRCLE(R.string.INFO_ICON),
    THUMBS_DOWN(R.string.THUMBS_DOWN),
    THUMBS_UP(R.string.THUMBS_UP),
    SEARCH(R.string.SEARCH),
    VOLUME_FULL(R.string.VOLUME_FULL),
    VOLUME_MUTE(R.string.VOLUME_MUTE),
    QUIZ(R.string.QUIZ),
    VIDEO_RECT(R.string.VIDEO_RECT),
    TEXT_A(R.string.TEXT_A),
    PLAY_CIRCLE(R.string.PLAY_CIRCLE),
    RIGHT(R.string.RIGHT),
    LEFT(R.string.LEFT),

    TROPHY(R.string.SEARCH),
    GUIDE(R.string.VOLUME_FULL),
    GUIDE_STEPS(R.string.GUIDE_STEPS),
    REQUIRED(R.string.REQUIRED),
    OPTIONAL(R.string.OPTIONAL),
    QUIZ_ICON(R.string.QUIZ_ICON),
    BELL(R.string.BELL),
    ;

    private final int labelRes;

    IconGlyph(int glyphText) {
        labelRes = glyphText;
    }

    /**
     * Each call creates a new Typeface from the asset file, with no caching here, so callers that
     * draw many icons load the font each time.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "unfold-font.ttf");
    }
}
