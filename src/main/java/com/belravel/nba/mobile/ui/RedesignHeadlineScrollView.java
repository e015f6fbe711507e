package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The home headline strip: a horizontal scroll over full-width headline pages that settles on a
 * whole page when a swipe ends and reports every scroll change to one listener.
 */
public class RedesignHeadlineScrollView extends HorizontalScrollView
{
    public interface ScrollUpdateListener {
        void onScrollUpdate(int x, int y, float dx, float dy);
    }

    private ScrollUpdateListener listener;
    private int pageCount;
    /**
     * Scroll offset when the touch went down, not the finger's x.
     */
    private int downX;

    public RedesignHeadlineScrollView(Context context)
    {
        super(context);
    }

    public RedesignHeadlineScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RedesignHeadlineScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setScrollUpdateListener(ScrollUpdateListener listener)
    {
        this.listener = listener;
    }

    /** Takes the number of pages and jumps to the given one. */
    public void reset(int pageCount, final int selected)
    {
        this.pageCount = pageCount;
        // Posted so that getWidth() is measured; before layout it is 0, and every page would map
        // to x 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(selected * getWidth(), 0);
            }
        });
    }

    public void snapToChild(int index)
    {
        // A pageCount of 0 means unknown, and then no clamp applies.
        if (pageCount > 0)
            index = Math.max(0, Math.min(index, pageCount - 1));
        smoothScrollTo(index * getWidth(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downX = getScrollX();
        // Before layout the width is 0, so the default scrolling handles the touch.
        if (getWidth() > 0 && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL))
        {
            // A swipe moves one page in its direction; the page it started on otherwise
            int page = downX / getWidth();
            int moved = getScrollX() - downX;
            // More than an eighth of the width counts as a swipe. For example, at a width of 800,
            // over 100 px moves one page.
            if (Math.abs(moved) > getWidth() / 8)
                page += moved > 0 ? 1 : -1;
            snapToChild(page);
            // Consumed, so the default fling does not run and the snap alone sets the position.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScrollUpdate(l, t, l - oldl, t - oldt);
    }
}
