/*
 * RelativeLayout that records each size it is given and forwards it to one listener. A listener
 * set after the first layout pass gets the recorded size at once, so it does not wait for the next
 * change.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belravel.common.android.util.DLog;

public class SizeReportingRelativeLayout extends RelativeLayout {
    /**
     * -1 until the first onSizeChanged; setSizeReportListener uses width as the sign that a size
     * was recorded.
     */
    public int width = -1;
    public int height = -1;
    public int old_width = -1;
    public int old_height = -1;
    private SizeReportListener listener;

    public SizeReportingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    public SizeReportingRelativeLayout(Context context) {
            this(context, null, 0);
    }

    public SizeReportingRelativeLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

    public interface SizeReportListener {
        public void onSizeReported(int w, int h, int old_w, int old_h);
    }

    public void setSizeReportListener(SizeReportListener listener) {
        this.listener = listener;
        // Replays the stored size, so the listener must be non-null once a size has been recorded.
        if (width != -1)
            this.listener.onSizeReported(width, height, old_width, old_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size is stored before the listener runs, so the fields already hold the new values
        // during the callback.
        super.onSizeChanged(w, h, oldw, oldh);
        DLog.v("Config", "Available screen space: width: " + w + " height: " + h);
        width = w;
        height = h;
        old_width = oldw;
        old_height = oldh;

        if (listener != null)
            listener.onSizeReported(w, h, oldw, oldh);
    }
}
