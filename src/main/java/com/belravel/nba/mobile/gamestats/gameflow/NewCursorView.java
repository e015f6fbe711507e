/*
 * Draws the cursor as a vertical line broken by a circle of radius 8. The circle sits on the graph
 * line at the current point, and its height comes from that point's score difference times the
 * scale factor that NewGameFlowView supplies.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.util.config.Config;

public class NewCursorView extends CursorView
{


    protected float scaleFactor;

    public NewCursorView(Context context)
    {
        this(context, null, 0);
    }

    public NewCursorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NewCursorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        //Data not set. Cursor will not draw.
        if (still_loading)
        {
            DLog.v("Data not available, returning from OnDraw()");
            return;
        }
        // mPoint.x is a fraction of the plotted width, so multiplying it by xBound gives pixels.
        // The draw calls also clamp the result to xBound.
        mX = (float) (xBound * mPoint.x);

        int diff = 0;
        if (Config.isAFLApp())
        {
            diff = Integer.parseInt(mPoint.away_score) - Integer.parseInt(mPoint.home_score);
        } else
        {
            diff = Integer.parseInt(mPoint.home_score) - Integer.parseInt(mPoint.away_score);
        }
        // Matches NewGameFlowView's baselines when both views have the same height. With height
        // 400, diff 5 and scale 10, mY is 251 and the circle is centred at 201, which is where the
        // home path is drawn.
        mY = diff < 0 ? mHeight / 2 - 1 : mHeight / 2+1;
        mY += scaleFactor * diff;
        canvas.drawLine(Math.min(mX, xBound), 0, Math.min(mX, xBound), mY - 8 - 50, cursorPaint);
        canvas.drawCircle(Math.min(mX, xBound), mY - 50, 8, cursorPaint);
        canvas.drawLine(Math.min(mX, xBound), mY + 8 - 50, Math.min(mX, xBound), mHeight, cursorPaint);
    }

    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }
}
