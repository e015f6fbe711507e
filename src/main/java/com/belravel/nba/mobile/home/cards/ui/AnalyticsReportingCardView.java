package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.CardView;

/**
 * A home card that carries the analytics names (resource major, minor and type minor) its clicks report.
 */
public class AnalyticsReportingCardView extends CardView
{
    /**
     * Public fields, null until assigned; this class never sets or reads them itself.
     */
    public String major;
    public String minor;
    public String typeMinor;

    public AnalyticsReportingCardView(Context context)
    {
        super(context);
    }

    public AnalyticsReportingCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
