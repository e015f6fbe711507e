package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.media.news.NewsData;

/**
 * An article was read to its end (posted on the RxBus).
 */
public class AnalyticsEventArticleViewed
{
    public final NewsData newsData;
    /**
     * Stored exactly as given. Neither value is checked for null.
     */
    public final String analyticsKeyPageView;

    /**
     * Both values are kept as passed in, and listeners read the public fields directly.
     */
    public AnalyticsEventArticleViewed(NewsData newsData, String analyticsKeyPageView)
    {
        this.newsData = newsData;
        this.analyticsKeyPageView = analyticsKeyPageView;
    }
}
