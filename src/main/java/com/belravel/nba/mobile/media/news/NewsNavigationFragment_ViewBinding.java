/*
 * Looks up the fragment's previous_link and next_link views and routes their clicks to
 * onClickPrevious and onClickNext. next_link is optional: when it is absent, mNextLink stays null
 * and no listener is attached. previous_link is required, and its absence throws. The views are
 * kept in fields so that unbind can detach the listeners before clearing the fragment's
 * references; unbinding twice throws.
 */
package com.belravel.nba.mobile.media.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class NewsNavigationFragment_ViewBinding<T extends NewsNavigationFragment> implements Unbinder {
  protected T target;

  private View view2131363804;

  private View view2131364558;

  @UiThread
  public NewsNavigationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A plain findViewById instead of a required lookup, matching the @Nullable and @Optional
    // markers on the fragment.
    view = source.findViewById(R.id.next_link);
    target.mNextLink = view;
    if (view != null) {
      view2131363804 = view;
      // ButterKnife's debouncing listener ignores further clicks until the main thread resets it,
      // so a quick double tap triggers one navigation.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickNext();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.previous_link, "field 'mPreviousLink' and method 'onClickPrevious'");
    target.mPreviousLink = view;
    view2131364558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrevious();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNextLink = null;
    target.mPreviousLink = null;

    // Null-checked because next_link may not exist in the layout.
    if (view2131363804 != null) {
      view2131363804.setOnClickListener(null);
      view2131363804 = null;
    }
    view2131364558.setOnClickListener(null);
    view2131364558 = null;

    this.target = null;
  }
}
