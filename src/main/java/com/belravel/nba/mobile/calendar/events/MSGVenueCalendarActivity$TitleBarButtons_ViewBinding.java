/*
 * Binds the four title-bar controls of the venue calendar into a TitleBarButtons holder and routes
 * their clicks to the holder's handlers. The constructor finds each required view by id and stores
 * it twice, in the holder field and in a private field of this binding. It then attaches a
 * debouncing click listener that calls the matching holder method. unbind clears the holder
 * fields, then detaches each listener through the privately kept references, and finally drops the
 * target, so it can run only once per binding.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class MSGVenueCalendarActivity$TitleBarButtons_ViewBinding<T extends MSGVenueCalendarActivity.TitleBarButtons> implements Unbinder {
  protected T target;

  private View view2131365245;

  private View view2131365246;

  private View view2131365247;

  private View view2131362834;

  @UiThread
  public MSGVenueCalendarActivity$TitleBarButtons_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id throws, and the message names both the field and the click method that depend
    // on it.
    view = Utils.findRequiredView(source, R.id.titlebar_arrows_right, "field 'buttonIncrementMonth' and method 'onClickIncrementMonth'");
    target.buttonIncrementMonth = view;
    view2131365246 = view;
    // The debouncing listener ignores a click that follows too closely on an earlier one, so a
    // rapid double tap reaches onClickIncrementMonth once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIncrementMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_arrows_left, "field 'buttonDecrementMonth' and method 'onClickDecrementMonth'");
    target.buttonDecrementMonth = view;
    view2131365245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDecrementMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_download_button, "field 'calDownloadButton' and method 'onClickDownloadButton'");
    target.calDownloadButton = view;
    view2131365247 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDownloadButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_button, "field 'buttonFilter' and method 'onClickFilter'");
    target.buttonFilter = view;
    view2131362834 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Holder fields are cleared first; the listeners can still be removed below because this
    // binding kept its own references to the same views.
    target.buttonIncrementMonth = null;
    target.buttonDecrementMonth = null;
    target.calDownloadButton = null;
    target.buttonFilter = null;

    // Each listener is detached before its reference is dropped, so the views no longer hold the
    // target through the anonymous listeners.
    view2131365246.setOnClickListener(null);
    view2131365246 = null;
    view2131365245.setOnClickListener(null);
    view2131365245 = null;
    view2131365247.setOnClickListener(null);
    view2131365247 = null;
    view2131362834.setOnClickListener(null);
    view2131362834 = null;

    this.target = null;
  }
}
