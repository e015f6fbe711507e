/*
 * Loads the box score feed and lists each scoring period as an inflated header followed by one
 * text row per play. getPeriods and reportTag are the hooks a subclass overrides to change which
 * periods are listed and which tag the parent hears. populate rebuilds the list each time and,
 * once drawn, tells a parent that implements LoadingCompleteListener.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreScoringPeriod;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreScoringPlay;
import com.belravel.nba.mobileapp.R;

import java.util.List;

/**
 * The scoring summary of the overview: each period's label, then its scoring plays (time, team,
 * play and score after it).
 */
public class ScoringFragment extends GameLoadingFragment<BoxScoreData> {

    public static final String TAG = "ScoringFragment";
    private static final int LOADER_TYPE_BOX = 5;

    private LinearLayout list;

    public static Fragment newInstance(String gameId) {
        return withGameId(new ScoringFragment(), gameId);
    }

    /**
     * Stores the game id under ARG_GAME_ID in a new arguments bundle; BoxScoreTabFragment,
     * ScoreGridFragment and ScoringPlaysFragment build their instances through it.
     */
    protected static Fragment withGameId(Fragment fragment, String gameId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_GAME_ID, gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ScoringFragment() {
        super(LOADER_TYPE_BOX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scoring_fragment, container, false);
        list = (LinearLayout) view.findViewById(R.id.scoring_list);
        return view;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        setData(new BoxScoreData(node, mGameId));
    }

    /**
     * The tag sent to the parent after drawing; subclasses return their own.
     */
    protected String reportTag() {
        return TAG;
    }

    /**
     * The periods to list, in order; the base lists only the scoring periods.
     */
    protected List<BoxScoreScoringPeriod> getPeriods(BoxScoreData data) {
        return data.scoringPeriods;
    }

    @Override
    protected void populate(int type) {
        if (list == null || getData() == null)
            return;
        // Clearing first stops a repeated populate from doubling the list.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (BoxScoreScoringPeriod period : getPeriods(getData())) {
            View header = inflater.inflate(R.layout.header_in_page, list, false);
            ((TextView) header.findViewById(R.id.header_in_page_text)).setText(period.label);
            list.addView(header);
            for (BoxScoreScoringPlay play : period) {
                TextView row = new TextView(getContext());
                // Fields are joined by two spaces, e.g. time, team, play text and the score after
                // the play.
                row.setText(play.time + "  " + play.team + "  " + play.text + "  " + play.score);
                list.addView(row);
            }
        }

        Fragment parent = getParentFragment();
        if (parent instanceof LoadingCompleteListener)
            ((LoadingCompleteListener) parent).onLoadingComplete(reportTag());
    }
}
