/*
 * Binds EventDetailActivity's views. The constructor looks up each view in source and assigns it
 * to the matching activity field, and it wires the tickets button to onClickTickets. Required
 * lookups fail when a view is missing, while optional lookups leave the @Nullable fields null.
 * unbind reverses all of this: it nulls every field, removes the click listener and clears the
 * target, so a second unbind throws.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;

public class EventDetailActivity_ViewBinding<T extends EventDetailActivity> implements Unbinder {
  protected T target;

  private View ticketsButtonView;

  @UiThread
  public EventDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mDateWidget = Utils.findRequiredViewAsType(source, R.id.date_widget, "field 'mDateWidget'", DateWidget.class);
    // One view serves as both the field and the click target; it is also kept in ticketsButtonView
    // so unbind can detach the listener.
    View view = Utils.findRequiredView(source, R.id.event_buy_tickets_button, "field 'ticketsButton' and method 'onClickTickets'");
    target.ticketsButton = view;
    ticketsButtonView = view;
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled, so one tap opens one ticket page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTickets();
      }
    });
    target.eventImageView = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImageView'", ImageView.class);
    target.mEventTitle = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'mEventTitle'", TextView.class);
    target.mEventDateTime = Utils.findRequiredViewAsType(source, R.id.event_date_time, "field 'mEventDateTime'", TextView.class);
    target.mEventDescription = Utils.findRequiredViewAsType(source, R.id.event_description, "field 'mEventDescription'", TextView.class);
    // These four use optional lookups, matching the @Nullable fields, and may leave null.
    target.mWebViewDetailHtml = Utils.findOptionalViewAsType(source, R.id.event_detailHtml_web_view, "field 'mWebViewDetailHtml'", WebView.class);
    target.mLinearLayout = Utils.findOptionalViewAsType(source, R.id.event_detail_linear_layout, "field 'mLinearLayout'", LinearLayout.class);
    target.mFrameLayout = Utils.findOptionalViewAsType(source, R.id.event_detail_frame_layout, "field 'mFrameLayout'", FrameLayout.class);
    target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.loadProgress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared binding has a null target, so unbinding twice is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDateWidget = null;
    target.ticketsButton = null;
    target.eventImageView = null;
    target.mEventTitle = null;
    target.mEventDateTime = null;
    target.mEventDescription = null;
    target.mWebViewDetailHtml = null;
    target.mLinearLayout = null;
    target.mFrameLayout = null;
    target.mProgressBar = null;

    ticketsButtonView.setOnClickListener(null);
    ticketsButtonView = null;

    this.target = null;
  }
}
