/*
 * Wires the views of one event detail card into an EventDetailHolder and clears them again. The
 * constructor looks up each view by id inside the inflated source view and stores it in the
 * holder's fields, and unbind nulls those fields and the target.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;

public class MSGVenueCalendarActivity$EventDetailHolder_ViewBinding<T extends MSGVenueCalendarActivity.EventDetailHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MSGVenueCalendarActivity$EventDetailHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mEventDateTime = Utils.findRequiredViewAsType(source, R.id.event_date_time, "field 'mEventDateTime'", TextView.class);
    target.mEventDescription = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'mEventDescription'", TextView.class);
    target.mDateWidget = Utils.findRequiredViewAsType(source, R.id.date_widget, "field 'mDateWidget'", DateWidget.class);
    // The venue label is looked up optionally, so a layout without it leaves mEventVenue null; the
    // other three lookups throw if their id is missing.
    target.mEventVenue = Utils.findOptionalViewAsType(source, R.id.event_item_venue, "field 'mEventVenue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEventDateTime = null;
    target.mEventDescription = null;
    target.mDateWidget = null;
    target.mEventVenue = null;

    this.target = null;
  }
}
