/*
 * Makes a blurred, downscaled copy of a view's current look. getBlurImage first draws the view
 * into a new ARGB_8888 bitmap through captureView. renderBlur then shrinks that bitmap to a fifth
 * of each side and runs RenderScript's intrinsic blur over it.
 */
package com.pribevan.sdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurUtil {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Bitmap renderBlur(Context ctx, Bitmap bitmap) {
        float ratio = 0.2f;
        // Each side is rounded separately, so 1080x1920 becomes 216x384, and the returned bitmap
        // keeps this small size.
        int width  = Math.round(bitmap.getWidth() * ratio);
        int height = Math.round(bitmap.getHeight() * ratio);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // A copy of the scaled input with the same size and config, used as the blur's output
        // target.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // The radius acts on the shrunk bitmap, so on the original scale the blur spreads about
        // five times wider.
        theIntrinsic.setRadius(8f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    private static Bitmap captureView(View v) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);
        return returnedBitmap;
    }

    public static Bitmap getBlurImage(View v) {
        return renderBlur(v.getContext(), captureView(v));
    }

}
