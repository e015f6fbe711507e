/*
 * Binds the tablet fragment's chart and header views, and releases them. The constructor lets the
 * base binding bind the inherited views first, then looks up each added view by id.
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind reverses the
 * process: it releases the base bindings and then nulls each field set here.
 */
package com.belravel.nba.mobile.gamestats.plays;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belravel.nba.mobile.gamestats.gameflow.BaseGameFlowView;
import com.belravel.nba.mobile.gamestats.gameflow.NewCursorView;
import com.belravel.nba.mobileapp.R;

public class TabletPlayByPlayFragment_ViewBinding<T extends TabletPlayByPlayFragment> extends PlayByPlayFragment_ViewBinding<T> {
  /**
   * Must run on the UI thread, since it reads views from the inflated layout.
   */
  @UiThread
  public TabletPlayByPlayFragment_ViewBinding(T target, View source) {
    // The base class binds the inherited play-list views first.
    super(target, source);

    // The quoted field name only appears in the error raised when the id is missing or has another
    // type.
    target.mGameFlowView = Utils.findRequiredViewAsType(source, R.id.game_flow_view, "field 'mGameFlowView'", BaseGameFlowView.class);
    target.mCursorView = Utils.findRequiredViewAsType(source, R.id.game_flow_cursor_view, "field 'mCursorView'", NewCursorView.class);
    target.mLeftTeamFullName = Utils.findRequiredViewAsType(source, R.id.schedule_item_left_team, "field 'mLeftTeamFullName'", TextView.class);
    target.mRightTeamFullName = Utils.findRequiredViewAsType(source, R.id.schedule_item_right_team, "field 'mRightTeamFullName'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.schedule_item_left_time, "field 'mDate'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.schedule_item_right_time, "field 'mTime'", TextView.class);
    target.mLeftTeamScore = Utils.findRequiredViewAsType(source, R.id.schedule_item_left_team_score, "field 'mLeftTeamScore'", TextView.class);
    target.mRightTeamScore = Utils.findRequiredViewAsType(source, R.id.schedule_item_right_team_score, "field 'mRightTeamScore'", TextView.class);
    target.mLeftTeamRecord = Utils.findRequiredViewAsType(source, R.id.schedule_item_left_team_record, "field 'mLeftTeamRecord'", TextView.class);
    target.mRightTeamRecord = Utils.findRequiredViewAsType(source, R.id.schedule_item_right_team_record, "field 'mRightTeamRecord'", TextView.class);
    target.mLogoLeft = Utils.findRequiredViewAsType(source, R.id.schedule_item_logo_left, "field 'mLogoLeft'", ImageView.class);
    target.mLogoRight = Utils.findRequiredViewAsType(source, R.id.schedule_item_logo_right, "field 'mLogoRight'", ImageView.class);
    target.mGameFlowAwayTeam = Utils.findRequiredViewAsType(source, R.id.game_flow_away_team, "field 'mGameFlowAwayTeam'", TextView.class);
    target.mGameFlowHomeTeam = Utils.findRequiredViewAsType(source, R.id.game_flow_home_team, "field 'mGameFlowHomeTeam'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is read before super.unbind(), which may clear this.target.
    TabletPlayByPlayFragment target = this.target;
    super.unbind();

    // Nulling drops the fragment's references to views that belong to a destroyed layout.
    target.mGameFlowView = null;
    target.mCursorView = null;
    target.mLeftTeamFullName = null;
    target.mRightTeamFullName = null;
    target.mDate = null;
    target.mTime = null;
    target.mLeftTeamScore = null;
    target.mRightTeamScore = null;
    target.mLeftTeamRecord = null;
    target.mRightTeamRecord = null;
    target.mLogoLeft = null;
    target.mLogoRight = null;
    target.mGameFlowAwayTeam = null;
    target.mGameFlowHomeTeam = null;
  }
}
