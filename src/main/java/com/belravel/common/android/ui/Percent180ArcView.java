/*
 * Draws a progress gauge as the upper half of a circle: the full share runs clockwise from the
 * left end over the top, and the rest up to the right end is drawn with the empty paint.
 * setPercentage stores a fraction and redraws, while the colour and style setters reconfigure the
 * two Paint objects that onDraw uses. fullCircle switches both paints to fill mode, draws the full
 * share as a filled half-disc and sets the fraction to 1.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Percent180ArcView extends View {
    /**
     * 0 draws only the empty half and 1 only the full half.
     */
    float percentage = 0;
    private Paint fullPaint;
    private Context context=null;
    private boolean fill_circle;
    /**
     * Paint colours are ARGB, so 0xFFFFFF and 0 both have a zero alpha byte and show nothing until
     * a setter supplies a colour with alpha.
     */
    private int full_color = 0xFFFFFF;
    private int empty_color = 0;
    private Paint emptyPaint;
    private RectF rect;
    private int stroke_width;


    public Percent180ArcView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Percent180ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Percent180ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        stroke_width = UiUtils.pixelsFromDips(3, context);
        fullPaint = new Paint();
        fullPaint.setColor(full_color);
        fullPaint.setAntiAlias(true);
        fullPaint.setStyle(Paint.Style.STROKE);
        fullPaint.setStrokeWidth(stroke_width);

        emptyPaint = new Paint();
        emptyPaint.setColor(empty_color);
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(stroke_width);
        rect = new RectF();
    }

    public void setStrokeWidth(int width) {
        stroke_width = width;
        fullPaint.setStrokeWidth(stroke_width);
        emptyPaint.setStrokeWidth(stroke_width);
    }

    public void setPaintStyle(Paint.Style style) {
        fullPaint.setStyle(style);
        emptyPaint.setStyle(style);
        invalidate();
    }

    public void fullCircle(int full_color) {
        // With fill_circle true, drawArc closes each arc through the centre, giving a solid wedge
        // instead of a stroke.
        fill_circle = true;
        fullPaint.setStyle(Paint.Style.FILL);
        fullPaint.setColor(full_color);
        this.full_color = full_color;
        percentage = 1.0f;
        emptyPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = 0;
        int paddingTop = 0;

        // The square uses the width for both sides, so height and padding are ignored; insetting
        // by the stroke width keeps the stroke inside the view.
        int dimension = getWidth();
        rect.set((float) (paddingLeft + stroke_width),
                (float) (paddingTop + stroke_width), (float) (dimension
                        + paddingLeft - stroke_width),
                (float) (dimension + paddingTop - stroke_width));
        // Angles start at the right and grow clockwise, so -180 is the left end; for 0.25 the full
        // arc sweeps 45 degrees from -180 to -135, and the empty arc sweeps the remaining 135 to
        // 0.
        canvas.drawArc(rect, -180 + 180f * percentage,180f - 180f * percentage, fill_circle, emptyPaint);
        canvas.drawArc(rect , -180, 180f * percentage, fill_circle, fullPaint);


    }

    public void setPercentage(float p) {
        this.percentage = p;
        invalidate();
    }

    public void setFullColor(int color) {
        // Clears fill_circle so arcs are drawn without lines to the centre; the paint style that
        // fullCircle set stays as it is.
        fill_circle = false;
        full_color = color;
        fullPaint.setColor(color);
        invalidate();
    }
    public void setEmptyColor(int color) {
        fill_circle = false;
        empty_color = color;
        emptyPaint.setColor(color);
        invalidate();
    }


}
