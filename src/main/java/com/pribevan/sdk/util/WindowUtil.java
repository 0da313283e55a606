package com.pribevan.sdk.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class.
 */
public final class WindowUtil {
    private WindowUtil() {
    }

    public static boolean isViewDialogType(Activity activity) {
        return activity.getWindow().getAttributes().width != WindowManager.LayoutParams.MATCH_PARENT;
    }
}
