/*
 * A LinearLayout that also acts as a Picasso image target and reports a watermark impression to
 * analytics when it scrolls into view. A loaded bitmap becomes the view's background. While the
 * view is attached to a window, a scroll listener on the view tree watches its on-screen
 * visibility. When it changes from hidden to visible, the listener sets the shared visible flag
 * and starts a background thread. After a 100 ms pause that thread checks visibility again and
 * records an impression, but only if adId is set.
 */
package com.belravel.nba.mobile.gamestats.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.belravel.common.android.analytics.AnalyticsManager;

public class HeadToHeadLinearLayout extends LinearLayout implements Target {

    public String resMajor;
    public String resMinor;
    public String adId;
    /**
     * Whether the view was on screen at the last scroll check. It is written both from the scroll
     * callback and from the delayed background thread.
     */
    boolean visible = false;

    public HeadToHeadLinearLayout(Context context) {
        super(context);
    }

    public HeadToHeadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadToHeadLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Replaces the whole background with the bitmap, wrapped in BackgroundBitmapDrawable.
        // Failure and placeholder callbacks leave the background unchanged.
        setBackground(new BackgroundBitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            final Rect scrollBounds = new Rect();
            boolean visibility = getGlobalVisibleRect(scrollBounds);
            // Only the hidden-to-visible edge starts a check, so scrolling while the view stays on
            // screen records at most one impression per appearance.
            if (!visible && visibility) {
                visible = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100); //debounce
                            Rect scrollBounds = new Rect();
                            // Visibility is checked again after the pause, so a view that only
                            // flashed past during a quick scroll is not counted.
                            if (getGlobalVisibleRect(scrollBounds)) {
                                // With a null adId the check still runs but no event is sent.
                                if (adId != null) AnalyticsManager.registerWatermarkImpressionEvent(resMajor, resMinor, adId, null);
                                visible = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (visible && !visibility) {
                // Clearing the flag once the view leaves the screen lets its next appearance start
                // another impression check.
                visible = false;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached. The matching removal on detach keeps the
        // old view tree from calling back into a detached view.
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
    }
}
