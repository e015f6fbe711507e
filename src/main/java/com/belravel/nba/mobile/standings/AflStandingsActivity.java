package com.belravel.nba.mobile.standings;

/**
 * The AFL ladder: the standings screen (tabs from the standings feed) as the AFL app opens it.
 */
public class AflStandingsActivity extends StandingsTabActivity {
}
