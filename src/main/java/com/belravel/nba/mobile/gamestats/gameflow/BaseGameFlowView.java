/*
 * Base for views that plot game flow as home and away paths. Data arrives through setData and the
 * size through onSizeChanged, and both then call populate. While no data is set, populate marks
 * the view as still loading; otherwise it asks the subclass to rebuild its paths with
 * traversePaths and then requests a redraw. The width recorded on a size change is passed to an
 * attached CursorView as its horizontal limit, so setCursor has to come before the first size
 * change.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobileapp.R;

public abstract class BaseGameFlowView extends View {

    /**
     * Static, so all instances share it, and it is overwritten from the context each time an
     * instance is constructed.
     */
    protected static int colorLabels;
    protected final static int colorScales = 0xffe8e8e8;
    protected final static int colorStripe = 0x0C000000;

    protected int colorClient;
    protected int colorOther;

    protected CursorView cursorView;

    protected Path pathAway, pathHome;

    protected int mWidth, mHeight;
    protected int graphWidth;
    protected boolean still_loading;

    protected Activity parentActivity;

    protected GameFlowData data;

    protected boolean mShowBottomSectionMarkers = true;

    public BaseGameFlowView(Context context) {
        this(context, null);
    }

    public BaseGameFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseGameFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pathHome = new Path();
        pathAway = new Path();
        colorLabels = ContextCompat.getColor(context, R.color.secondary_text);
        // data is still null at this point, so populate only sets still_loading and does not call
        // traversePaths before a subclass has finished constructing.
        populate();
    }

    public void setParentActivity(Activity a) {
        parentActivity = a;
    }

    protected void populate() {

        if (data == null) {
            still_loading = true;
            invalidate();
            return;
        }

        still_loading = false;
        traversePaths();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DLog.v("onSizeChanged() in Flow View: old w: " + oldw + " old h: " + oldh + " w: " + w + " h: " + h);
        mWidth = w;
        // graphWidth equals the full view width, and getPlottableWidth returns it.
        graphWidth = mWidth;
        mHeight = h;
        // Running populate after the new size is stored lets traversePaths rebuild the paths for
        // the new width and height, including when setData was called before layout.
        populate();

        if(cursorView != null) {
            cursorView.setXBound(graphWidth);
        }
    }

    /**
     * Sets the game flow data
     */
    public void setData(GameFlowData data) {
        this.data = data;
        populate();
    }

    public void setCursor(CursorView mCursorView) {
        this.cursorView = mCursorView;
    }


    /**
     * Only stores the colors; they take effect on the next redraw.
     */
    public void setTeamColors(int client, int other) {
        this.colorClient = client;
        colorOther = other;
    }

    protected abstract void traversePaths();

    public int getPlottableWidth() {
        return graphWidth;
    }

    public int getPlottableHeight() {
        return mHeight;
    }

    public void showBottomSectionMarkers(boolean shouldShowBottomSectionMarkers) {
        mShowBottomSectionMarkers = shouldShowBottomSectionMarkers;
    }
}
