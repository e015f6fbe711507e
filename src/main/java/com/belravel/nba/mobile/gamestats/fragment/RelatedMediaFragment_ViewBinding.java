/*
 * Connects RelatedMediaFragment's pager and dot-indicator fields to views in an inflated layout
 * and clears them again. The constructor fills both fields at once; unbind later sets them to null
 * and drops the target.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobileapp.R;

public class RelatedMediaFragment_ViewBinding<T extends RelatedMediaFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RelatedMediaFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or a view of the wrong class stops the bind with an exception that names the
    // field.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPageControl = Utils.findRequiredViewAsType(source, R.id.page_control, "field 'mPageControl'", PageControl.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so a second unbind call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mPageControl = null;

    this.target = null;
  }
}
