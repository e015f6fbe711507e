/*
 * FrameLayout that wraps a layout inflated from a resource and reports each size change to one
 * listener, keeping the latest width and height in public fields.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belravel.common.android.util.DLog;

public class SizeReportingView extends FrameLayout {
    private SizeReportListener listener;
    /**
     * Both are 0 until the first onSizeChanged, since only that method assigns them.
     */
    public int width, height;

    public SizeReportingView(Context context, int layoutID, SizeReportListener listener) {
        this(context, null, 0);
        // Set after the delegating constructor, and never replayed, so only size changes after the
        // listener is set are reported.
        this.listener = listener;

        // LinearLayout params with CENTER_VERTICAL take effect only when the parent is a
        // LinearLayout.
        LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutlp.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(layoutlp);

        // With a null root the inflated view's own layout attributes are not turned into layout
        // params, so addView gives it the frame's default params.
        View child = LayoutInflater.from(context).inflate(layoutID, null);
        super.addView(child);
    }

    public SizeReportingView(Context context) {
        this(context, null, 0);
    }

    public SizeReportingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeReportingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface SizeReportListener {
        public void onSizeReported(int w, int h, int old_w, int old_h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DLog.v("Config", "Available screen space: width: " + w + " height: " + h);
        this.width = w;
        this.height = h;
        if (listener != null)
            listener.onSizeReported(w, h, oldw, oldh);
    }
}
