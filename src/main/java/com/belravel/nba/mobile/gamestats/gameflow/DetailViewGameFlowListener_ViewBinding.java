/*
 * Assigns DetailViewGameFlowListener's five view fields from the bound panel, and clears them
 * again on unbind. Binding fails at bind time if any id is missing or points to a view of the
 * wrong class.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class DetailViewGameFlowListener_ViewBinding<T extends DetailViewGameFlowListener> implements Unbinder {
  protected T target;

  /**
   * source is the panel that was passed to ButterKnife.bind, not the outer view the listener was
   * constructed with.
   */
  @UiThread
  public DetailViewGameFlowListener_ViewBinding(T target, View source) {
    this.target = target;

    target.line1 = Utils.findRequiredViewAsType(source, R.id.game_flow_detail_line_1, "field 'line1'", TextView.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.game_flow_detail_line_2, "field 'line2'", TextView.class);
    target.playerName = Utils.findRequiredViewAsType(source, R.id.player_name, "field 'playerName'", TextView.class);
    target.playerDetail = Utils.findRequiredViewAsType(source, R.id.player_detail, "field 'playerDetail'", TextView.class);
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'profilePic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once: target is cleared at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.line1 = null;
    target.line2 = null;
    target.playerName = null;
    target.playerDetail = null;
    target.profilePic = null;

    this.target = null;
  }
}
