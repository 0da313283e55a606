/*
 * Draws a rounded speech bubble with a triangular pointer on its top or bottom edge, building the
 * outline once in the constructor from the given rectangle and sizes. The constructor stores the
 * geometry and passes it through buildPath to the top or bottom builder, and draw only replays the
 * stored paths. When shadowRadius is positive it builds two paths: the bubble inset by
 * shadowRadius, and an un-inset path painted underneath with a blurred shadow paint. The paths are
 * never rebuilt, so bounds set later through setBounds do not change the shape, and the intrinsic
 * size always reports the constructor rectangle.
 */
package com.pribevan.sdk.ui.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A {@link android.graphics.drawable.Drawable} that draws a rounded bubble within the given
 * rectangle. The bubble has an arrow that can be positioned either on the top or bottom of the
 * bubble.
 */
class ArrowBubbleDrawable extends Drawable {
  /**
   * Chooses which edge carries the pointer; buildPath switches on it.
   */
  public enum ArrowSide {
    TOP, BOTTOM
  }

  private Paint fillPaint;
  private Path bubblePath;

  // When a shadow is requested, a separate shadow path is drawn beneath the bubble path.
  private Paint shadowPaint;
  private Path shadowPath;
  /**
   * Its coordinates are used directly as path coordinates, and its size is the intrinsic size.
   */
  private RectF bounds;
  private float arrowWidth;
  private float cornerRadius;
  /**
   * Both builders keep the body between top + arrowHeight and bottom - arrowHeight, so the
   * rectangle reserves pointer room on both edges.
   */
  private float arrowHeight;
  private float shadowRadius;
  /**
   * Distance from bounds.left to the left end of the pointer's base.
   */
  private float arrowOffset;

  public ArrowBubbleDrawable(Context context, RectF bounds, float arrowWidth, float cornerRadius,
      float arrowHeight, float arrowOffset, float shadowRadius, int shadowColor, int fillColor,
                             ArrowSide arrowPosition) {
    bubblePath = new Path();
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    this.bounds = bounds;
    this.arrowWidth = arrowWidth;
    this.cornerRadius = cornerRadius;
    this.arrowHeight = arrowHeight;
    this.arrowOffset = arrowOffset;
    this.shadowRadius = shadowRadius;
    fillPaint.setColor(fillColor);

    // draw checks the same condition, so shadowPaint and shadowPath are only used when they were
    // created here.
    if (shadowRadius > 0f) {
      shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      shadowPaint.setColor(shadowColor);
      // Blur radius 16 with no offset spreads the shadow evenly on all sides; shadowColor fills
      // the path itself.
      shadowPaint.setShadowLayer(16, 0, 0, 0x66000000);
      shadowPath = new Path();

      // The bubble is inset by shadowRadius while the shadow path is not, so the shadow shows
      // around the bubble's rim.
      buildPath(arrowPosition, bubblePath, shadowRadius);
      buildPath(arrowPosition, shadowPath, 0f);
    } else {
      buildPath(arrowPosition, bubblePath, 0f);
    }
  }

  private void buildTopPath(RectF bounds,Path path,float shadowRadius) {
    // Draw the exterior (clockwise)
    float left = bounds.left;
    float top = bounds.top;
    float right = bounds.right;
    float bottom = bounds.bottom;
    // Starts on the top edge at whichever is nearer the left, the corner end or the pointer base;
    // with cornerRadius 6 and arrowOffset 20 it starts at left + 6.
    path.moveTo(left + Math.min(arrowOffset, cornerRadius) + shadowRadius, top + arrowHeight + shadowRadius);
    path.lineTo(left + arrowOffset + shadowRadius/2, top + arrowHeight + shadowRadius);
    // Pointer tip sits over the middle of the base: with arrowWidth 12, arrowOffset 20 and no
    // inset, the base spans left + 20 to left + 32 and the tip is at left + 26.
    path.lineTo(left + arrowWidth / 2 + arrowOffset, top + shadowRadius + shadowRadius);
    path.lineTo(left + arrowWidth + arrowOffset - shadowRadius/2, top + arrowHeight + shadowRadius);
    path.lineTo(right - cornerRadius - shadowRadius, top + arrowHeight + shadowRadius);
    // Android arcs take degrees clockwise from three o'clock, so a start of 270 with a 90 sweep is
    // the top-right quarter.
    path.arcTo(
            new RectF(right - cornerRadius, top + arrowHeight + shadowRadius, right - shadowRadius,
                    top + cornerRadius + arrowHeight), 270, 90);
    path.lineTo(right - shadowRadius, bottom - cornerRadius - shadowRadius - arrowHeight);

    // Bottom right corner
    path.arcTo(new RectF(right - cornerRadius, bottom - cornerRadius - arrowHeight, right - shadowRadius,
            bottom - arrowHeight - shadowRadius), 0, 90);

    // Bottom edge
    path.lineTo(left + cornerRadius + shadowRadius, bottom - shadowRadius - arrowHeight);

    // Bottom left corner
    path.arcTo(new RectF(left + shadowRadius, bottom - cornerRadius - arrowHeight,
            left + cornerRadius, bottom - arrowHeight - shadowRadius), 90, 90);

    // Left edge
    path.lineTo(left + shadowRadius, top + arrowHeight + cornerRadius + shadowRadius);

    // Top left corner
    path.arcTo(new RectF(left + shadowRadius, top + arrowHeight + shadowRadius, left + cornerRadius,
        top + cornerRadius + arrowHeight), 180, 90);
    // Closing joins the top-left arc back to the start point on the top edge.
    path.close();
  }

  /**
   * Builders append to the path without resetting it, so each call needs a fresh Path, as the
   * constructor provides.
   */
  private void buildPath(ArrowSide arrowPosition,Path path,float shadowRadius) {
    switch(arrowPosition){
      case TOP:
        buildTopPath(bounds,path,shadowRadius);
        break;
      case BOTTOM:
        buildBottomPath(bounds, path, shadowRadius);
        break;
    }
  }

  /**
   * Same clockwise walk as the top builder, but it starts at the top-left corner and crosses the
   * pointer right to left along the bottom edge.
   */
  private void buildBottomPath(RectF bounds,Path path,float shadowRadius) {
    // Draw the exterior (clockwise)
    float left = bounds.left;
    float top = bounds.top;
    float right = bounds.right;
    float bottom = bounds.bottom;

    // Top edge
    path.moveTo(left + cornerRadius + shadowRadius, top + shadowRadius + arrowHeight);
    path.lineTo(bounds.width() - cornerRadius - shadowRadius, top + shadowRadius + arrowHeight);

    // Top right corner
    path.arcTo(new RectF(right - cornerRadius, top + shadowRadius + arrowHeight, right - shadowRadius,
      top + cornerRadius + arrowHeight), 270, 90);

    // Right edge
    path.lineTo(right - shadowRadius, bottom - arrowHeight - cornerRadius - shadowRadius);

    // Bottom right corner
    path.arcTo(new RectF(right - cornerRadius, bottom - cornerRadius - arrowHeight, right - shadowRadius,
            bottom - arrowHeight - shadowRadius), 0, 90);

    // Bottom edge
    path.lineTo(left + arrowWidth + arrowOffset-shadowRadius/2, bottom - arrowHeight - shadowRadius);
    // Arrow
    path.lineTo(left + arrowOffset+ arrowWidth / 2, bottom - shadowRadius - shadowRadius);
    path.lineTo(left + arrowOffset+shadowRadius / 2, bottom - arrowHeight - shadowRadius);

    // As on the top edge, ends at the nearer of the pointer base and the corner start before the
    // bottom-left arc.
    path.lineTo(left + Math.min(cornerRadius,arrowOffset) + shadowRadius, bottom - arrowHeight - shadowRadius);

    // Bottom left corner
    path.arcTo(new RectF(left + shadowRadius, bottom - cornerRadius - arrowHeight,
        left + cornerRadius, bottom - arrowHeight - shadowRadius), 90, 90);

    // Left edge
    path.lineTo(left + shadowRadius, top + cornerRadius + shadowRadius + arrowHeight);

    // Top left corner
    path.arcTo(new RectF(left + shadowRadius, top + shadowRadius + arrowHeight, left + cornerRadius,
      top + cornerRadius + arrowHeight), 180, 90);
    path.close();
  }

  @Override
  public void draw(Canvas canvas) {
    // The shadow is painted first so the fill covers its centre and only the blurred rim shows.
    if (shadowRadius > 0f) {
      canvas.drawPath(shadowPath, shadowPaint);
    }
    canvas.drawPath(bubblePath, fillPaint);
  }

  @Override
  public int getIntrinsicHeight() {
    // Truncated from the constructor rectangle: a height of 120.7 reports 120.
    return (int) bounds.height();
  }

  @Override
  public int getIntrinsicWidth() {
    return (int) bounds.width();
  }

  @Override
  public int getOpacity() {
    // Rounded corners and the shadow leave transparent pixels, so the result is translucent.
    return PixelFormat.TRANSLUCENT;

  }

  /**
   * Nothing is recomputed here, so the paths keep the constructor geometry.
   */
  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
  }

  @Override
  public void setAlpha(int alpha) {
    // Only the fill paint takes the alpha; the shadow keeps its own.
    fillPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    fillPaint.setColorFilter(colorFilter);
  }
}
