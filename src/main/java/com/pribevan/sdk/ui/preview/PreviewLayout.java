/*
 * Stacks a screenshot ImageView under a SpotlightLayout holding a PopoverView, and sizes itself to
 * the screenshot's aspect ratio. showPreview reads only the image file's pixel dimensions, stores
 * the target rectangle and fills the popover. onMeasure then fits that ratio into the available
 * space, derives the display scale and hands the scaled target to the popover as its inset, which
 * the spotlight uses in layout and drawing. showPreview therefore has to run before measurement
 * for the sizes to mean anything.
 */
package com.pribevan.sdk.ui.preview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PreviewLayout extends FrameLayout {
    private final ImageView imageView;
    private final SpotlightLayout backdrop;
    private final PopoverView popover;
    /**
     * Pixel size of the screenshot file; both stay 0 until showPreview reads an image.
     */
    float imageHeight = 0, imageWidth = 0;
    private Rect targetRect;

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Child order matters: onLayout addresses the image as child 0 and the spotlight as child
        // 1, and the spotlight expects the popover as its child 0.
        imageView = new ImageView(context);
        addView(imageView);
        backdrop = new SpotlightLayout(context);
        addView(backdrop);
        popover = new PopoverView(context);
        popover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backdrop.addView(popover);
    }

    /**
     * Coordinates are truncated: target 100,200,300,260 at scale 0.5 gives 50,100,150,130; with no
     * target an empty rectangle is returned.
     */
    private Rect scaleRect(float scale) {
        if (targetRect == null) {
            return new Rect();
        }
        return new Rect((int) (targetRect.left * scale),
                (int) (targetRect.top * scale),
                (int) (targetRect.right * scale),
                (int) (targetRect.bottom * scale));
    }

    public void showPreview(String imgUrl, Rect targetRect,String txtStep,String txtTitle,String txtDesc) {
        // A null path leaves the image size, target and texts unchanged.
        if (imgUrl != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgUrl, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            this.targetRect = targetRect;

            popover.setStep(txtStep);
            popover.setTitle(txtTitle);
            popover.setDesc(txtDesc);
            // A title without a description is shown in normal weight, and bold when a description
            // follows it.
            if (txtDesc.isEmpty()) {
                popover.getTxtTitle().setTypeface(null, Typeface.NORMAL);
                popover.getTxtDesc().setVisibility(GONE);
            } else {
                popover.getTxtTitle().setTypeface(Typeface.DEFAULT_BOLD);
                popover.getTxtDesc().setVisibility(VISIBLE);
            }
        }

    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are placed in this view's own coordinates, which start at 0,0 wherever the view
        // sits in its parent.
        getChildAt(0).layout(0, 0, right - left, bottom - top);
        // The spotlight covers exactly the image area, so the scaled target lines up with the
        // screenshot.
        getChildAt(1).layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base call measures the children, which gives the popover the size SpotlightLayout
        // later reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float measuredImgRatio = imageWidth / imageHeight;

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width needed to show the full available height: a 1000x800 space with a 1080x1920 image
        // (ratio 0.5625) gives 450, which fits, so the size becomes 450x800.
        int scaleHeight = (int) ((float) measuredHeight * measuredImgRatio);

        if (scaleHeight > measuredWidth) {
            // Too wide for the space, so height is derived from width instead: a 400x800 space
            // with a 1920x1080 image gives 400 / 1.78, about 225.
            measuredHeight = (int) ((float) measuredWidth / measuredImgRatio);
        } else {
            measuredWidth = scaleHeight;
        }

        // Scale from image pixels to view pixels: 450 / 1080 is about 0.417 in the first example
        // above.
        float scale = (float) measuredWidth / imageWidth;
        popover.setInset(scaleRect(scale));

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
