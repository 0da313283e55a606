package com.pribevan.sdk.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * Screen, window and system-bar sizes of an activity, in pixels.
 */
public final class ScreenBoundsUtil {

    private ScreenBoundsUtil() {
    }

    /**
     * The whole display, system bars included.
     */
    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The part of the display apps may use: without the navigation bar.
     */
    private static DisplayMetrics getUsableMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getMetrics leaves out system decorations such as the navigation bar.
        display.getMetrics(metrics);
        return metrics;
    }

    public static boolean hasNavBar(Activity activity) {
        return getNavBarHeight(activity) > 0;
    }

    /**
     * The navigation bar's thickness: what the real display has beyond the usable one, at the
     * bottom in portrait and at the right in landscape.
     */
    public static int getNavBarHeight(Activity activity) {
        DisplayMetrics real = getRealMetrics(activity);
        DisplayMetrics usable = getUsableMetrics(activity);
        // E.g. portrait with a real height of 1920 and a usable height of 1794 gives 126. In
        // landscape the same difference is taken on the width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Clamped so the result is never below 0.
            return Math.max(0, real.widthPixels - usable.widthPixels);
        }
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /**
     * {left, top, right, bottom} of the screen less the navigation bar.
     */
    public static int[] getScreenBoundWithoutNav(Activity activity) {
        DisplayMetrics usable = getUsableMetrics(activity);
        // The usable area is taken to start at the top left, so left and top are always 0.
        return new int[]{0, 0, usable.widthPixels, usable.heightPixels};
    }

    /**
     * A new Rect each call: the source root's bounds on the screen.
     */
    public static Rect getContentBound(Activity activity) {
        View root = getSourceRoot(activity);
        int[] location = new int[2];
        // Screen coordinates, e.g. a root at 0,0 of 1080×1920 gives Rect(0, 0, 1080, 1920).
        root.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + root.getWidth(), location[1] + root.getHeight());
    }

    /**
     * Top of the window's visible frame: the status bar's height.
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Only the frame's top edge is used, on the rule that the status bar is all that lies
        // above it.
        return frame.top;
    }

    /**
     * The view that view paths start from and that overlays are added to: the window's decor view.
     */
    public static View getSourceRoot(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
