/*
 * Fills an InjuryFragment's list and layout fields from its view and clears them on unbind. The
 * type parameter lets subclasses of InjuryFragment use this same binding.
 */
package com.belravel.nba.mobile.injury;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * Binds the list and the plain layout of an InjuryFragment, as its @BindView fields name them.
 */
public class InjuryFragment_ViewBinding<T extends InjuryFragment> implements Unbinder {
  /**
   * Protected, so a binding that extends this one for a subclass reaches the same target.
   */
  protected T target;

  @UiThread
  public InjuryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.layout = null;

    this.target = null;
  }
}
