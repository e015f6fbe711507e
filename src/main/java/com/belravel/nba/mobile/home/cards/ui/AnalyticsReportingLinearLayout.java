package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A card page laid out in a line that carries the analytics names its clicks report.
 */
public class AnalyticsReportingLinearLayout extends LinearLayout
{
    /**
     * Public fields, null until assigned; this class never sets or reads them itself.
     */
    public String major;
    public String minor;
    public String typeMinor;

    public AnalyticsReportingLinearLayout(Context context)
    {
        super(context);
    }

    public AnalyticsReportingLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
