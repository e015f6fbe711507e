/*
 * Draws a rounded-rectangle progress frame: a band of fixed thickness around the edge in one
 * color, with a clockwise wedge in a second color that grows from the top centre as the level
 * rises. onBoundsChange builds the frame path and an oversized oval for the wedge, onLevelChange
 * maps the level to a sweep angle, and draw clips to the frame band and paints both layers.
 * Colors, band thickness and corner radius are fixed at construction.
 */
package com.valtetro.android.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;

/**
 * A drawable created from a resource ID or a reference to a color.
 *
 * It is not possible to change the opacity or color
 */
public class RoundRectangularProgressIndicatorDrawable extends Drawable {


    private final Paint mTimeRingPaint = new Paint();
    private final Paint mTimeRingElapsedPaint;
    /**
     * Frame thickness in pixels, inset on all four sides.
     */
    private final int offset;
    /**
     * Corner radius used for both the outer and the inner rounded rectangle.
     */
    private final float roundPx;

    private final RectF outerFrameRect;
    private final RectF innerFrameRect;
    /**
     * Oval for the elapsed wedge, rebuilt on each bounds change.
     */
    private RectF progressArcBounds;

    private Path outerFramePath;

    private int currentAngle = 0;

    public RoundRectangularProgressIndicatorDrawable(int timeRingColor, int ringSize, int ringRadius,
                                                     int timeRingElapsedColor) {
        super();
        mTimeRingPaint.setColor(timeRingColor);
        mTimeRingPaint.setAntiAlias(true);
        mTimeRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTimeRingPaint.setStyle(Paint.Style.FILL);

        mTimeRingElapsedPaint = new Paint();
        mTimeRingElapsedPaint.setColor(timeRingElapsedColor);
        mTimeRingElapsedPaint.setAntiAlias(true);
        mTimeRingElapsedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTimeRingElapsedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        offset = ringSize;
        roundPx = ringRadius;

        outerFrameRect = new RectF();
        innerFrameRect = new RectF();
    }

    public RoundRectangularProgressIndicatorDrawable(Context context,
                                                     @ColorRes int timeRingColorResourceId,
                                                     @DimenRes int ringSizeResourceId,
                                                     @DimenRes int ringRadiusResourceId,
                                                     @ColorRes int timeRingElapsedColorResourceId) {
        this(
                ContextCompat.getColor(context,timeRingColorResourceId),
                context.getResources().getDimensionPixelOffset(ringSizeResourceId),
                context.getResources().getDimensionPixelOffset(ringRadiusResourceId),
                ContextCompat.getColor(context,timeRingElapsedColorResourceId)
                );
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Starting at -90 with an elapsed count of 0, add 360 degrees for 10000 elapsed counts
        int currentAngle = level * 360 / 10000;
        if (currentAngle != this.currentAngle) {
            this.currentAngle = currentAngle;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        final int minX = 0;
        final int maxX = bounds.width();
        final int minY = 0;
        final int maxY = bounds.height();

        outerFrameRect.set(minX, minY, maxX, maxY);
        // Example: 100x100 bounds, ringSize 8 and radius 12 give an inner rect of (8,8,92,92); the
        // outer path runs clockwise and the inner one counter-clockwise, so the inner area becomes
        // a hole.
        innerFrameRect.set(minX + offset, minY + offset, maxX - offset, maxY - offset);

        outerFramePath = new Path();
        outerFramePath.addRoundRect(outerFrameRect, roundPx, roundPx, Path.Direction.CW);
        outerFramePath.addRoundRect(innerFrameRect, roundPx, roundPx, Path.Direction.CCW);

        // The oval extends half the width and height past every edge, so 200x100 bounds give
        // (-100,-50,300,150). That keeps it centred on the frame and lets a wedge from its centre
        // reach the corners; the divisions are integer.
        progressArcBounds = new RectF(-maxX/2,-maxY/2,maxX*3/2,maxY*3/2);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        // Only the frame band survives the clip, so the full rounded-rectangle fill and the
        // oversized wedge both show only within the band.
        canvas.clipPath(outerFramePath);
        canvas.drawRoundRect(outerFrameRect, roundPx, roundPx, mTimeRingPaint);
        // Starts at twelve o'clock and sweeps clockwise, closing through the centre.
        canvas.drawArc(progressArcBounds, -90, currentAngle , true, mTimeRingElapsedPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        // Has no effect
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Has no effect
    }

    /**
     * Always -3.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
