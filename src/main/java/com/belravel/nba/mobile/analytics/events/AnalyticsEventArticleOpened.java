/*
 * Event value holding the opened article and the page-view analytics key to report with it; both
 * fields are set once.
 */
package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.media.news.NewsData;

/**
 * An article was opened (posted on the RxBus).
 */
public class AnalyticsEventArticleOpened
{
    public final NewsData newsData;
    public final String analyticsKeyPageView;

    public AnalyticsEventArticleOpened(NewsData newsData, String analyticsKeyPageView)
    {
        this.newsData = newsData;
        this.analyticsKeyPageView = analyticsKeyPageView;
    }
}
