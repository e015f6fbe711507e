/*
 * Draws a circular progress ring: a filled ring in one color, overlaid by a clockwise pie-shaped
 * wedge in a second color that starts at twelve o'clock. onBoundsChange rebuilds the ring path and
 * frame rectangles from the current size, onLevelChange turns the drawable's level into a sweep
 * angle, and draw clips to the ring and paints both layers. Colors and ring thickness are fixed at
 * construction, either as raw values or resolved from resources.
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
public class CircularProgressIndicatorDrawable extends Drawable {


    private final Paint mTimeRingPaint = new Paint();
    private final Paint mTimeRingElapsedPaint;
    /**
     * Ring thickness in pixels, inset from every side of the bounds to form the inner circle.
     */
    private final int offset;

    private final RectF outerFrameRect;
    private final RectF innerFrameRect;

    private Path outerFramePath;

    /**
     * Sweep of the elapsed wedge in whole degrees, from 0 at level 0 to 360 at level 10000.
     */
    private int currentAngle = 0;

    public CircularProgressIndicatorDrawable(int timeRingColor, int ringSize,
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
        mTimeRingElapsedPaint.setStyle(Paint.Style.FILL);

        offset = ringSize;
        outerFrameRect = new RectF();
        innerFrameRect = new RectF();
    }

    public CircularProgressIndicatorDrawable(Context context,
                                             @ColorRes int timeRingColorResourceId,
                                             @DimenRes int ringSizeResourceId,
                                             @ColorRes int timeRingElapsedColorResourceId) {
        // Colors are resolved with ContextCompat and the ring size with getDimensionPixelOffset,
        // which truncates the dimension to whole pixels.
        this(
                ContextCompat.getColor(context,timeRingColorResourceId),
                context.getResources().getDimensionPixelOffset(ringSizeResourceId),
                ContextCompat.getColor(context,timeRingElapsedColorResourceId)
        );
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Coordinates are local to the drawable, starting at 0 rather than at bounds.left/top, and
        // each radius comes from the width alone. Example: 100x100 bounds with ringSize 10 give an
        // outer radius of 50 and an inner radius of 40, both centred at (50,50).
        final int minX = 0;
        final int maxX = bounds.width();
        final int minY = 0;
        final int maxY = bounds.height();

        outerFrameRect.set(minX, minY, maxX, maxY);
        innerFrameRect.set(minX + offset, minY + offset, maxX - offset, maxY - offset);

        outerFramePath = new Path();
        // The outer circle runs clockwise and the inner one counter-clockwise, so under the path's
        // default non-zero fill rule the inner disc is a hole and the path is a ring.
        outerFramePath.addCircle(
                outerFrameRect.centerX(),
                outerFrameRect.centerY(),
                outerFrameRect.width() / 2f,
                Path.Direction.CW);
        outerFramePath.addCircle(
                innerFrameRect.centerX(),
                innerFrameRect.centerY(),
                innerFrameRect.width() / 2f,
                Path.Direction.CCW);

        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Starting at -90 with an elapsed count of 0, add 360 degrees
        // for 10000 elapsed counts
        int newAngle = level * 360 / 10000;
        if (newAngle != currentAngle) {
            currentAngle = newAngle;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        // Clipping to the ring keeps the pie slice below, which reaches the centre, inside the
        // ring; restoreToCount removes the clip again.
        canvas.clipPath(outerFramePath);
        canvas.drawPath(outerFramePath,mTimeRingPaint);
        // Start angle -90 is twelve o'clock, the positive sweep goes clockwise, and useCenter true
        // closes the slice through the centre.
        canvas.drawArc(outerFrameRect, -90, currentAngle, true, mTimeRingElapsedPaint);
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
