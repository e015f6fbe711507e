/*
 * Binds MSGVenueCalendarActivity's six view fields to the views under a given root and clears them
 * again on unbind. Every lookup is required and typed, so a missing id or a view of the wrong
 * class fails at construction. Nothing here sets listeners, so unbinding only nulls the fields and
 * the stored target.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.common.android.ui.calendar.CalendarView;
import com.belravel.nba.mobile.locator.map.PageControl;
import com.belravel.nba.mobileapp.R;

public class MSGVenueCalendarActivity_ViewBinding<T extends MSGVenueCalendarActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MSGVenueCalendarActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The event-type list and the filter layout are the two bindings beyond the four the plain
    // venue calendar binding makes.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_event_type, "field 'recyclerView'", RecyclerView.class);
    target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar_calendar, "field 'calendar'", CalendarView.class);
    target.detailPager = Utils.findRequiredViewAsType(source, R.id.venue_calendar_detail_flinger, "field 'detailPager'", ViewPager.class);
    target.singleEventFrame = Utils.findRequiredViewAsType(source, R.id.single_event_frame, "field 'singleEventFrame'", ViewGroup.class);
    target.page_control = Utils.findRequiredViewAsType(source, R.id.event_detail_dots, "field 'page_control'", PageControl.class);
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.filter_view, "field 'filterLayout'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.calendar = null;
    target.detailPager = null;
    target.singleEventFrame = null;
    target.page_control = null;
    target.filterLayout = null;

    // Also makes the binding drop its reference to the activity.
    this.target = null;
  }
}
