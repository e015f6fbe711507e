/*
 * Takes the game flow data and the selected point and writes them into TextViews bound by
 * ButterKnife inside a score panel. The totals part is filled on every call, and the current-score
 * part follows the point. Binding happens once in the constructor, so populate can be called
 * repeatedly with new points.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobileapp.R;

/**
 * Fills the score panel of the game flow: the game's totals, and the score at the selected point.
 */
public class ScoreViewGameFlowListener implements GameFlowListener {

    private final Context context;
    private final boolean showFinal;
    /**
     * The score panel found by id, and the root the fields are bound against.
     */
    View view;

    @BindView(R.id.game_flow_score_home_team)
    TextView homeTeam;
    @BindView(R.id.game_flow_score_away_team)
    TextView awayTeam;
    @BindView(R.id.game_flow_score_total_home)
    TextView homeTeamTotal;
    @BindView(R.id.game_flow_score_total_away)
    TextView awayTeamTotal;
    @BindView(R.id.game_flow_score_current_line)
    TextView currentScoreLine;
    @BindView(R.id.game_flow_score_current_home)
    TextView currentHomeScore;
    @BindView(R.id.game_flow_score_current_away)
    TextView currentAwayScore;
    @BindView(R.id.game_flow_score_total_line)
    TextView totalScoreLine;

    /**
     * The view id is that of the score panel inside the given view; binding happens on it.
     * With showFinal, a finished game's total line reads "FINAL".
     */
    public ScoreViewGameFlowListener(Context context, View view, int viewId, boolean showFinal) {
        this.context = context;
        this.showFinal = showFinal;
        // The panel must be inside the given view, because the fields are looked up within it.
        this.view = view.findViewById(viewId);
        // Fills every @BindView field; populate relies on them being set.
        ButterKnife.bind(this, this.view);
    }

    @Override
    public void populate(GameFlowData data, Point point) {
        homeTeam.setText(data.home_team);
        awayTeam.setText(data.away_team);
        homeTeamTotal.setText(data.home_score);
        awayTeamTotal.setText(data.away_score);
        // Shows FINAL only when showFinal is set and the game's box state is FINAL; otherwise it
        // shows the total label.
        totalScoreLine.setText(context.getString(showFinal && data.box_state == BoxScoreData.BoxState.FINAL
                ? R.string.game_flow_final : R.string.game_flow_total));

        // Without a selected point only the totals are shown.
        int visibility = point == null ? View.GONE : View.VISIBLE;
        currentScoreLine.setVisibility(visibility);
        currentHomeScore.setVisibility(visibility);
        currentAwayScore.setVisibility(visibility);
        // The texts are set only when there is a point; without one, the hidden views keep their
        // old text.
        if (point != null) {
            currentScoreLine.setText(point.description);
            currentHomeScore.setText(point.home_score);
            currentAwayScore.setText(point.away_score);
        }
    }
}
