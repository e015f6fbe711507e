package com.belravel.nba.mobile.media.photos.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * An image view as tall as it is wide, for gallery tiles. An ad tile keeps its ad id, index and
 * analytics names, and counts its impression once it is scrolled into sight.
 */
public class SquareImageView extends ImageView
{
    public String major;
    public String minor;
    public String minorType;
    public int index;
    /**
     * Becomes true once the impression is recorded, so each call to startListeningForScrolls
     * counts at most one impression.
     */
    private boolean seen;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkSeen();
        }
    };

    /** Watches scrolling until the tile has been on screen, then records the ad impression. */
    public void startListeningForScrolls()
    {
        // Reset so the tile can count again for whatever ad it now holds.
        seen = false;
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Posted so the check runs after layout, so a tile already on screen counts even if
        // nothing ever scrolls.
        post(new Runnable() {
            @Override
            public void run() {
                checkSeen();
            }
        });
    }

    private void checkSeen()
    {
        // isShown needs this view and every ancestor to be visible. getGlobalVisibleRect is false
        // when no part of the view is on screen. One visible pixel is enough.
        if (seen || !isShown() || !getGlobalVisibleRect(new Rect()))
            return;
        seen = true;
        // Removed once seen, so later scrolling no longer calls checkSeen.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        AnalyticsManager.registerInlineImpressionEvent(major, minor, minorType, null, false);
    }

    public SquareImageView(Context context)
    {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is passed for both sides, so the height always equals the width: a tile
        // 120px wide is 120px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
