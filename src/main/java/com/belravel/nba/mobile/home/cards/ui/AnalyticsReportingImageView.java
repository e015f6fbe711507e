package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image of a card (a header or a game sponsor image) that carries the analytics names its clicks report.
 */
public class AnalyticsReportingImageView extends ImageView
{
    public String major;
    public String minor;
    public String typeMinor;
    /**
     * True marks a game sponsor image rather than a header image; false by default.
     */
    public boolean isGameSponsorImage;

    public AnalyticsReportingImageView(Context context)
    {
        super(context);
    }

    public AnalyticsReportingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
