/*
 * Loads the box score feed and lays its period scores out as a grid of text cells: a header row of
 * period labels, then away and home rows. Each row walks the Column enum in order and keeps only
 * columns the feed's periods contain, so all three rows line up. After drawing, a parent that
 * implements LoadingCompleteListener is told with this fragment's TAG.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreBoxData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreBoxPeriod;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobileapp.R;

/**
 * The period-by-period score grid of the overview: a row per team (away first) with the score of
 * each period the feed has, overtime and the total; periods the feed lacks are left out.
 */
public class ScoreGridFragment extends GameLoadingFragment<BoxScoreData> {

    public static final String TAG = "ScoreGridFragment";
    private static final int LOADER_TYPE_BOX = 4;

    private LinearLayout grid;

    public static Fragment newInstance(String gameId) {
        return ScoringFragment.withGameId(new ScoreGridFragment(), gameId);
    }

    public ScoreGridFragment() {
        super(LOADER_TYPE_BOX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.score_grid_fragment, container, false);
        grid = (LinearLayout) view.findViewById(R.id.score_grid_table);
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

    @Override
    protected void populate(int type) {
        // Skips drawing until both the view and the data exist; the parent is not told in that
        // case.
        if (grid == null || getData() == null)
            return;
        BoxScoreBoxData box = getData().boxData;
        grid.removeAllViews();
        addRow(null, box);
        addRow(BoxScoreBoxData.Team.AWAY, box);
        addRow(BoxScoreBoxData.Team.HOME, box);

        // Reported after the grid is built, so the parent hears only of a drawn grid.
        Fragment parent = getParentFragment();
        if (parent instanceof LoadingCompleteListener)
            ((LoadingCompleteListener) parent).onLoadingComplete(TAG);
    }

    /**
     * A null team makes the header row of period labels.
     */
    private void addRow(BoxScoreBoxData.Team team, BoxScoreBoxData box) {
        LinearLayout row = new LinearLayout(getContext());
        // The team cell has weight 2 against 1 per period; with five columns shown it takes 2/7 of
        // the width. The header row leaves it blank.
        addCell(row, team == null ? "" : box.getTeamTricode(team), 2);
        for (BoxScoreBoxPeriod.Column column : BoxScoreBoxPeriod.Column.values()) {
            // Dropping absent columns from every row keeps cells aligned: a feed without OT gives
            // a header of 1 2 3 4 and then any remaining columns, with no OT cell.
            if (!box.periods.containsKey(column))
                continue;
            addCell(row, team == null ? label(column) : box.getScore(column, team), 1);
        }
        grid.addView(row);
    }

    private void addCell(LinearLayout row, String text, int weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
    }

    private static String label(BoxScoreBoxPeriod.Column column) {
        switch (column) {
            case FIRST: return "1";
            case SECOND: return "2";
            case THIRD: return "3";
            case FOURTH: return "4";
            case OT: return "OT";
            // Every column not listed above is labelled T.
            default: return "T";
        }
    }
}
