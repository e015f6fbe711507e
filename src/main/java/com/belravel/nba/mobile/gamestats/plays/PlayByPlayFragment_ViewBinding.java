/*
 * Binds the fragment's three views by id from source into its fields. unbind clears those fields
 * and drops the target.
 */
package com.belravel.nba.mobile.gamestats.plays;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class PlayByPlayFragment_ViewBinding<T extends PlayByPlayFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PlayByPlayFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, and the message names the field.
    target.mPlayByPlayRecylerView = Utils.findRequiredViewAsType(source, R.id.play_by_play_list, "field 'mPlayByPlayRecylerView'", RecyclerView.class);
    target.mPeriods = Utils.findRequiredViewAsType(source, R.id.play_by_play_periods, "field 'mPeriods'", LinearLayout.class);
    target.mUnavailable = Utils.findRequiredViewAsType(source, R.id.play_by_play_unavailable, "field 'mUnavailable'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each bind allows exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlayByPlayRecylerView = null;
    target.mPeriods = null;
    target.mUnavailable = null;

    this.target = null;
  }
}
