package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A card page that carries the analytics names its clicks report.
 */
public class AnalyticsReportingRelativeLayout extends RelativeLayout
{
    /**
     * Public fields, null until assigned; the layout itself never reads them.
     */
    public String major;
    public String minor;
    public String typeMinor;

    public AnalyticsReportingRelativeLayout(Context context)
    {
        super(context);
    }

    public AnalyticsReportingRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
