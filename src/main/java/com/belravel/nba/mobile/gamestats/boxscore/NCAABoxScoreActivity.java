package com.belravel.nba.mobile.gamestats.boxscore;

/**
 * The box score segment of college games (football and basketball), on the same feed.
 */
public class NCAABoxScoreActivity extends BoxScoreActivity {
}
