/*
 * Converts between dp and px, with each result truncated toward zero.
 */
package com.pribevan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

public class UnitUtil {

    public static int getDpToPx(Context context, float dpValue) {
        // The dp-to-px scale is densityDpi / 160, so 10 dp at 480 dpi gives a scale of 3 and 30
        // px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0F;
        return (int) (dpValue * scale);
    }

    public static int getPxToDp(Context context, float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }

}
