package com.belravel.nba.mobile.gamestats.plays;

import android.support.v4.app.Fragment;

/**
 * The play-by-play tab of the soccer build, opened by game id.
 */
public class MLSPlayByPlayFragment extends PlayByPlayFragment {

    public static Fragment newInstance(String gameId) {
        // Built through withGameId, so it gets its game id the same way its parent's tab does.
        return withGameId(new MLSPlayByPlayFragment(), gameId);
    }
}
