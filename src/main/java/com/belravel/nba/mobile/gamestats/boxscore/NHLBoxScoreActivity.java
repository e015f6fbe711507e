package com.belravel.nba.mobile.gamestats.boxscore;

/**
 * The centre segment of hockey games: the box score, on the same feed.
 */
public class NHLBoxScoreActivity extends BoxScoreActivity {
}
