/*
 * Connects MSGEventDetailActivity's fields and click handlers to the views under a given root, on
 * top of the bindings made by the parent binding class. Each clickable view is looked up as
 * required, cast into its field, kept in a private field, and given a debouncing listener that
 * calls the activity's handler. The plain views are only looked up and cast. unbind nulls every
 * field set here, then detaches and drops the three listeners.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class MSGEventDetailActivity_ViewBinding<T extends MSGEventDetailActivity> extends EventDetailActivity_ViewBinding<T> {
  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View eventGuideButtonView;
  private View notificationIconView;
  private View notificationIcon1View;

  @UiThread
  public MSGEventDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.event_guide_button, "field 'eventGuideButton' and method 'onClickEventGuide'");
    target.eventGuideButton = Utils.castView(view, R.id.event_guide_button, "field 'eventGuideButton'", Button.class);
    eventGuideButtonView = view;
    // The debouncing listener drops rapid repeat clicks and forwards a single click to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEventGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_detail_notification_icon, "field 'notificationIcon' and method 'notificationClick'");
    target.notificationIcon = Utils.castView(view, R.id.event_detail_notification_icon, "field 'notificationIcon'", ImageView.class);
    notificationIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_detail_notification_icon1, "field 'notificationIcon1' and method 'notificationOptout'");
    target.notificationIcon1 = Utils.castView(view, R.id.event_detail_notification_icon1, "field 'notificationIcon1'", ImageView.class);
    notificationIcon1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationOptout();
      }
    });
    // Views without handlers are found and cast in one step and need no listener cleanup.
    target.eventRecyclerList = Utils.findRequiredViewAsType(source, R.id.event_detail_recycler_view, "field 'eventRecyclerList'", RecyclerView.class);
    target.calendarImage = Utils.findRequiredViewAsType(source, R.id.calendarImage, "field 'calendarImage'", ImageView.class);
    target.mEventDescription = Utils.findRequiredViewAsType(source, R.id.event_description, "field 'mEventDescription'", TextView.class);
    target.mDateWidget = Utils.findRequiredView(source, R.id.date_widget, "field 'mDateWidget'");
    target.mDateMonth = Utils.findRequiredViewAsType(source, R.id.month, "field 'mDateMonth'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is copied before super.unbind(), which may clear the shared reference, so the fields
    // below can still be nulled.
    T target = this.target;
    super.unbind();

    target.eventGuideButton = null;
    target.notificationIcon = null;
    target.notificationIcon1 = null;
    target.eventRecyclerList = null;
    target.calendarImage = null;
    target.mEventDescription = null;
    target.mDateWidget = null;
    target.mDateMonth = null;

    // Removing the listeners stops the kept views from calling into the activity after unbinding.
    eventGuideButtonView.setOnClickListener(null);
    eventGuideButtonView = null;
    notificationIconView.setOnClickListener(null);
    notificationIconView = null;
    notificationIcon1View.setOnClickListener(null);
    notificationIcon1View = null;
  }
}
