/*
 * Dims its area with a translucent mask bitmap, clears a hole over the popover's inset rectangle
 * and outlines it, then places the popover above or below that hole inside a blue bubble whose
 * pointer aims at it. Each layout pass recreates the mask at the current size and computes a new
 * bubble. While drawing, onDraw clears the hole and draws the mask, then dispatchDraw paints the
 * bubble before the children so the popover text sits on top. It expects a PopoverView as child 0
 * whose inset the parent set during measurement.
 */
package com.pribevan.sdk.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.pribevan.sdk.R;
import com.pribevan.sdk.util.UnitUtil;

public class SpotlightLayout extends FrameLayout {
    private final Paint strokePaint;
    private final Paint clearPaint;
    private Bitmap maskBitmap;
    /**
     * Empty, so when the popover has no inset the clear step erases nothing.
     */
    private Rect fallbackRect = new Rect();
    private ArrowBubbleDrawable bubble;
    private Canvas maskCanvas;

    public SpotlightLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        // Runs before the view has a size, so the first mask is 1x1 until the first layout.
        resetMask();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(UnitUtil.getDpToPx(getContext(), 1.5f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x55000000);
        // An inner blur softens the outline on the inside of its stroke.
        strokePaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.INNER));

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xFFFFFFFF);
        // CLEAR erases every pixel it covers to transparent whatever the colour, which cuts the
        // hole in the mask.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void resetMask() {
        // Bitmap.createBitmap rejects zero sizes, so 1 is used until the view is measured.
        int width = 1, height = 1;
        if (getWidth() > 0) {
            width = getWidth();
        }
        if (getHeight() > 0) {
            height = getHeight();
        }
        try {
            // Always recycle the bitmap.
            if (maskBitmap != null)
                maskBitmap.recycle();

            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskBitmap.eraseColor(Color.TRANSPARENT);
            maskCanvas = new Canvas(maskBitmap);
            // The whole mask starts as a translucent dark layer; onDraw later clears the target
            // area.
            maskCanvas.drawColor(0x77000011);
            invalidate();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Log.d("resetEraser", e.getMessage());
        }
    }

    public void layoutPopover(int left, int top, int right, int bottom) {
        // A fresh mask each layout pass discards a hole cut for an earlier inset.
        resetMask();
        PopoverView popover = (PopoverView) getChildAt(0);
        // Nothing to place: no popover, no target, hidden, or both texts empty; the mask is still
        // reset but no new bubble is built.
        if (popover == null || popover.inset == null
                || popover.getVisibility() == GONE
                || (popover.getTxtTitle().getText().toString().isEmpty()
                && popover.getTxtDesc().getText().toString().isEmpty()))
            return;

        // Measured sizes come from the measure pass that set the inset.
        int popoverHeight = popover.getMeasuredHeight();
        int newTop = popover.inset.top;

        int aboveSpace = newTop - top;
        int belowSpace = bottom - popover.inset.bottom;

        Log.d("aboveSpace ", aboveSpace + " belowSpace " + belowSpace);

        // The card goes on the roomier side: with the target at 300..360, an area of 0..800 and a
        // card 120 high, below has 440 against 300, so the top is 360; otherwise it would be 180.
        newTop = aboveSpace > belowSpace ? (popover.inset.top - popoverHeight) : popover.inset.bottom;
        // The top is clamped first and the bottom second, so a card taller than the area ends
        // flush with the bottom.
        if (newTop < top) {
            newTop = top;
        }
        if (newTop + popoverHeight > bottom) {
            newTop = bottom - popoverHeight;
        }

        // The cast requires the view's context to be an Activity.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int popoverWidth = popover.getMeasuredWidth();
        // Half the target width, so inset.left + midHorizontal is the target's centre.
        int midHorizontal = (popover.inset.right - popover.inset.left) / 2;
        // The card is centred on the target: a target at 100..300 and a card 240 wide give
        // 80..320; with the right edge at 300 it shifts to 60..300.
        int newLeft = popover.inset.left + midHorizontal - popoverWidth / 2;
        int newRight = newLeft + popoverWidth;
        int newBottom = newTop + popoverHeight;
        if (newRight > right) {
            int diff = newRight - right;
            newRight -= diff;
            newLeft -= diff;
        }
        // This runs after the right-edge shift, so a card wider than the area ends flush with the
        // left.
        if (newLeft < left) {
            int diff = left - newLeft;
            newRight += diff;
            newLeft = left;
        }

        int arrowDepth = (int) getResources().getDimension(R.dimen.arrow_depth);
        int arrowWidth = UnitUtil.getDpToPx(getContext(), 12);
        int cornerRadius = UnitUtil.getDpToPx(getContext(), 6);
        int paddingLeft = UnitUtil.getDpToPx(getContext(), 4);
        int paddingRight = UnitUtil.getDpToPx(getContext(), 4);
        // Measured from the bubble's left edge so the pointer's centre lands on the target's
        // centre: newLeft + paddingLeft + arrowOffset + arrowWidth / 2 works out to inset.left +
        // midHorizontal.
        int arrowOffset = popover.inset.left - newLeft + midHorizontal - arrowWidth / 2 - paddingLeft;

        ArrowBubbleDrawable.ArrowSide position = ArrowBubbleDrawable.ArrowSide.TOP;
        // A card above the target takes a bottom pointer and moves up by the pointer depth so the
        // pointer's tip reaches toward the target.
        if (aboveSpace > belowSpace) {
            position = ArrowBubbleDrawable.ArrowSide.BOTTOM;
            newBottom -= arrowDepth;
            newTop -= arrowDepth;
        }
        // The bubble shares the card's rectangle; the positive shadow radius makes it build a
        // shadow path as well.
        bubble = new ArrowBubbleDrawable(
                getContext(),
                new RectF(newLeft + paddingLeft, newTop, newRight - paddingRight, newBottom),
                arrowWidth,
                cornerRadius,
                arrowDepth,
                arrowOffset,
                0.5f,
                0x88000000,
                0xFF439DD1,
                position);

        // The card is laid out in the same rectangle as the bubble and drawn over it.
        popover.layout(newLeft + paddingLeft, newTop, newRight - paddingRight, newBottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // bubble stays null until a layout pass gets past the early return.
        if (bubble != null)
            bubble.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            Rect rect;
            PopoverView popover = (PopoverView) getChildAt(0);
            if (popover == null || popover.inset == null) {
                rect = fallbackRect;
            } else {
                rect = popover.inset;
            }

            // The hole is cut into the mask bitmap itself and stays there until the next layout
            // recreates the mask.
            maskCanvas.drawRect(rect, clearPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            // The outline is drawn after the mask so it sits on top of the hole's edge.
            canvas.drawRect(rect, strokePaint);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("OnDraw BackDrop", e.getMessage());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout's own child placement is skipped; the popover is positioned only here, and
        // is not laid out on passes that return early.
        layoutPopover(l, t, r, b);
    }
}
