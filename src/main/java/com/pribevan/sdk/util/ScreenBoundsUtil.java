package com.pribevan.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Smallest form written with the help library's core (issue 10) so that its callers compile;
 * the help centre's issue owns this class.
 */
public final class ScreenBoundsUtil {
    private ScreenBoundsUtil() {
    }

    public static boolean hasNavBar(Activity activity) {
        return getNavBarHeight(activity) > 0;
    }

    public static int getNavBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return Math.max(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels);
    }

    /** {left, top, right, bottom} of the screen less the navigation bar. */
    public static int[] getScreenBoundWithoutNav(Activity activity) {
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return new int[]{0, 0, usable.widthPixels, usable.heightPixels};
    }

    /** A fresh rect each call: callers shift it. */
    public static Rect getContentBound(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int getStatusHeight(Activity activity) {
        return getContentBound(activity).top;
    }

    public static View getSourceRoot(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
