/*
 * Finds the mixed media list's RecyclerView in the inflated layout, stores it in the fragment, and
 * clears that field again on unbind.
 */
package com.belravel.nba.mobile.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * Copies the list of the mixed media tab into the fragment.
 */
public class MixedMediaListFragment_ViewBinding implements Unbinder {
  private MixedMediaListFragment target;

  @UiThread
  public MixedMediaListFragment_ViewBinding(MixedMediaListFragment target, View source) {
    this.target = target;

    // The home_media_fragment_list view is required, so a layout without it throws here, naming
    // the field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.home_media_fragment_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixedMediaListFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
