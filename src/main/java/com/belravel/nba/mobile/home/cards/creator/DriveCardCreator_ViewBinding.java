package com.belravel.nba.mobile.home.cards.creator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.gamestats.drive.list.DriveView;
import com.belravel.nba.mobileapp.R;

/**
 * Implements ButterKnife's Unbinder for DriveCardCreator. The constructor looks up seven required
 * child views of the source by id and assigns them to the target's fields, and unbind clears those
 * fields and the target reference. findRequiredViewAsType fails when a view is missing or has
 * another type, and its message names the field. unbind works once; a second call throws
 * IllegalStateException.
 */
public class DriveCardCreator_ViewBinding<T extends DriveCardCreator> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public DriveCardCreator_ViewBinding(T target, View source) {
    this.target = target;

    // Each id must exist under source and resolve to the given class.
    target.drive_from = Utils.findRequiredViewAsType(source, R.id.drive_from, "field 'drive_from'", TextView.class);
    target.drive_to = Utils.findRequiredViewAsType(source, R.id.drive_to, "field 'drive_to'", TextView.class);
    target.team = Utils.findRequiredViewAsType(source, R.id.team, "field 'team'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.driveView = Utils.findRequiredViewAsType(source, R.id.drive_view, "field 'driveView'", DriveView.class);
    target.final_play = Utils.findRequiredViewAsType(source, R.id.final_play, "field 'final_play'", TextView.class);
    target.stat_row = Utils.findRequiredViewAsType(source, R.id.drive_stat_row, "field 'stat_row'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the target's references to the card's views.
    target.drive_from = null;
    target.drive_to = null;
    target.team = null;
    target.time = null;
    target.driveView = null;
    target.final_play = null;
    target.stat_row = null;

    this.target = null;
  }
}
