package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.util.config.Config;

/**
 * An inline ad card of a home list: records an impression of its ad (type minor, at its list
 * position) when it comes on screen, once per ad.
 */
public class AnalyticsReportingInlineAdView extends CardView
{
    public String major;
    public String typeMinor;
    public String position;

    public AnalyticsReportingInlineAdView(Context context)
    {
        super(context);
    }

    public AnalyticsReportingInlineAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The impression is recorded on attach, so major, position and typeMinor must be set
        // before the view reaches the window. With typeMinor null nothing is recorded.
        if (typeMinor != null)
            AnalyticsManager.registerInlineImpressionEvent(major, position, typeMinor, Config.APP_ID, false);
    }
}
