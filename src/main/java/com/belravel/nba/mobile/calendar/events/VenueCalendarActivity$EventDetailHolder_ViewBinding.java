/*
 * Connects an EventDetailHolder to the views of one event detail row. The constructor looks up
 * each view by id under the given source view and stores it in the holder's fields, and unbind
 * clears those fields and the held target. Five of the lookups are required and fail if the view
 * is missing or has another type. The venue text view is optional and may stay null. unbind works
 * once after construction; a second call throws because target is already null.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;

public class VenueCalendarActivity$EventDetailHolder_ViewBinding<T extends VenueCalendarActivity.EventDetailHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public VenueCalendarActivity$EventDetailHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mEventDateTime = Utils.findRequiredViewAsType(source, R.id.event_date_time, "field 'mEventDateTime'", TextView.class);
        target.mEventDescription = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'mEventDescription'", TextView.class);
        target.mDateWidget = Utils.findRequiredViewAsType(source, R.id.date_widget, "field 'mDateWidget'", DateWidget.class);
        target.buyTicketsbutton = Utils.findRequiredViewAsType(source, R.id.event_buy_tickets_button, "field 'buyTicketsbutton'", ImageView.class);
        target.eventDetailbutton = Utils.findRequiredViewAsType(source, R.id.event_detail_button, "field 'eventDetailbutton'", ImageView.class);
        // Optional lookup: a layout without event_item_venue leaves mEventVenue null, so callers
        // must null-check it, as createEventDetailView does.
        target.mEventVenue = Utils.findOptionalViewAsType(source, R.id.event_item_venue, "field 'mEventVenue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEventDateTime = null;
        target.mEventDescription = null;
        target.mDateWidget = null;
        target.buyTicketsbutton = null;
        target.eventDetailbutton = null;
        target.mEventVenue = null;

        this.target = null;
    }
}
