/*
 * Binds the eight score TextViews of a ScoreViewGameFlowListener to views found under a source
 * view, and clears them again. The constructor looks up each view by resource id and stores it on
 * the matching target field. unbind nulls those same fields and drops the target reference. unbind
 * can therefore succeed only once for each binding.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class ScoreViewGameFlowListener_ViewBinding<T extends ScoreViewGameFlowListener> implements Unbinder {
    protected T target;

    @UiThread
    public ScoreViewGameFlowListener_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view is not a
        // TextView, and the quoted field name goes into that error message.
        target.homeTeam = Utils.findRequiredViewAsType(source, R.id.game_flow_score_home_team, "field 'homeTeam'", TextView.class);
        target.awayTeam = Utils.findRequiredViewAsType(source, R.id.game_flow_score_away_team, "field 'awayTeam'", TextView.class);
        target.homeTeamTotal = Utils.findRequiredViewAsType(source, R.id.game_flow_score_total_home, "field 'homeTeamTotal'", TextView.class);
        target.awayTeamTotal = Utils.findRequiredViewAsType(source, R.id.game_flow_score_total_away, "field 'awayTeamTotal'", TextView.class);

        target.currentScoreLine = Utils.findRequiredViewAsType(source, R.id.game_flow_score_current_line, "field 'currentScoreLine'", TextView.class);
        target.currentHomeScore = Utils.findRequiredViewAsType(source, R.id.game_flow_score_current_home, "field 'currentHomeScore'", TextView.class);
        target.currentAwayScore = Utils.findRequiredViewAsType(source, R.id.game_flow_score_current_away, "field 'currentAwayScore'", TextView.class);
        target.totalScoreLine = Utils.findRequiredViewAsType(source, R.id.game_flow_score_total_line, "field 'totalScoreLine'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the last step of the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.homeTeam = null;
        target.awayTeam = null;
        target.homeTeamTotal = null;
        target.awayTeamTotal = null;
        target.currentScoreLine = null;
        target.currentHomeScore = null;
        target.currentAwayScore = null;
        target.totalScoreLine = null;

        this.target = null;
    }
}
