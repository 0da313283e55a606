package com.pribevan.sdk.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that marks every occurrence of a search text in its text.
 */
public class HighlightText extends TextView {
    private String textToHighlight = "";
    private int highlightColor = Color.YELLOW;
    private boolean caseInsensitive = false;

    public HighlightText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setTextToHighlight(String text) {
        // Null is stored as empty, which highlight() treats as nothing to mark.
        textToHighlight = text == null ? "" : text;
    }

    /**
     * A colour string as Color.parseColor reads it, e.g. "#f1d600".
     */
    public void setTextHighlightColor(String color) {
        // parseColor throws IllegalArgumentException on an unknown string, and the earlier colour
        // stays then.
        highlightColor = Color.parseColor(color);
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    /**
     * Re-marks the current text: earlier marks go, each match of the search text gets the colour.
     * An empty search text marks nothing.
     */
    public void highlight() {
        String text = getText().toString();
        // A new SpannableString of the plain text drops the earlier marks.
        SpannableString spannable = new SpannableString(text);
        int length = textToHighlight.length();
        int start = 0;
        // The length check ends the loop at once for an empty search text.
        while (length > 0 && start + length <= text.length()) {
            if (text.regionMatches(caseInsensitive, start, textToHighlight, 0, length)) {
                spannable.setSpan(new BackgroundColorSpan(highlightColor), start, start + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skips past a match so marks never overlap, e.g. "aa" in "aaa" marks only the
                // first two letters.
                start += length;
            } else {
                start++;
            }
        }
        setText(spannable);
    }
}
