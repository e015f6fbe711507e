/*
 * Draws a horizontal row of equally spaced dots centred in the view, one per page, with the
 * selected dot dark grey and the rest light grey. setNumberOfDots changes the wanted width, so it
 * asks for a new layout as well as a redraw, while setSelected only redraws.
 */
package com.belravel.nba.mobile.locator.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots: one per page, the current page's dot filled.
 */
public class PageControl extends View {
    /**
     * Sizes are in dp and become pixels by multiplying by the screen density; each dot takes a
     * cell of 2 × radius + gap = 16 dp.
     */
    private static final float DOT_RADIUS_DP = 4f, DOT_GAP_DP = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int count;
    private int selected;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setNumberOfDots(int count) {
        this.count = count;
        // Sends the selection back to the first dot when it would fall past the new count.
        if (selected >= count) selected = 0;
        requestLayout();
        invalidate();
    }

    public int getNumberOfDots() {
        return count;
    }

    public void setSelected(int index) {
        selected = index;
        invalidate();
    }

    public int getSelectedDot() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants one 16 dp cell per dot and one cell of height: 5 dots at density 2 ask for 160 ×
        // 32 px, which resolveSize may cut down to the parent's limit.
        int w = (int) (count * (2 * DOT_RADIUS_DP + DOT_GAP_DP) * density);
        int h = (int) ((2 * DOT_RADIUS_DP + DOT_GAP_DP) * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = DOT_RADIUS_DP * density, step = (2 * DOT_RADIUS_DP + DOT_GAP_DP) * density;
        // Splits the free width evenly on both sides and puts each dot in the middle of its cell:
        // width 200 px, 5 dots and a 32 px step give a first centre of (200 − 160) / 2 + 16 = 36.
        float start = (getWidth() - count * step) / 2 + step / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xff333333 : 0xffbbbbbb);
            canvas.drawCircle(start + i * step, getHeight() / 2f, r, paint);
        }
    }
}
