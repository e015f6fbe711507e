package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

/**
 * A game's stats screen was left; the box score is null if it never loaded (posted on the RxBus).
 */
public class AnalyticsEventGameDetail
{
    public final BoxScoreData boxScoreData;

    /**
     * Stored as given, so listeners must handle a null box score themselves.
     */
    public AnalyticsEventGameDetail(BoxScoreData boxScoreData)
    {
        this.boxScoreData = boxScoreData;
    }
}
