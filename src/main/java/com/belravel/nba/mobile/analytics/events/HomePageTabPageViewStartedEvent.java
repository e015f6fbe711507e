package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.home.data.FilterBarTab;

/**
 * A home tab came into view (posted on the RxBus).
 */
public class HomePageTabPageViewStartedEvent
{
    public final FilterBarTab tab;
    public final String analyticsKeyFragView;

    /**
     * Both values are kept as passed in, with no null check on either.
     */
    public HomePageTabPageViewStartedEvent(FilterBarTab tab, String analyticsKeyFragView)
    {
        this.tab = tab;
        this.analyticsKeyFragView = analyticsKeyFragView;
    }
}
