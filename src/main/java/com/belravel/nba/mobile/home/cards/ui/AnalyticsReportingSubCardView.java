package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.CardView;

/**
 * A card inside a home card (a page of a carousel) that carries the analytics names its clicks report.
 */
public class AnalyticsReportingSubCardView extends CardView
{
    /**
     * Public fields, null until assigned; this class never sets or reads them itself.
     */
    public String major;
    public String minor;
    public String typeMinor;

    public AnalyticsReportingSubCardView(Context context)
    {
        super(context);
    }

    public AnalyticsReportingSubCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
