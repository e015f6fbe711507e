/*
 * Loads the box score feed into BoxScoreData and draws it into the box score activity's layout:
 * team names with scores, a state line, then one graph row per stat. populate runs after
 * loadWithNode has set the data; it rebuilds the stats frame each time, colouring every row with
 * the two teams' primary colours.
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
import com.belravel.nba.mobile.gamestats.boxscore.LinearGraphStatView;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStat;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStatList;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobileapp.R;

/**
 * The box score / team stats tab: both teams with their scores and the game state, then each stats
 * section's stats as graph rows in the teams' colours (the BoxScoreActivity screen as a tab).
 */
public class BoxScoreTabFragment extends GameLoadingFragment<BoxScoreData> {

    public static final String TAG = "BoxScoreTabFragment";
    /**
     * Passed to the base as this fragment's loader type; ScoreGridFragment and ScoringFragment
     * pass 4 and 5 for the same box score path.
     */
    private static final int LOADER_TYPE_BOX = 6;

    private View rootView;
    private LinearLayout statsFrame;

    public static Fragment newInstance(String gameId) {
        // Reuses ScoringFragment's helper to put the game id into the arguments bundle.
        return ScoringFragment.withGameId(new BoxScoreTabFragment(), gameId);
    }

    public BoxScoreTabFragment() {
        super(LOADER_TYPE_BOX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.box_score_activity, container, false);
        statsFrame = (LinearLayout) rootView.findViewById(R.id.box_score_stats_frame);
        return rootView;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        setData(new BoxScoreData(node, mGameId));
    }

    @Override
    protected void populate(int type) {
        super.populate(type);
        BoxScoreData data = getData();
        // populate can run before onCreateView has found the frame or before data has loaded;
        // either way nothing is drawn.
        if (statsFrame == null || data == null)
            return;
        ((TextView) rootView.findViewById(R.id.box_score_away_team)).setText(data.awayTeam.name + "  " + data.awayTeam.score);
        ((TextView) rootView.findViewById(R.id.box_score_home_team)).setText(data.homeTeam.name + "  " + data.homeTeam.score);
        ((TextView) rootView.findViewById(R.id.box_score_state)).setText(data.box_state == BoxScoreData.BoxState.PREVIEW
                ? data.date_formatted + " " + data.time_formatted : data.game_state);
        int awayColor = LogoFactory.primaryColorIntForTriCode(data.awayTeam.triCode);
        int homeColor = LogoFactory.primaryColorIntForTriCode(data.homeTeam.triCode);
        // Clearing first keeps a repeated populate from stacking a second set of rows.
        statsFrame.removeAllViews();
        // Sections and their stats are added in feed order, all into the one frame with no section
        // headers.
        for (BoxScoreStatList section : data.statsSections) {
            for (BoxScoreStat stat : section.stats) {
                LinearGraphStatView view = new LinearGraphStatView(getContext());
                view.setColors(awayColor, homeColor);
                view.setValue(stat, LinearGraphStatView.Type.BOX_SCORE);
                statsFrame.addView(view);
            }
        }
    }
}
