/*
 * ButterKnife binding for GameFlowFragment: the constructor finds the graph view and the
 * no-content TextView in the inflated layout and assigns them to the fragment's fields, failing if
 * either id is missing; unbind sets both fields and the target to null.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class GameFlowFragment_ViewBinding<T extends GameFlowFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GameFlowFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mGameFlowView = Utils.findRequiredView(source, R.id.game_flow_view, "field 'mGameFlowView'");
    target.mNoContentText = Utils.findRequiredViewAsType(source, R.id.no_content_text, "field 'mNoContentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGameFlowView = null;
    target.mNoContentText = null;

    this.target = null;
  }
}
