/*
 * Draws a vertical cursor across the game flow graph at one selected point, with a circle where it
 * crosses each team's line and a two-line label beside it. Drawing waits until both a point
 * (setCurrentPoint) and a horizontal limit (setXBound) are set, in either order; until then onDraw
 * returns early. The point's x is used as a fraction of that limit, and its home and away values
 * are used as fractions of the view height. The label sits to the right of the cursor unless
 * either line would cross the limit, in which case it moves to the left.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FontService;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;

public class CursorView extends View {

    protected Paint cursorPaint;
    protected Paint textPaint;
    protected final static int colorCursor = 0xff979797;

    protected boolean left;
    protected int mWidth, mHeight;
    /**
     * -1 marks a value that is not yet set; populate treats xBound == -1 as not ready.
     */
    protected float mX = -1, mY = -1, nY = -1;
    protected float xBound = -1;
    protected boolean still_loading;
    protected Point mPoint;

    public CursorView (Context context) {
        this(context, null);
    }

    public CursorView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CursorView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(5);
        cursorPaint.setColor(colorCursor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(FontService.primaryBold());
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dpToPx(14));

        populate();

    }

    private void populate(){
        if(mPoint == null){
            still_loading = true;
            invalidate();
            return;
        }

        if(xBound == -1){
            still_loading = true;
            invalidate();
            return;
        }

        still_loading = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(still_loading){
            DLog.v("Data not available, returning from OnDraw()");
            return;
        }

        int cursor_circle_radius = dpToPx(5);

        DLog.v("Height: " + mHeight);
        // Example: with xBound 1000 and x 0.9, mX is 900. With mHeight 400 and h 0.75 for a home
        // point, mY is 100, measured down from the top because canvas y grows downward.
        mX = (float) (xBound * mPoint.x);
        mY = mHeight - (float) (mHeight * (mPoint.is_home ? mPoint.h : mPoint.a));
        nY = mHeight - (float) (mHeight * (mPoint.is_home ? mPoint.a : mPoint.h));

        // mY is the selected team's circle and nY is the other team's. In both branches the
        // segments run from top to bottom and stop one radius short of each circle, so the line
        // does not pass through a circle.
        if(mY > nY){
            canvas.drawLine(Math.min(mX, xBound), 0, Math.min(mX, xBound), nY - cursor_circle_radius, cursorPaint);
            canvas.drawCircle(Math.min(mX, xBound), nY, cursor_circle_radius, cursorPaint);
            canvas.drawLine(Math.min(mX, xBound), nY + cursor_circle_radius,  Math.min(mX, xBound), mY - cursor_circle_radius, cursorPaint);
            canvas.drawCircle(Math.min(mX, xBound), mY, cursor_circle_radius, cursorPaint);
            canvas.drawLine(Math.min(mX, xBound), mY + cursor_circle_radius,  Math.min(mX, xBound), mHeight, cursorPaint);
        } else {
            canvas.drawLine(Math.min(mX, xBound), 0, Math.min(mX, xBound), mY - cursor_circle_radius, cursorPaint);
            canvas.drawCircle(Math.min(mX, xBound), mY, cursor_circle_radius, cursorPaint);
            canvas.drawLine(Math.min(mX, xBound), mY + cursor_circle_radius,  Math.min(mX, xBound), nY - cursor_circle_radius, cursorPaint);
            canvas.drawCircle(Math.min(mX, xBound), nY, cursor_circle_radius, cursorPaint);
            canvas.drawLine(Math.min(mX, xBound), nY + cursor_circle_radius,  Math.min(mX, xBound), mHeight, cursorPaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // FontMetrics.ascent is negative, so textHeight is negative and -textHeight below is a
        // positive line height.
        float textHeight = fm.ascent + fm.descent;

        String[] position = mPoint.description.split(" ", 2);
        // a description without a space has no second line
        if(position.length < 2){
            position = new String[]{position[0], ""};
        }

        // This is the space between the label's right-hand start (cursor plus 10dp, capped at
        // xBound) and xBound. For example, xBound 1000, cursor 900 and 10dp = 20px leave 80px, so
        // a 120px line moves the label to the left.
        int distFromBound = (int) (xBound - Math.min(Math.min(mX, xBound) + dpToPx(10), xBound));

        if(isTextTooLong(position[0], distFromBound, textPaint) || isTextTooLong(position[1], distFromBound, textPaint)) {
            int textWidth = getLeftStart((int) (Math.min(mX, xBound) - dpToPx(10)), position[0], textPaint);
            canvas.drawText(position[0], Math.min(textWidth, xBound), getYStart((mY + nY)/2, -textHeight), textPaint);
            if(position[1].length() > 0){
                textWidth = getLeftStart((int) (Math.min(mX, xBound) - dpToPx(10)), position[1], textPaint);
                // Subtracting the negative textHeight and adding 4dp puts the second line one line
                // height plus 4dp below the first.
                canvas.drawText(position[1], Math.min(textWidth, xBound), getYStart((mY + nY)/2, -textHeight) - textHeight + dpToPx(4), textPaint);
            }
        } else {
            canvas.drawText(position[0], Math.min(mX, xBound) + dpToPx(10), getYStart((mY + nY)/2, -textHeight), textPaint);
            if(position[1].length() > 0){
                canvas.drawText(position[1], Math.min(mX, xBound) + dpToPx(10), getYStart((mY + nY)/2, -textHeight) - textHeight + dpToPx(4), textPaint);
            }
        }

    }

    private int getYStart(float y, float fontHeight){

        // Keeps both label lines inside the view. With mHeight 400, font height 22 and 4dp = 8px,
        // a y of 380 becomes 348, a y under 44 becomes 44, and other values pass through
        // unchanged.
        if(y + fontHeight*2 + dpToPx(4) > mHeight){
            return (int) (mHeight - (fontHeight*2 + dpToPx(4)));
        } else if (y < fontHeight*2){
            return (int) fontHeight * 2;
        } else {
            return (int) y;
        }

    }

    private int getLeftStart(int x, String text, Paint paint){
        float textWidth = paint.measureText(text);
        if(x - textWidth < x){
            return (int) (x - textWidth);
        }

        return x;

    }

    private boolean isTextTooLong(String text, int maxLength, Paint paint){
        float textWidth = paint.measureText(text);
        return textWidth > maxLength;
    }

    public void setCurrentPoint(Point point){
        mPoint = point;
        populate();
    }

    public void setXBound(float x){
        xBound = x;
        populate();
    }

    private int dpToPx(int dp){
        // Scales by the screen's horizontal physical density (xdpi over 160), not by the display's
        // logical density.
        float multiplier = getResources().getDisplayMetrics().xdpi / 160;
        return Math.round(dp * multiplier);
    }
}
