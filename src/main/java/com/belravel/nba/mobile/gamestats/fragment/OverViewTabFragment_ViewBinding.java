/*
 * Binds OverViewTabFragment's spinner and spinner frame from the inflated layout, and clears both
 * on unbind, which onDestroyView triggers through the stored Unbinder.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nba.mobileapp.R;

public class OverViewTabFragment_ViewBinding<T extends OverViewTabFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OverViewTabFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mProgressSpinner = Utils.findRequiredViewAsType(source, R.id.yinz_menu_activity_spinner, "field 'mProgressSpinner'", ProgressSpinner.class);
    target.mSpinnerFrame = Utils.findRequiredView(source, R.id.yinz_menu_activity_spinner_frame, "field 'mSpinnerFrame'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first clears target; after unbind both spinner fields
    // are null, so onLoadingComplete must not run then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressSpinner = null;
    target.mSpinnerFrame = null;

    this.target = null;
  }
}
