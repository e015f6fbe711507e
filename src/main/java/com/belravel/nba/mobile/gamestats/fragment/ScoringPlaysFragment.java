/*
 * Lists the scoring periods followed by the penalty periods under the base fragment's layout, and
 * reports its own tag to the parent.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.v4.app.Fragment;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreScoringPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * The hockey overview's scoring list: the scoring periods followed by the penalty periods.
 */
public class ScoringPlaysFragment extends ScoringFragment {

    public static final String TAG = "ScoringPlaysFragment";

    public static Fragment newInstance(String gameId) {
        return withGameId(new ScoringPlaysFragment(), gameId);
    }

    @Override
    protected String reportTag() {
        return TAG;
    }

    @Override
    protected List<BoxScoreScoringPeriod> getPeriods(BoxScoreData data) {
        // Copies into a new list so adding the penalty periods leaves the data's scoring list
        // unchanged.
        List<BoxScoreScoringPeriod> periods = new ArrayList<>(data.scoringPeriods);
        periods.addAll(data.penaltyPeriods);
        return periods;
    }
}
