package com.pribevan.sdk.util;

import android.app.Activity;

public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * True when the activity's window floats over others, as a dialog-themed activity does.
     */
    public static boolean isViewDialogType(Activity activity) {
        // True for windows themed with windowIsFloating, as dialog themes are.
        return activity.getWindow().isFloating();
    }
}
